/*
 * Supplies a light group's dashboard cell with on and off command buttons and with the icon and
 * label that reflect the group's power state. The commands send group-wide turn on and turn off
 * requests for the identifier parsed from the group's DataObject. The two status mappings reduce
 * any StatusGroup to a binary on or off.
 */
package com.welvera.android.domovea.ui.common.dashboard.helper;

import android.content.res.Resources;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.group.CommandGroup;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.other.StatusGroup;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public class DashboardLightGroupHelper extends DashboardGroupHelper {
    
    public DashboardLightGroupHelper(DataObject dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        super(dataObject, commandService, statusService, statusListener, imageWorker, resources);
    }

    /**
     * The identifier is parsed inside run, each time the button is clicked, rather than when the
     * command configuration is built.
     */
    public UIButtonCommandConf getTurnOffCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_off, resources.getString(R.string.label_binaryLight_action_turnOff), new Runnable() {
            
            @Override
            public void run() {
                CommandGroup.turnOffLights(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }
    
    /**
     * Same shape as the off command, with the on drawable, the on label and the group turn-on
     * call.
     */
    public UIButtonCommandConf getTurnOnCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_on, resources.getString(R.string.label_binaryLight_action_turnOn), new Runnable() {
            
            @Override
            public void run() {
                CommandGroup.turnOnLights(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }
    
    @Override 
    protected Integer getImageId(StatusGroup status) {
        // The group counts as on only when the status and powerState are both non-null and
        // powerState is true. A null status or a null powerState gives the off icon. This never
        // returns null, so the icon is never hidden.
        return status != null && status.powerState != null && status.powerState ? R.drawable.stateindication_s_on : R.drawable.stateindication_s_off;
    }
    
    @Override
    protected Integer getNameId(StatusGroup status) {
      // Uses the same on test as the icon, so the label and the icon always agree. This also never
      // returns null, so the text is always visible.
      return status != null && status.powerState != null && status.powerState ? R.string.group_lights_indication_on_key : R.string.group_lights_indication_off_key;
    }
}
