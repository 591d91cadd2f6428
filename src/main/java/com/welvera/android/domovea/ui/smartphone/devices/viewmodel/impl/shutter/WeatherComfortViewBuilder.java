/*
 * Builds the cell and detail views for a weather-comfort device on top of DeviceViewBuilder. The
 * shared WeatherComfortViewBuilderHelper supplies the shade-tracking activate and deactivate
 * commands, the cell state part and the detail's weather-comfort panel. The detail view adds a
 * partial-activation button tied to a front selector only when the helper reports more than one
 * front. A StatusHandlerPattern bound to the device status shows blinking wind and frost alarm
 * icons in the detail view. getShadeTrackingPartiallyCommand sets the frontSelectorDialog field
 * that its own status handler and send action read later.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.shutter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.weathercomfort.CommandWeatherComfort;
import com.welvera.android.domovea.services.status.weathercomfort.StatusWeatherComfort;
import com.welvera.android.domovea.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.shutter.WeatherComfortViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIDisplayActionSheetButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.view.weathercomfort.FrontSelectorDialog;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;
import com.welvera.android.domovea.utils.async.AsyncThreadHelper;

public class WeatherComfortViewBuilder extends
		DeviceViewBuilder{
	/**
	 * Replaced on each getShadeTrackingPartiallyCommand call; the handler and runnables built in
	 * that call read the field at run time.
	 */
	private FrontSelectorDialog frontSelectorDialog;
	private final WeatherComfortViewBuilderHelper weatherComfortViewBuilderHelper;
	
	public WeatherComfortViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		// The helper is given the base class's services and listener so it acts on the same device
		// and status stream.
		weatherComfortViewBuilderHelper = new WeatherComfortViewBuilderHelper(dataObject, commandService, statusService, statusListener,imageWorker,resources);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.WEATHER_COMFORT_VIEWMODEL_TYPE;
	}

	@Override
	protected boolean hasExpandablePart() {
		return true;
	}
	
	@Override
	protected View prepareExpandablePartForCellView(View v) {
        ExpandablePartViewHolder holder;
        // A ViewStub means a new cell, which is inflated and whose button container is cached in a
        // tag holder. A recycled cell reuses the holder from its tag.
        if (v instanceof ViewStub) {
        	((ViewStub)v).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_weathercomfort_expandablepart_viewmodel);
        	v = ((ViewStub) v).inflate();
        	holder = new ExpandablePartViewHolder();
        	// Two slots, matching the deactivate and activate commands below.
        	final int nbButtons = 2;
    		holder.enableDisablePart = ButtonCommandViewBuilder.inflate((ViewStub)v.findViewById(R.id.enable_disable_part), nbButtons);
    		v.setTag(holder);
        } else {
        	holder = (ExpandablePartViewHolder)v.getTag();
        }
        //command
        ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, 
        		statusService, resourceService, statusListener, dataObject);
        //comfort
        commandViewBuilder.addCommand(weatherComfortViewBuilderHelper.getShadeTrackingDeactivateCommand());

        commandViewBuilder.addCommand(weatherComfortViewBuilderHelper.getShadeTrackingActivateCommand());
        
        // Commands are rebuilt on every call, recycled cells included, and added deactivate first,
        // then activate. The device's command right is passed to render.
        commandViewBuilder.render(holder.enableDisablePart, 
        		RightsUtils.hasCommandRight(dataObject));
        return v;
	}

	@Override
	protected View prepareExpandablePartForDetailView(ViewStub part) {
		part.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_weathercomfort_expandablepart_viewmodel);
    	View v = part.inflate();
    	// The slot count must equal the number of commands added below. With 3 fronts there are 3
    	// slots (deactivate, partial, activate); with 1 front there are 2.
    	final Integer nbButtons = weatherComfortViewBuilderHelper.numberOfFronts()>1?3:2;//handle partial activation only if in multifront mode
    	View commandButtonsView = ButtonCommandViewBuilder.inflate((ViewStub)v.findViewById(R.id.enable_disable_part), nbButtons);
        //command
        ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, 
        		statusService, resourceService, statusListener, dataObject);
 
        commandViewBuilder.addCommand(weatherComfortViewBuilderHelper.getShadeTrackingDeactivateCommand());
        // Same test as nbButtons; the partial command sits between deactivate and activate.
        // Single-front devices never create the dialog or bind its handler.
        if(weatherComfortViewBuilderHelper.numberOfFronts()>1){
        	commandViewBuilder.addCommand(getShadeTrackingPartiallyCommand());
        }
        commandViewBuilder.addCommand(weatherComfortViewBuilderHelper.getShadeTrackingActivateCommand());
        
        commandViewBuilder.render(commandButtonsView, 
        		RightsUtils.hasCommandRight(dataObject));
        
        return v;
	}
	
	
	@Override
	protected View prepareStatePartForCellView(View v) {	
		// Uses the helper's general cell state part, not the 531 variant.
		return weatherComfortViewBuilderHelper.prepareStatePartForCellView(v);
	}
	
	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub part) {
    	part.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_weathercomfort_detailpart_viewmodel);
    	View v = part.inflate();
    	//handle weather comfort
    	ViewStub weatherComfortViewStub = (ViewStub)v.findViewById(R.id.weather_comfort_part);
    	// The detail layout holds two stubs: the alert panel filled here and the weather-comfort
    	// panel the helper fills.
    	ViewStub AlarmStatusViewStub = (ViewStub)v.findViewById(R.id.wind_frost_status_part);
    	//prepare the status
    	prepareWeatherAlertPart(AlarmStatusViewStub);
    	//prepare weather comfort part
    	weatherComfortViewBuilderHelper.prepareWeatherComfortPartDetailView(weatherComfortViewStub);
		return v;
		
	}
	
	private void prepareWeatherAlertPart(ViewStub AlarmStatusViewStub) {
		// The wind and frost layout; this variant has no heating icons and sets up no
		// shade-tracking view.
		AlarmStatusViewStub.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_wind_frost_status_viewmodel);
    	View v = AlarmStatusViewStub.inflate();
    	WeatherComfortViewBuilderHelper.StatusPartViewHolder holder = new WeatherComfortViewBuilderHelper.StatusPartViewHolder();
    	holder.windImageView = (ImageView) v.findViewById(R.id.status_wind);
    	holder.frostImageView = (ImageView) v.findViewById(R.id.status_frost);
    	StatusHandlerPattern<StatusWeatherComfort, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherComfort, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder) {
			}

			@Override
			protected void handleStatus(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder, StatusWeatherComfort status) {
				
				// An active alarm blinks with alpha_anim; when it is off, clearAnimation stops the
				// blink before the icon is set to GONE.
				if(status.isFrostAlarm){
					holder.frostImageView.setVisibility(View.VISIBLE);
					Animation blink = AnimationUtils.loadAnimation(holder.frostImageView.getContext(), R.anim.alpha_anim);
					holder.frostImageView.startAnimation(blink);
				}
				else{
					holder.frostImageView.clearAnimation();
					holder.frostImageView.setVisibility(View.GONE);
				}
				
				if(status.isWindAlarm){
					holder.windImageView.setVisibility(View.VISIBLE);
					Animation blink = AnimationUtils.loadAnimation(holder.windImageView.getContext(), R.anim.alpha_anim);
					holder.windImageView.startAnimation(blink);
				}
				else{
					holder.windImageView.clearAnimation();
					holder.windImageView.setVisibility(View.GONE);
				}
			}

			@Override
			protected void handleDefaultStatus(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder) {
				// With no status, both alarm icons stop blinking and are hidden.
				holder.frostImageView.clearAnimation();
				holder.frostImageView.setVisibility(View.GONE);
				holder.windImageView.clearAnimation();
				holder.windImageView.setVisibility(View.GONE);
			}
    	};
		// Binds to the device's status; the handlers above touch only the holder's wind and frost
		// icons.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.shadeTracking, holder);
    	
	}
	
	private UIButtonCommandConf getShadeTrackingPartiallyCommand(){
		// Sized from the helper's front count; this assignment discards any earlier dialog.
		frontSelectorDialog = new FrontSelectorDialog(context, weatherComfortViewBuilderHelper.numberOfFronts());
		StatusHandlerPattern<StatusWeatherComfort, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherComfort, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {
			@Override
			protected void handleHolderRecycling(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder) {

			}

			@Override
			protected void handleStatus(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder, StatusWeatherComfort status) {
				// Each 'X' is dropped and each remaining character is one front, selected when it
				// is 'T'. For example, "XTT" becomes "TT", so fronts 0 and 1 are both selected.
				String string = status.sunStrackingState.replace("X", "");
				int len = string.length();
				for(int i=0; i<len; ++i){
					boolean isSelected = string.charAt(i)=='T';
					// The one-based local name FrontName1, FrontName2 and so on maps through
					// MetadataEnum to the metadata key holding the front's name; the dialog index
					// stays zero-based.
					String metaName = "FrontName"+(i+1);
					MetadataEnum nameMetaEnum = MetadataEnum.getByLocalName(metaName);
					String frontName = dataObject.metadata.get(nameMetaEnum.id);
					frontSelectorDialog.setFrontData(i, i, LocalizationUtils.frontNameWithMetadata(context, frontName, i), isSelected);
				}
			}

			@Override
			protected void handleDefaultStatus(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder) {
				// Without status, every front up to the helper's count gets an empty name and is
				// left unselected.
				for(int i=0; i<weatherComfortViewBuilderHelper.numberOfFronts(); ++i){
					frontSelectorDialog.setFrontData(i, i, LocalizationUtils.frontNameWithMetadata(context, "", i), false);
				}
			}
		};
		// The holder is null because these handlers work only on the frontSelectorDialog field.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), frontSelectorDialog, null);
		
		return new UIDisplayActionSheetButtonCommandConf(R.drawable.b_shadetracking_partially, resources.getString(R.string.label_partial_activation), frontSelectorDialog, new Runnable() {
	        @Override
	        public void run() {
	            // The send goes through AsyncThreadHelper.launch, and the dialog's string value is
	            // read only when this inner runnable runs.
	            AsyncThreadHelper.launch(new Runnable() {
	                @Override
	                public void run() {
	                	CommandWeatherComfort.setSunTrackingAllFronts(commandService, BaseIdentifier.parse(dataObject), frontSelectorDialog.getStringValue());
	                }
	            });
	        }

	    });
	}

	/**
	 * Kept as the cell view's tag so that recycled cells skip inflation.
	 */
	public static class ExpandablePartViewHolder {
        public View enableDisablePart;
    }

	
}
