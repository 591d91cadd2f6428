/*
 * Builds the tablet views for a binary output device. The cell status part and two global buttons
 * come from OutputViewBuilderHelper: off in slot 1 and on in slot 2. The detail view gets a timer
 * section only when the device's TIMER_ACTIVATION metadata maps to a value other than DISABLED.
 * That section merges the full device metadata into this device and shows a running-timer icon
 * driven by StatusBinaryOutput updates. It also lets the user pick a duration, sent as a TimerON
 * configuration, and start the timer. The timePickerDialog field is shared by the status handler
 * and the set-timer action.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.output;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.TimerActivationEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.output.CommandBinaryOutput;
import com.welvera.android.domovea.services.status.lights.TimerStateEnum;
import com.welvera.android.domovea.services.status.output.StatusBinaryOutput;
import com.welvera.android.domovea.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.output.OutputViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.DisplayPopoverOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.ui.common.support.view.ventilation.TimePickerDialog;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;
import com.welvera.android.domovea.utils.async.AsyncThreadHelper;
import com.welvera.open.client.enumerations.TimerMode;

public class OutputViewBuilder extends AbstractGeneratedDeviceViewBuilder {
	
	/**
	 * Recreated each time the timer detail part is built; the status handler refreshes its initial
	 * value when metadata changes, and the set-timer action reads its chosen value.
	 */
	private TimePickerDialog timePickerDialog;
	
	private final OutputViewBuilderHelper outputViewBuilderHelper;
	
	public OutputViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		// The helper receives services, listener, image worker and resources that the super
		// constructor has already set up, so it can only be built after super(...) returns.
		this.outputViewBuilderHelper = new OutputViewBuilderHelper(dataObject, this.commandService, this.statusService, this.statusListener, this.imageWorker, this.resources);
	}
	
	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.OUTPUT_VIEWMODEL_TYPE;
	}
	
	@Override
	protected View prepareStatePartForCellView(View statePartView) {
		return this.outputViewBuilderHelper.prepareStatePartForCellView(statePartView);
	}
	
	@Override
	protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView) {
		// The same two buttons are configured whatever isDetailView is: slot 1 sends the helper's
		// off command and slot 2 its on command.
		TabletCellsAndDetailsViewsConfig tabletConfig = new TabletCellsAndDetailsViewsConfig();
		tabletConfig.globalViewsConfig.addButtonCommand(1, this.outputViewBuilderHelper.getTurnOffCommand());
		tabletConfig.globalViewsConfig.addButtonCommand(2, this.outputViewBuilderHelper.getTurnOnCommand());
		return tabletConfig;
	}
	
	@Override
	protected View prepareSpecificDetailPartForDetailView(ViewStub stubForDetailPart) {
		// The enum is looked up from the raw metadata string, and a null result is treated like
		// DISABLED by the check below.
		TimerActivationEnum timeractivation = TimerActivationEnum.getByName(
				this.dataObject.metadata.get(MetadataEnum.TIMER_ACTIVATION.id));
		
		View detailPartView;
		// Either DISABLED or null means no timer section, and the method then returns null instead
		// of a view.
		if (timeractivation != TimerActivationEnum.DISABLED && timeractivation != null) {
			// Refresh the metadata from the full device
			this.dataObject.metadata.putAll(
					((Device) this.itemsService.getDataObjectById(this.dataObject.id)).metadata);
			
			// Two buttons
			stubForDetailPart.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_ventilation_2buttonscommand_image);
			detailPartView = stubForDetailPart.inflate();
			GreyedImageButton timerStartButton = (GreyedImageButton) detailPartView.findViewById(R.id.button_1);
			GreyedImageButton timerSetButton = (GreyedImageButton) detailPartView.findViewById(R.id.button_2);
			TextView labelTimerTextView = (TextView) detailPartView.findViewById(R.id.text_1);
			final ImageView timerStatusImageView = (ImageView) detailPartView.findViewById(R.id.status_image);
			
			// Built after the metadata merge, so the label reads the full device's timer settings;
			// putAll overwrites matching keys and keeps any others.
			String labelTimer = LocalizationUtils.getTimerCommandLabel(
					this.resources, this.dataObject.metadata);
			labelTimerTextView.setText(labelTimer);
			
			timerStartButton.setImageDrawable(
					resources.getDrawable(R.drawable.timer_start_style));
			timerSetButton.setImageDrawable(
					resources.getDrawable(R.drawable.set_timer_style));
			
			// Status
			timerSetButton.setEnabled(this.settingsService.isDeviceConfigAllowed());

			// The anonymous handler turns each StatusBinaryOutput into the icon's visibility and
			// folds changed metadata back into the device.
			StatusHandlerPattern<StatusBinaryOutput, StatusPartViewHolder, BaseIdentifier> statusHandler =
					 new StatusHandlerPattern<StatusBinaryOutput, StatusPartViewHolder, BaseIdentifier>() {
				
				@Override
				protected void handleStatus(final StatusPartViewHolder holder, StatusBinaryOutput status) {
					// Only RUNNING shows the icon; INVISIBLE rather than GONE keeps its space, so
					// the layout does not shift when the timer starts or stops.
					int timerStatusVisibility = status.timerState == TimerStateEnum.RUNNING ?
							View.VISIBLE : View.INVISIBLE;
					holder.timerStatus.setVisibility(timerStatusVisibility);
					
					// New metadata overwrites keys in the device's map. The null check is needed
					// because the handler is bound before timePickerDialog is assigned below.
					if (status.metadatasChanged) {
						OutputViewBuilder.this.dataObject.metadata.putAll(status.newMetadata);
						if (timePickerDialog != null)
							timePickerDialog.setInitialValue(
									OutputViewBuilder.this.dataObject.metadata.get(MetadataEnum.TIMER_DURATION.id));
					}	
				}

				@Override
				protected void handleDefaultStatus(final StatusPartViewHolder holder) {
					// With no status available, the timer is shown as not running.
					holder.timerStatus.setVisibility(View.INVISIBLE);
				}
				
				@Override
				protected void handleHolderRecycling(final StatusPartViewHolder holder) {
					
				}
			};
			
			// The holder carries the single view the handler updates, and bind receives that same
			// view alongside it.
			StatusPartViewHolder statusPartViewHolder = new StatusPartViewHolder();
			statusPartViewHolder.timerStatus = timerStatusImageView;
			
			// The device is identified by BaseIdentifier.parse(dataObject), the same identifier
			// both timer commands use.
			statusHandler.bind(this.statusService, this.statusListener, BaseIdentifier.parse(this.dataObject),
					statusPartViewHolder.timerStatus, statusPartViewHolder);
			
			// Timer Set
			timePickerDialog = new TimePickerDialog(context);
			// Seeded from TIMER_DURATION, which already includes the merged full-device metadata;
			// later changes reach it through the status handler.
			timePickerDialog.setInitialValue(this.dataObject.metadata.get(MetadataEnum.TIMER_DURATION.id));
			// The runnable given with the dialog launches configureTimer through
			// AsyncThreadHelper, with the dialog's current string value and TimerMode.TimerON.
			timerSetButton.setOnClickListener(new DisplayPopoverOnClickListener(
					timePickerDialog, new Runnable() {
						
						@Override
						public void run() {
							AsyncThreadHelper.launch(new Runnable() {
								
								@Override
								public void run() {
									CommandBinaryOutput.configureTimer(commandService, BaseIdentifier.parse(dataObject),
											timePickerDialog.getStringValue(), TimerMode.TimerON);
								}
							});
						}
					}, false));
			
			// Button Timer
			timerStartButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
				
				@Override
				public void run() {
					// Sends activateTimer for this device; no duration is passed, unlike
					// configureTimer above.
					CommandBinaryOutput.activateTimer(commandService, BaseIdentifier.parse(dataObject));
				}
			}));
			
		} else {
			// Callers receive null when the timer is not activated for this device.
			detailPartView = null;
		}
		
		return detailPartView;
	}

	/**
	 * Holds just the running-timer icon that the status handler shows or hides.
	 */
	private class StatusPartViewHolder {
		public ImageView timerStatus;
	}
}
