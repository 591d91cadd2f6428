/*
 * Opens the tablet device screen from dashboard actions. Each override hands IntentHelper a
 * callback that fills the Intent with the device list under "DataObjectList" and a title taken
 * from resources. For lights and shutters it also adds the group under "CommandGroup".
 * DevicesActivity reads the list and the command group from these extras, and a non-null command
 * group there limits which commands its command popup offers.
 */
package com.welvera.android.domovea.ui.tablet.dashboard.helper;

import android.app.Activity;
import android.content.Intent;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.ui.common.dashboard.helper.AbstractDashboardActionHelper;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.tablet.devices.DevicesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @see AbstractDashboardActionHelper
 */
public class DashboardActionHelper extends AbstractDashboardActionHelper {

	public DashboardActionHelper(Activity context, Manager manager) {
		super(context, manager);
	}

	@Override
	protected void gotoLightActivity(final List<DataObject> lights, final Group group) {
		intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra() {
			
			@Override
			public void putExtra(Intent intent) {
				// The list is copied into a new ArrayList because putParcelableArrayListExtra
				// takes an ArrayList, whatever kind of List the caller passed.
				intent.putParcelableArrayListExtra("DataObjectList", new ArrayList<DataObject>(lights));
				intent.putExtra("title", ctx.getResources().getString(R.string.group_lights_title_key));
				intent.putExtra("CommandGroup", group);
			}
		});
	}

	@Override
	protected void gotoShutterActivity(final List<DataObject> shutters, final Group group) {
		intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra() {
			
			@Override
			public void putExtra(Intent intent) {
				intent.putParcelableArrayListExtra("DataObjectList", new ArrayList<DataObject>(shutters));
				intent.putExtra("title", ctx.getResources().getString(R.string.group_shutters_title_key));
				intent.putExtra("CommandGroup", group);
			}
		});
	}

	@Override
	protected void gotoThermostatsActivity(final List<DataObject> thermostats) {
		intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra() {
			
			@Override
			public void putExtra(Intent intent) {
				// No "CommandGroup" is put here, so DevicesActivity gets a null command group for
				// thermostats.
				intent.putParcelableArrayListExtra("DataObjectList", new ArrayList<DataObject>(thermostats));
				intent.putExtra("title", ctx.getResources().getString(R.string.label_dashboard_list_thermostats));
			}
		});
	}

	/**
	 * Left empty, so energy devices open no screen from the tablet dashboard.
	 */
	@Override
	protected void gotoEnergyDevicesActivity(List<DataObject> energydevices) {
	}

}
