/*
 * Builds the state indicator part and the command buttons for a device group that may hold lights,
 * shutters, both or neither. The state part is inflated once from a ViewStub with its holder kept
 * in the view tag, then reused on later calls. An anonymous status handler turns each StatusGroup
 * update into indicator images, placing them by group content: with both kinds, light goes left
 * and shutter right; with one kind, it goes right. Each command getter wraps a CommandGroup call
 * in a Runnable and hands it, with an icon and a label, to a UIClickableButtonCommandConf.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.group;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.group.CommandGroup;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.other.StatusGroup;
import com.welvera.android.domovea.services.status.shutter.ShutterStateEnum;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public class GroupViewBuilderHelper {
    private static final String TAG = GroupViewBuilderHelper.class.getSimpleName();

    //services
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final CommandService commandService;

    //view related services
    private final InAppBitmapWorker imageWorker;

    //dataObject
    private final Group dataObject;

    private final Resources resources;

    public GroupViewBuilderHelper(Group dataObject, CommandService commandService, StatusService statusService,
                                  StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
    }

    /**
     * Returns the inflated view when given a stub, so callers must use the returned view; a
     * recycled view must carry the holder in its tag.
     */
    public View prepareStatePartForCellView(View statePart) {
        StatusPartViewHolder statusPartViewHolder = null;
        if(statePart instanceof ViewStub) {
            ((ViewStub)statePart).setLayoutResource(R.layout.common_devices_viewmodel_impl_group_statepart);
            statePart = ((ViewStub)statePart).inflate();
            statusPartViewHolder =  new StatusPartViewHolder();
            statusPartViewHolder.statusRight = (ImageView)statePart.findViewById(R.id.status_right);
            statusPartViewHolder.statusLeft = (ImageView)statePart.findViewById(R.id.status_left);
            statePart.setTag(statusPartViewHolder);
        } else {
            statusPartViewHolder = (StatusPartViewHolder)statePart.getTag();
        }

        StatusHandlerPattern<StatusGroup,StatusPartViewHolder, BaseIdentifier> statusHandler  = new StatusHandlerPattern<StatusGroup, StatusPartViewHolder, BaseIdentifier>() {
            // Visibility follows group content: both kinds show both images, neither hides both,
            // and a single kind shows only the right image.
            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {
                if(dataObject.hasLight() && dataObject.hasShutter()) {
                    holder.statusLeft.setVisibility(View.VISIBLE);
                    holder.statusRight.setVisibility(View.VISIBLE);
                } else if( !dataObject.hasLight() && !dataObject.hasShutter()) {
                    holder.statusLeft.setVisibility(View.INVISIBLE);
                    holder.statusRight.setVisibility(View.INVISIBLE);
                } else {
                    holder.statusLeft.setVisibility(View.INVISIBLE);
                    holder.statusRight.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusGroup status) {
                // Uses the same placement as handleHolderRecycling; a group with neither kind only
                // logs a warning and leaves the images unchanged.
                if(dataObject.hasLight() && dataObject.hasShutter()) {
                    handleLight(holder.statusLeft, status.powerState);
                    handleShutter(holder.statusRight, status.currentState);
                } else if(dataObject.hasLight()) {
                    handleLight(holder.statusRight, status.powerState);
                } else if(dataObject.hasShutter()) {
                    handleShutter(holder.statusRight, status.currentState);
                } else {
                    Log.w(TAG, "Status silently ignored");

                }
            }

            // A null power state logs a warning and leaves the image unchanged; true and false
            // pick the on and off drawables.
            private void handleLight(ImageView image, Boolean on) {
                if(on != null)
                {
                    if(on) {
                        smoothLoadImage(imageWorker, R.drawable.stateindication_s_on, image);
                    } else {
                        smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, image);
                    }
                } else {
                    Log.w(TAG, "Light status silently ignored");
                }
            }
            // CLOSED and UNKNOWN share the closed drawable; any other enum constant throws
            // IllegalStateException, and a null state only logs a warning.
            private void handleShutter(ImageView image ,ShutterStateEnum currentState) {
                if(currentState != null)
                {
                    switch(currentState) {
                        case OPENED:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_s_shutteropen, image);
                            break;
                        case INTERMEDIATE:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_s_shuttermiddle, image);
                            break;
                        case CLOSED:
                        case UNKNOWN:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_s_shutterclosed, image);
                            break;
                        default:
                            throw new IllegalStateException("unhandled currentState : " + currentState);
                    }
                } else {
                    Log.w(TAG, "Shutter status silently ignored");
                }
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                if(dataObject.hasLight() && dataObject.hasShutter()) {
                    handleLight(holder.statusLeft, false);
                    handleShutter(holder.statusRight, ShutterStateEnum.UNKNOWN);
                } else if(dataObject.hasLight()) {
                    handleLight(holder.statusRight, false);
                } else if(dataObject.hasShutter()) {
                    handleShutter(holder.statusRight, ShutterStateEnum.UNKNOWN);
                }
            }
        };
        // The right image is passed as the handler's view, since it is the one shown for every
        // group that has lights or shutters.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.statusRight, statusPartViewHolder);

        return statePart;
    }

    
    /**
     * Each button builds the group identifier inside run, when the command is sent, rather than
     * when the button is created.
     */
    public UIButtonCommandConf getTurnOffLightsCommand() {
    	 UIButtonCommandConf commandButton = new UIClickableButtonCommandConf(R.drawable.stateindication_b_off, resources.getString(R.string.label_binaryLight_action_turnOff),
                 new Runnable(){
                     @Override
                     public void run() {
                         CommandGroup.turnOffLights(commandService, BaseIdentifier.parse(dataObject));
                     }
                 }
         );
    	 return commandButton;
    }
    
    /**
     * Same pattern as getTurnOffLightsCommand, sending CommandGroup.turnOnLights with the on icon
     * and label.
     */
    public UIButtonCommandConf getTurnOnLightsCommand() {
   	 UIButtonCommandConf commandButton = new UIClickableButtonCommandConf(R.drawable.stateindication_b_on, resources.getString(R.string.label_binaryLight_action_turnOn),
                new Runnable(){
                    @Override
                    public void run() {
                    	CommandGroup.turnOnLights(commandService, BaseIdentifier.parse(dataObject));
                        
                    }
                }
        );
   	 return commandButton;
   }
   
    /**
     * Sends CommandGroup.closeShutters to the whole group, using the down-arrow icon.
     */
    public UIButtonCommandConf getCloseShuttersCommand() {
      	UIButtonCommandConf commandButton = new UIClickableButtonCommandConf(R.drawable.buttons_b_down, resources.getString(R.string.label_shutter_action_close),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandGroup.closeShutters(commandService, BaseIdentifier.parse(dataObject));
                    }
                }
      	);
    	return commandButton;
     }
    
    /**
     * Sends CommandGroup.openShutter to the whole group, using the up-arrow icon.
     */
    public UIButtonCommandConf getOpenShuttersCommand() {
      	UIButtonCommandConf commandButton = new UIClickableButtonCommandConf(R.drawable.buttons_b_up, resources.getString(R.string.label_shutter_action_open),
                new Runnable() {
                    @Override
                    public void run() {
                    	CommandGroup.openShutter(commandService, BaseIdentifier.parse(dataObject));
                    }
                }
      	);
      	return commandButton;
     }
    
    /**
     * Sends CommandGroup.stopShutter to the whole group, using the stop icon.
     */
    public UIButtonCommandConf getStopShuttersCommand() {
      	UIButtonCommandConf commandButton = new UIClickableButtonCommandConf(R.drawable.buttons_b_stop, resources.getString(R.string.label_shutter_action_stop),
                new Runnable() {
                    @Override
                    public void run() {
                    	CommandGroup.stopShutter(commandService, BaseIdentifier.parse(dataObject));
                        
                    }
                }
      	);
      	return commandButton;
     }
      
    /**
     * Static holder with package-private fields, set only when the state part is first inflated
     * from its stub.
     */
    public static class StatusPartViewHolder {
        ImageView statusRight;
        ImageView statusLeft;
    }

}
