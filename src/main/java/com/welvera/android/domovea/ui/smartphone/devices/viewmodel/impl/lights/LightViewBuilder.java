/*
 * Builds the cell and detail views for a light device and wires each button, slider and timer to
 * light commands. The cell's expandable part always offers on/off and adds four preset levels only
 * for dimmable lights. The detail part first merges the full device metadata into the shared
 * dataObject, then shows a slider for dimmable lights, step buttons for relative dimmable lights,
 * and a timer section when timer activation metadata is present and not DISABLED. Every part uses
 * a fresh command builder rendered with the command right from RightsUtils. The timer's time
 * picker is held in a field shared by its confirm callback and a status handler that keeps its
 * duration in sync.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.lights;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.TimerActivationEnum;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.services.command.proxy.light.CommandDimmableLight;
import com.welvera.android.domovea.services.status.lights.StatusLight;
import com.welvera.android.domovea.services.status.lights.TimerStateEnum;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.lights.LightViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SliderCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.LightButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIDisplayActionSheetButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.ui.common.support.view.ventilation.TimePickerDialog;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;
import com.welvera.android.domovea.utils.async.AsyncThreadHelper;
import com.welvera.open.client.enumerations.TimerMode;

public class LightViewBuilder extends DeviceViewBuilder {
	/**
	 * Built once per builder from the base's services; it supplies the on/off, level, step and
	 * timer commands and renders the cell state part.
	 */
	private final LightViewBuilderHelper lightViewBuilderHelper;
	/**
	 * Null until prepareTimerPart runs with the timer enabled; each such run replaces it, and the
	 * confirm callback and status handler read the field at call time, so both act on the latest
	 * picker.
	 */
	private TimePickerDialog innerView;

	public LightViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		this.lightViewBuilderHelper = new LightViewBuilderHelper(dataObject, this.commandService, this.statusService,
				this.statusListener, this.imageWorker, this.resources);
	}

	/**
	 * Returns true for every light type; parts that don't apply are hidden inside the expandable
	 * part instead.
	 */
	protected boolean hasExpandablePart() {
		return true;
	}

	// ExpandablePart

	protected View prepareExpandablePartForCellView(View view) {
		ExpandablePartViewHolder expandablePartViewHolder;
		// A first call gets the ViewStub, inflates it and stores the holder as the tag; a recycled
		// view reuses that tag. Both paths fall through to re-prepare the parts, because a
		// recycled view may have shown another device.
		if ((view instanceof ViewStub)) {
			((ViewStub) view).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_light_expandablepart_viewmodel);
			view = ((ViewStub) view).inflate();
			expandablePartViewHolder = new ExpandablePartViewHolder();

			// Two button slots for off and on; the preset part below gets four slots for its four
			// levels.
			expandablePartViewHolder.onOffPart = ButtonCommandViewBuilder.inflate(
					(ViewStub) view.findViewById(R.id.on_off_part), 2);
			expandablePartViewHolder.presetPart = ButtonCommandViewBuilder.inflate(
					(ViewStub) view.findViewById(R.id.preset_part), 4);

			view.setTag(expandablePartViewHolder);
		} else {
			expandablePartViewHolder = (ExpandablePartViewHolder) view.getTag();
		}

		prepareOnOffPart(expandablePartViewHolder.onOffPart);
		preparePresetPart(expandablePartViewHolder.presetPart);

		return view;
	}

	private void prepareOnOffPart(View onOffPart) {
		ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(this.resources, this.statusService,
				this.resourceService, this.statusListener, this.dataObject);
		commandViewBuilder.addCommand(this.lightViewBuilderHelper.getSwitchOffCommand());
		commandViewBuilder.addCommand(this.lightViewBuilderHelper.getSwitchOnCommand());
		commandViewBuilder.render(onOffPart, RightsUtils.hasCommandRight(this.dataObject));
	}

	private void preparePresetPart(View presetPart) {
		// Only DIMMABLE_LIGHT gets presets; any other type, including RELATIVE_DIMMABLE_LIGHT, has
		// the part set to GONE.
		if (ItemTypeEnum.getById(this.dataObject.objectType) == ItemTypeEnum.DIMMABLE_LIGHT) {
			ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(this.resources,
					this.statusService, this.resourceService, this.statusListener, this.dataObject);
			// Each preset sends an absolute level (25, 50, 75 or 100) through
			// CommandDimmableLight.setLevel, parsing the identifier from dataObject when clicked.
			commandViewBuilder.addCommand(R.drawable.stateindication_b_preset25, null, new Runnable() {
				public void run() {
					CommandDimmableLight.setLevel(LightViewBuilder.this.commandService,
							BaseIdentifier.parse(LightViewBuilder.this.dataObject), 25);
				}
			});
			commandViewBuilder.addCommand(R.drawable.stateindication_b_preset50, null, new Runnable() {
				public void run() {
					CommandDimmableLight.setLevel(LightViewBuilder.this.commandService,
							BaseIdentifier.parse(LightViewBuilder.this.dataObject), 50);
				}
			});
			commandViewBuilder.addCommand(R.drawable.stateindication_b_preset75, null, new Runnable() {
				public void run() {
					CommandDimmableLight.setLevel(LightViewBuilder.this.commandService,
							BaseIdentifier.parse(LightViewBuilder.this.dataObject), 75);
				}
			});
			commandViewBuilder.addCommand(R.drawable.stateindication_b_preset100, null, new Runnable() {
				public void run() {
					CommandDimmableLight.setLevel(LightViewBuilder.this.commandService,
							BaseIdentifier.parse(LightViewBuilder.this.dataObject), 100);
				}
			});
			commandViewBuilder.render(presetPart, RightsUtils.hasCommandRight(this.dataObject));
			presetPart.setVisibility(View.VISIBLE);
		} else {
			presetPart.setVisibility(View.GONE);
		}
	}

	protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_light_detailpart_viewmodel);
		View view = viewStub.inflate();

		// The full device is looked up by id and its metadata merged into this dataObject, so
		// prepareTimerPart can read the timer activation and duration keys.
		Device deviceFull = (Device) this.itemsService.getDataObjectById(this.dataObject.id);

		this.dataObject.metadata.putAll(deviceFull.metadata);

		// All three stubs are inflated for every light type; each prepare method then shows or
		// hides its own part by object type or timer metadata.
		View slidePartView = SliderCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.slide_part), true);
		View relativePartView = ButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.relative_part), 2);
		View timerPartView = LightButtonCommandViewBuilder.inflate2ButtonsWithImage((ViewStub) view
				.findViewById(R.id.timer_part));

		prepareSlidePart(slidePartView);
		prepareRelativePart(relativePartView);
		prepareTimerPart(timerPartView);

		return view;
	}

	private void prepareSlidePart(View slidePart) {
		// The level slider is shown only for DIMMABLE_LIGHT, using the less/more drawables for its
		// end buttons.
		if (ItemTypeEnum.getById(this.dataObject.objectType) == ItemTypeEnum.DIMMABLE_LIGHT) {
			SliderCommandViewBuilder commandViewBuilder = new SliderCommandViewBuilder(this.statusService,
					this.statusListener, this.dataObject);
			commandViewBuilder.setCommand(this.lightViewBuilderHelper.getSetLevelCommand(R.drawable.buttons_b_less,
					R.drawable.buttons_b_more));

			commandViewBuilder.render(slidePart, RightsUtils.hasCommandRight(this.dataObject), true);

			slidePart.setVisibility(View.VISIBLE);
		} else {
			slidePart.setVisibility(View.GONE);
		}
	}

	private void prepareRelativePart(View relativePart) {
		// Only RELATIVE_DIMMABLE_LIGHT gets step down/up buttons instead of an absolute slider.
		if (ItemTypeEnum.getById(this.dataObject.objectType) == ItemTypeEnum.RELATIVE_DIMMABLE_LIGHT) {
			ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(this.resources,
					this.statusService, this.resourceService, this.statusListener, this.dataObject);
			commandViewBuilder.addCommand(this.lightViewBuilderHelper.getStepDownCommand());
			commandViewBuilder.addCommand(this.lightViewBuilderHelper.getStepUpCommand());

			commandViewBuilder.render(relativePart, RightsUtils.hasCommandRight(this.dataObject));

			relativePart.setVisibility(View.VISIBLE);
		} else {
			relativePart.setVisibility(View.GONE);
		}
	}

	private void prepareTimerPart(View timerPart) {
		// getByName may yield null when the key is absent; the check below treats null the same as
		// DISABLED and hides the timer part.
		TimerActivationEnum timeractivation = TimerActivationEnum.getByName(this.dataObject.metadata
				.get(MetadataEnum.TIMER_ACTIVATION.id));
		// For both dimmable types a slider or step part sits above the timer, so the top spacer is
		// shown; nothing here sets it back to hidden.
		if ((this.dataObject.objectType == ItemTypeEnum.RELATIVE_DIMMABLE_LIGHT.id)  || (this.dataObject.objectType == ItemTypeEnum.DIMMABLE_LIGHT.id) ) {
			timerPart.findViewById(R.id.top_spacer).setVisibility(View.VISIBLE);
		}

		if ((timeractivation != TimerActivationEnum.DISABLED) && (timeractivation != null)) {
			ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(this.resources,
					this.statusService, this.resourceService, this.statusListener, this.dataObject);

			commandViewBuilder.addCommand(this.lightViewBuilderHelper.getActivateTimerCommand());

			// A new picker is created on each call and seeded with the TIMER_DURATION metadata
			// merged earlier.
			this.innerView = new TimePickerDialog(this.context);
			String timerDuration = this.dataObject.metadata.get(MetadataEnum.TIMER_DURATION.id);
			this.innerView.setInitialValue(timerDuration);
			// The set-timer button opens an action sheet with the picker; on confirm, the timer is
			// configured in TimerON mode with the picker's string value.
			UIDisplayActionSheetButtonCommandConf commandConf = new UIDisplayActionSheetButtonCommandConf(
					R.drawable.set_timer_style, null, this.innerView, new Runnable() {
						public void run() {
							// The command is sent through AsyncThreadHelper.launch rather than
							// directly in the confirm callback.
							AsyncThreadHelper.launch(new Runnable() {
								public void run() {
									// When the picker yields no value, no timer command is sent.
									if (LightViewBuilder.this.innerView.getStringValue() != null) {
										CommandBinaryLight.configureTimer(LightViewBuilder.this.commandService,
												BaseIdentifier.parse(LightViewBuilder.this.dataObject),
												LightViewBuilder.this.innerView.getStringValue(), TimerMode.TimerON);
									}
								}
							});
						}
					});
			commandViewBuilder.addCommand(commandConf);

			commandViewBuilder.render(timerPart, RightsUtils.hasCommandRight(this.dataObject));

			// Status
			StatusHandlerPattern<StatusLight, LightViewBuilderHelper.StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusLight, LightViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {
				protected void handleHolderRecycling(LightViewBuilderHelper.StatusPartViewHolder holder) {
				}

				protected void handleStatus(LightViewBuilderHelper.StatusPartViewHolder holder, StatusLight status) {
					// INVISIBLE rather than GONE keeps the icon's space, so the layout doesn't
					// shift when the timer starts or stops.
					int i = status.timerState == TimerStateEnum.RUNNING ? View.VISIBLE : View.INVISIBLE;
					holder.timerStatus.setVisibility(i);
					// New metadata from the status is merged into dataObject and pushed into the
					// picker, so a changed duration appears as the picker's initial value next
					// time.
					if (status.metadatasChanged) {
						LightViewBuilder.this.dataObject.metadata.putAll(status.newMetadata);
						if (LightViewBuilder.this.innerView != null) {
							LightViewBuilder.this.innerView.setInitialValue(LightViewBuilder.this.dataObject.metadata
									.get(MetadataEnum.TIMER_DURATION.id));
						}
					}
				}

				// Without a status yet, the timer is shown as not running.
				protected void handleDefaultStatus(LightViewBuilderHelper.StatusPartViewHolder holder) {
					holder.timerStatus.setVisibility(View.INVISIBLE);
				}
			};
			LightViewBuilderHelper.StatusPartViewHolder holder = new LightViewBuilderHelper.StatusPartViewHolder();
			holder.timerStatus = ((ImageView) timerPart.findViewById(R.id.status_image));

			// Status updates for this device's identifier are routed to the handler above, with
			// timerStatus passed as the bound view.
			statusHandler.bind(this.statusService, this.statusListener,
					BaseIdentifier.parse(this.dataObject), holder.timerStatus, holder);

			timerPart.setVisibility(View.VISIBLE);
			// button_2 is the set-timer button added second; only it depends on the
			// device-configuration setting, while the activate button follows command rights
			// alone.
			GreyedImageButton setTimerButton = (GreyedImageButton) timerPart.findViewById(R.id.button_2);
			setTimerButton.setEnabled(this.settingsService.isDeviceConfigAllowed());
		} else {
			timerPart.setVisibility(View.GONE);
		}
	}

	// Status
	protected View prepareStatePartForCellView(View view)

	{
		return this.lightViewBuilderHelper.prepareStatePartForCellView(view);
	}

	/**
	 * Stored as the tag of the inflated expandable part so a recycled view skips inflation.
	 */
	public static class ExpandablePartViewHolder {
		public View onOffPart;
		public View presetPart;
	}

	public static class StatusPartViewHolder {
		public ImageView status;
		public TextView statusText;
	}

	/**
	 * Identifies the light view model type, used to tell light views apart from other device
	 * views.
	 */
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.LIGHT_VIEWMODEL_TYPE;
	}
}
