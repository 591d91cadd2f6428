/*
 * Builds the state part of a list cell for an ECS mode selector device and supplies its three
 * command buttons. prepareStatePartForCellView inflates a ViewStub once and caches its two
 * ImageViews in a StatusPartViewHolder, which it stores as the view tag. It then binds a
 * StatusHandlerPattern to the device's status through the status service and listener. The handler
 * maps each StatusECSModeSelector, or null in the default case, to a state drawable and a mode
 * overlay drawable, and loads both through the shared image worker. Each button getter returns a
 * clickable config whose Runnable sends the matching CommandECSModeSelector command for the same
 * device identifier. All state is held in the final references passed to the constructor.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.hvac.CommandECSModeSelector;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.hvac.StatusECSModeSelector;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public class ECSModeSelectorViewBuilderHelper {

	/**
	 * The device whose identifier is parsed on every bind and every command.
	 */
	private final Device dataObject;
	private final CommandService commandService;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker imageWorker;
    private final Resources resources;
	
	public ECSModeSelectorViewBuilderHelper(Device dataObject,
			CommandService commandService, StatusService statusService,
			StatusSubsetListenerImpl statusListener,
			InAppBitmapWorker imageWorker, Resources resources) {
		super();
		this.dataObject = dataObject;
		this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
	}
	
	/**
	 * Accepts either a ViewStub on first use or a view this method returned earlier for reuse. In
	 * both cases it returns the inflated view, which callers should keep in place of the stub.
	 */
	public View prepareStatePartForCellView(View convertView) { 
        
        View view = convertView;
        final StatusPartViewHolder holder;
        // first build the view if not existing
        if (view instanceof ViewStub) {
            ((ViewStub) view).setLayoutResource(R.layout.common_devices_viewmodel_impl_ecs_mode_selector_statepart);
            view = ((ViewStub)view).inflate();
            // create the cell's view holder (need to be done only once)
            holder = new StatusPartViewHolder();
            holder.stateImage = (ImageView) view.findViewById(R.id.state_image);
            holder.modeImage = (ImageView) view.findViewById(R.id.mode_image);
            view.setTag(holder);
        } else {
            // A reused view is expected to carry the holder set above; any other tag would fail
            // this cast.
            holder = (StatusPartViewHolder)view.getTag();
        }

        // build the custom handler :
        StatusHandlerPattern<StatusECSModeSelector, StatusPartViewHolder, BaseIdentifier> statusHandler 
            = new StatusHandlerPattern<StatusECSModeSelector, StatusPartViewHolder, BaseIdentifier>() {
                @Override
                protected void handleStatus(StatusPartViewHolder holder, StatusECSModeSelector status) {
                    smoothLoadImage(imageWorker, getStateImageId(status), holder.stateImage);
                    smoothLoadImage(imageWorker, getModeImageId(status), holder.modeImage);
                }
                
                @Override
                protected void handleHolderRecycling(StatusPartViewHolder holder) {
                    // nothing to do on holder recycling
                }
                
                @Override
                protected void handleDefaultStatus(StatusPartViewHolder holder) {
                    smoothLoadImage(imageWorker, getStateImageId(null), holder.stateImage);
                    smoothLoadImage(imageWorker, getModeImageId(null), holder.modeImage);
                }
            };
        
        // Binding runs on every call, for fresh and recycled views alike, so a reused cell is
        // attached to this device's identifier rather than the one it showed before.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), view, holder);
        
        return view;
	}
	private int getStateImageId(StatusECSModeSelector s) {
	    // The Boolean is checked for null before unboxing. A null status, a null state or false
	    // all give the off image; only true gives the on image.
	    if( s!=null && s.state!=null && s.state) {
	        return R.drawable.stateindication_ecs_eg_state_ecson;
	    }
	    return R.drawable.stateindication_ecs_eg_state_ecsoff;
	}
	private int getModeImageId(StatusECSModeSelector s) {
	    // For example, SKIPPED_ON gives the ecsoverlayonderog drawable, while a null status or a
	    // null system state falls through to the stop overlay.
	    if( s!=null && s.ecsSystemState!=null) {
	        switch(s.ecsSystemState) {
	            case AUTOMATIC : return R.drawable.stateindication_ecs_eg_state_ecsoverlayauto;
                case SKIPPED_OFF : return R.drawable.stateindication_ecs_eg_state_ecsoverlaystop;
                case SKIPPED_ON : return R.drawable.stateindication_ecs_eg_state_ecsoverlayonderog;
	            // Any enum value not listed above throws, so a new system state needs its own case
	            // here, or cells that show it will fail.
	            default : throw new IllegalStateException("unhandled ECSSystem mode : "+s.ecsSystemState);
	        }
	    }
	    return R.drawable.stateindication_ecs_eg_state_ecsoverlaystop;
	}
    /**
     * Each call builds a new config, and the identifier is parsed from the device only when the
     * button runs, not when it is created.
     */
    public UIButtonCommandConf getSwitchOffCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_ecs_ge_b_ecspriorityon, 
                resources.getString(R.string.ecs_button_off_key), new Runnable() {
            @Override
            public void run() {
                CommandECSModeSelector.switchOff(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }
    
    public UIButtonCommandConf getSwitchAutomaticCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_ecs_ge_b_ecspriorityoff, 
                resources.getString(R.string.ecs_button_auto_key), new Runnable() {
            @Override
            public void run() {
                CommandECSModeSelector.switchAutomatic(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }
    
    public UIButtonCommandConf getRestartCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_ecs_ge_b_ecsderogateon,
                resources.getString(R.string.ecs_button_restart_key), new Runnable() {
            @Override
            public void run() {
                CommandECSModeSelector.restart(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }
	
	/**
	 * The fields are package-private and filled once at inflation; the holder then lives on as the
	 * view tag.
	 */
	public static class StatusPartViewHolder {
        ImageView stateImage;
        ImageView modeImage;
    }
}
