/*
 * Sends the user from a dashboard group to DevicesActivity. Each override passes intentHelper a
 * callback that fills the new Intent with extras: the devices copied into an ArrayList under
 * "DataObjectList", a localized "title", and, for lights and shutters, the Group under
 * "CommandGroup". Thermostats are the exception: exactly one thermostat is sent alone under
 * "DataObject" with no title. `ctx` and `intentHelper` come from AbstractDashboardActionHelper.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.ui.common.dashboard.helper.AbstractDashboardActionHelper;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.smartphone.devices.DevicesActivity;

import java.util.ArrayList;
import java.util.List;

public class DashboardActionHelper extends AbstractDashboardActionHelper{
    public DashboardActionHelper(Activity activity, Manager manager) {
        super(activity, manager);
    }

    @Override
    protected void gotoLightActivity(final List<DataObject> lights, final Group group){
        intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra(){
            @Override
            public void putExtra(Intent newIntent) {
                // putParcelableArrayListExtra only accepts an ArrayList, so the incoming List is
                // copied into one. For this to compile, DataObject must be Parcelable.
                newIntent.putParcelableArrayListExtra("DataObjectList", new ArrayList<>(lights));
                newIntent.putExtra("title", ctx.getResources().getString(R.string.group_lights_title_key));
                // Lights and shutters also carry the Group itself, which the energy and thermostat
                // paths never send.
                newIntent.putExtra("CommandGroup", group);
            }
        });
    }

    @Override
    protected void gotoShutterActivity(final List<DataObject> shutters, final Group group){
        intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra(){
            @Override
            public void putExtra(Intent newIntent) {
                // Same extras as the lights path. Only the title resource differs, so the two
                // screens can be told apart only by title.
                newIntent.putParcelableArrayListExtra("DataObjectList", new ArrayList<>(shutters));
                newIntent.putExtra("title", ctx.getResources().getString(R.string.group_shutters_title_key));
                newIntent.putExtra("CommandGroup", group);
            }
        });
    }
    @Override
    protected void gotoThermostatsActivity(final List<DataObject> thermostats){
        intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra(){
            @Override
            public void putExtra(Intent newIntent) {
                // A single thermostat opens its own detail, several open a list
                if(thermostats.size() == 1){
                	// Fails fast inside the extras callback, so the Intent never carries a null
                	// "DataObject" extra.
                	if( thermostats.get(0) == null ){
                		throw new IllegalStateException("Thermostats list contains null value and we call DevicesActivity with a null value in DataObject extra");
                	}else{
                		// The cast picks the Parcelable overload of putExtra for the single
                		// thermostat.
                		newIntent.putExtra("DataObject", (Parcelable) thermostats.get(0));
                	}
                }
                else{
	                // Reached for zero thermostats as well as for two or more. An empty list
	                // therefore still opens the list screen with an empty "DataObjectList".
	                newIntent.putParcelableArrayListExtra("DataObjectList", new ArrayList<>(thermostats));
	                newIntent.putExtra("title", ctx.getResources().getString(R.string.label_dashboard_list_thermostats));
                }
            }
        });
    }
    @Override
    protected void gotoEnergyDevicesActivity(final List<DataObject> energydevices){
        intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra(){
            @Override
            public void putExtra(Intent newIntent) {
                // No "CommandGroup" extra here, unlike the lights and shutters paths.
                newIntent.putParcelableArrayListExtra("DataObjectList", new ArrayList<>(energydevices));
                newIntent.putExtra("title", ctx.getResources().getString(R.string.energy_key));
            }
        });
    }

}
