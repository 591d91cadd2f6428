/*
 * Builds the list-cell and detail views for a binary output device. The cell's expandable part
 * gets turn-off and turn-on buttons from OutputViewBuilderHelper, and the state part is handed to
 * that same helper. The detail part first merges fresh metadata from the items service into
 * dataObject. It then reads the timer activation and duration from that metadata to decide whether
 * a timer row is shown and what value the time picker starts at. While the row is bound, timer
 * statuses toggle a running indicator and push changed metadata back into dataObject and the
 * picker, so the builder and its status handler share innerView and dataObject.metadata.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.output;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.TimerActivationEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.services.command.proxy.output.CommandBinaryOutput;
import com.welvera.android.domovea.services.status.lights.TimerStateEnum;
import com.welvera.android.domovea.services.status.output.StatusBinaryOutput;
import com.welvera.android.domovea.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.output.OutputViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.LightButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIDisplayActionSheetButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.ui.common.support.view.ventilation.TimePickerDialog;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;
import com.welvera.android.domovea.utils.async.AsyncThreadHelper;
import com.welvera.open.client.enumerations.TimerMode;

public class OutputViewBuilder extends DeviceViewBuilder {

	/**
	 * Built once per builder from the inherited services; it supplies the on and off commands and
	 * renders the state part of the cell.
	 */
	private final OutputViewBuilderHelper outputViewBuilderHelper;
	/**
	 * Time picker shown by the set-timer action sheet. It stays null until prepareTimerPart finds
	 * the timer enabled, and it is read both when the user confirms and when a status brings new
	 * metadata.
	 */
	private TimePickerDialog innerView;

	public OutputViewBuilder(final Device dataObject, final ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		this.outputViewBuilderHelper = new OutputViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
	}

	@Override
	protected boolean hasExpandablePart() {
		return true;
	}

	/**
	 * On first use the argument is a ViewStub, which is inflated with the output layout, and a
	 * holder is cached in the view's tag. A recycled view skips inflation and reuses the tagged
	 * holder. The buttons are rebuilt on every call so they follow the current dataObject.
	 */
	@Override
	protected View prepareExpandablePartForCellView(final View inflatedView) {
		final ExpandablePartViewHolder viewHolder;
		View view = inflatedView;
		if (view instanceof ViewStub) {
			((ViewStub) view).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_output_expandablepart_viewmodel);
			view = ((ViewStub) view).inflate();
			viewHolder = new ExpandablePartViewHolder();
			// The 2 equals the number of commands that prepareOnOffPart adds.
			viewHolder.onOffPart = ButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.on_off_part), 2);
			view.setTag(viewHolder);
		} else {
			// Relies on the tag set in the first branch when this view was inflated.
			viewHolder = (ExpandablePartViewHolder) view.getTag();
		}

		prepareOnOffPart(viewHolder.onOffPart);

		return view;
	}

	/**
	 * Turn-off is added before turn-on, so the buttons come in that order; the render flag is the
	 * user's command right on this device.
	 */
	private void prepareOnOffPart(final View inflatedView) {
		final ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
		commandViewBuilder.addCommand(outputViewBuilderHelper.getTurnOffCommand());
		commandViewBuilder.addCommand(outputViewBuilderHelper.getTurnOnCommand());
		commandViewBuilder.render(inflatedView, RightsUtils.hasCommandRight(dataObject));
	}

	@Override
	protected View prepareStatePartForCellView(final View inflatedView) {
		return outputViewBuilderHelper.prepareStatePartForCellView(inflatedView);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.OUTPUT_VIEWMODEL_TYPE;
	}

	@Override
    protected View prepareDetailPartForDetailView(final LayoutInflater inflater, final ViewStub viewStub) {
		// Refresh the metadata from the data object held by the items service
		this.dataObject.metadata.putAll(((Device) this.itemsService.getDataObjectById(this.dataObject.id)).metadata);
		
		// prepareTimerPart reads TIMER_ACTIVATION, TIMER_DURATION and the timer label from
		// dataObject.metadata, so the refresh above must run first. putAll overwrites matching
		// keys and keeps any key the fresh copy lacks.
		return prepareTimerPart(viewStub);
	}

	/**
	 * Inflates a two-button row with an image. The row is shown only when the timer activation is
	 * set and is not DISABLED; otherwise it is set to GONE and returned empty.
	 */
	private View prepareTimerPart(final ViewStub viewStub) {
		final View inflatedView = LightButtonCommandViewBuilder.inflate2ButtonsWithImage(viewStub);
		inflatedView.findViewById(R.id.top_spacer).setVisibility(View.VISIBLE);
		final TimerActivationEnum timeractivation = TimerActivationEnum.getByName(dataObject.metadata.get(MetadataEnum.TIMER_ACTIVATION.id));
		// A null from getByName and DISABLED both lead to the GONE branch.
		if (timeractivation != TimerActivationEnum.DISABLED && timeractivation != null) {
			final ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService,
					statusListener, dataObject);

			// The activate-timer button is added before the set-timer action sheet, so it comes
			// first in the row.
			buttonCommandViewBuilder.addCommand(getActivateTimerCommand());
			this.innerView = new TimePickerDialog(context);
			// The picker starts at the stored TIMER_DURATION metadata value.
			this.innerView.setInitialValue(dataObject.metadata.get(MetadataEnum.TIMER_DURATION.id));
			final UIDisplayActionSheetButtonCommandConf commandConf = new UIDisplayActionSheetButtonCommandConf(R.drawable.set_timer_style, null,
					innerView, new Runnable() {
						@Override
						public void run() {
							// The confirm callback hands configureTimer to AsyncThreadHelper. It
							// reads the picker value only when that task runs, so the duration
							// sent is the one last picked, with TimerMode.TimerON.
							AsyncThreadHelper.launch(new Runnable() {
								@Override
								public void run() {
									CommandBinaryLight.configureTimer(commandService, BaseIdentifier.parse(dataObject), innerView.getStringValue(),
											TimerMode.TimerON);
								}
							});		
						}
					});
			buttonCommandViewBuilder.addCommand(commandConf);
			buttonCommandViewBuilder.render(inflatedView, RightsUtils.hasCommandRight(dataObject));
			// manage timer status
			final StatusHandlerPattern<StatusBinaryOutput, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusBinaryOutput, OutputViewBuilder.StatusPartViewHolder, BaseIdentifier>() {
				@Override
				protected void handleHolderRecycling(final StatusPartViewHolder statusPartViewHolder) {
					// do nothing
				}

				@Override
				protected void handleStatus(final StatusPartViewHolder statusPartViewHolder, final StatusBinaryOutput status) {
					// Only a RUNNING timer shows the status image. Any other state uses INVISIBLE,
					// which, unlike GONE, keeps the image's space in the row.
					int visibility = (status.timerState == TimerStateEnum.RUNNING) ? View.VISIBLE : View.INVISIBLE;
					statusPartViewHolder.timerStatus.setVisibility(visibility);
					// Changed metadata is merged into the shared dataObject so later label and
					// duration reads see it, and the picker's starting value follows the new
					// TIMER_DURATION.
					if (status.metadatasChanged) {
						dataObject.metadata.putAll(status.newMetadata);
						if (innerView != null) {
							innerView.setInitialValue(dataObject.metadata.get(MetadataEnum.TIMER_DURATION.id));
						}
					}
				}

				@Override
				protected void handleDefaultStatus(final StatusPartViewHolder statusPartViewHolder) {
					// With no status yet, the indicator is hidden, the same as for a timer that is
					// not running.
					statusPartViewHolder.timerStatus.setVisibility(View.INVISIBLE);
				}
			};

			final StatusPartViewHolder holder = new StatusPartViewHolder();
			holder.timerStatus = (ImageView) inflatedView.findViewById(R.id.status_image);
			// Binds the handler to this device's identifier, with the holder's status image as the
			// bound view.
			statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.timerStatus, holder);
			inflatedView.setVisibility(View.VISIBLE);
			GreyedImageButton setTimerButton = (GreyedImageButton) inflatedView.findViewById(R.id.button_2);
			// Applied after render; the set-timer button is enabled only when the settings service
			// allows device configuration.
			setTimerButton.setEnabled(settingsService.isDeviceConfigAllowed());
		} else {
			inflatedView.setVisibility(View.GONE);
		}
		return inflatedView;
	}

	/**
	 * The label is built from the current metadata each time this is called. The click sends
	 * activateTimer for this device through CommandBinaryOutput.
	 */
	public UIButtonCommandConf getActivateTimerCommand() {
		final String label = LocalizationUtils.getTimerCommandLabel(resources, this.dataObject.metadata);
		final UIClickableButtonCommandConf commandConf = new UIClickableButtonCommandConf(R.drawable.timer_start_style, label, new Runnable() {
			@Override
			public void run() {
				CommandBinaryOutput.activateTimer(commandService, BaseIdentifier.parse(dataObject));
			}
		});
		return commandConf;
	}

	/**
	 * Cached in the tag of the inflated expandable view, so recycled cells find their on/off
	 * container without another lookup.
	 */
	public static class ExpandablePartViewHolder {
		View onOffPart;
	}

	/**
	 * Holds the timer status image that the status handler shows or hides.
	 */
	private class StatusPartViewHolder {
		public ImageView timerStatus;
	}
}
