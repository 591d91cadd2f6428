/*
 * Builds the tablet cell and detail views for a light device and picks its controls from the
 * light's item type. The constructor wraps a shared LightViewBuilderHelper, which supplies the
 * state part and the on, off, step and level commands. getTabletConfigurationViews places those
 * commands as buttons or a slider. The detail view adds preset level buttons for dimmable lights.
 * When the timer-activation metadata is set and not DISABLED, it also adds a timer panel. That
 * panel's status handler and its set-timer listener share the timePickerDialog field, so the
 * dialog's default duration follows metadata updates.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.lights;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.TimerActivationEnum;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.services.command.proxy.light.CommandDimmableLight;
import com.welvera.android.domovea.services.status.lights.StatusLight;
import com.welvera.android.domovea.services.status.lights.TimerStateEnum;
import com.welvera.android.domovea.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.lights.LightViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.DisplayPopoverOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.ui.common.support.view.ventilation.TimePickerDialog;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;
import com.welvera.android.domovea.utils.async.AsyncThreadHelper;
import com.welvera.open.client.enumerations.TimerMode;

public class LightViewBuilder extends AbstractGeneratedDeviceViewBuilder {

	private final LightViewBuilderHelper lightViewBuilderHelper;
	private TimePickerDialog timePickerDialog;

	/**
	 * Instantiates a new light view builder.
	 *
	 * @param dataObject the data object
	 * @param args the args
	 */
	public LightViewBuilder(DataObject dataObject, ViewBuilderArgs args) {
		// The data object must be a Device, or this cast throws ClassCastException.
		super((Device) dataObject, args);
		// The helper is built from fields set by the superclass constructor, so it must be created
		// after the super call.
		lightViewBuilderHelper = new LightViewBuilderHelper(dataObject, commandService,  statusService, statusListener, imageWorker, resources);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.LIGHT_VIEWMODEL_TYPE;
	}

	@Override
	protected View prepareStatePartForCellView(View view) {
		return lightViewBuilderHelper.prepareStatePartForCellView(view);
	}

	@Override
	protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView) {
		TabletCellsAndDetailsViewsConfig config = new TabletCellsAndDetailsViewsConfig();
		// Switch off takes button position 1 and switch on takes position 2; the step buttons
		// below use 4 and 5, so position 3 is not assigned here.
		config.globalViewsConfig.addButtonCommand(1, lightViewBuilderHelper.getSwitchOffCommand());
		config.globalViewsConfig.addButtonCommand(2, lightViewBuilderHelper.getSwitchOnCommand());

		// The two type checks compare against different constants, so at most one branch runs; any
		// other light type gets only the on/off buttons.
		if (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.RELATIVE_DIMMABLE_LIGHT) {
			config.globalViewsConfig.addButtonCommand(4, lightViewBuilderHelper.getStepDownCommand());
			config.globalViewsConfig.addButtonCommand(5, lightViewBuilderHelper.getStepUpCommand());
		}
		if (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.DIMMABLE_LIGHT) {
			// The detail view uses the regular minus/plus drawables for the slider ends, while the
			// cell uses the grey ones.
			if (isDetailView)
				config.globalViewsConfig.setSliderCommandConf(lightViewBuilderHelper.getSetLevelCommand(R.drawable.buttons_b_less, R.drawable.buttons_b_more));
			else
				config.globalViewsConfig.setSliderCommandConf(lightViewBuilderHelper.getSetLevelCommand(R.drawable.buttons_b_less_grey, R.drawable.buttons_b_more_grey));
			// The slider's side buttons reuse the same step down/up commands that relative
			// dimmable lights get as separate buttons.
			config.globalViewsConfig.setSliderLeftButton(lightViewBuilderHelper.getStepDownCommand());
			config.globalViewsConfig.setSliderRightButton(lightViewBuilderHelper.getStepUpCommand());
		}
		return config;
	}

	@Override
	protected View prepareSpecificDetailPartForDetailView(ViewStub viewStub) {
		if (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.DIMMABLE_LIGHT) {
			// The stub is inflated with 4 button slots, one for each preset added below.
			View view = ButtonCommandViewBuilder.inflate(viewStub, 4);
			ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
			// Each preset sends an absolute level, here 25, through CommandDimmableLight.setLevel;
			// the next three send 50, 75 and 100.
			buttonCommandViewBuilder.addCommand(R.drawable.stateindication_b_preset25, null, new Runnable() {
				@Override
				public void run() {
					CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse(dataObject) , 25);
				}
			});
			buttonCommandViewBuilder.addCommand(R.drawable.stateindication_b_preset50, null, new Runnable() {
				@Override
				public void run() {
					CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse(dataObject) , 50);
				}
			});
			buttonCommandViewBuilder.addCommand(R.drawable.stateindication_b_preset75, null, new Runnable() {
				@Override
				public void run() {
					CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse(dataObject) , 75);
				}
			});
			buttonCommandViewBuilder.addCommand(R.drawable.stateindication_b_preset100, null, new Runnable() {
				@Override
				public void run() {
					CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse(dataObject) , 100);
				}
			});

			// Rendering happens after all four commands are added, and it passes whether the user
			// holds command rights on this device.
			buttonCommandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
			view.setVisibility(View.VISIBLE);
		}

		return null;
	}
	
	

	@Override
	protected int getDetailViewLayoutRessourceId() {
		// Both dimmable kinds get the taller detail layout; binary lights use the basic one.
		if (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.DIMMABLE_LIGHT || ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.RELATIVE_DIMMABLE_LIGHT) {
			return R.layout.tablet_devices_viewmodel_impl_basicdetailview_higher;
		}
		return R.layout.tablet_devices_viewmodel_impl_basicdetailview;
	}

	@Override
	protected View prepareBottomSpecificDetailPartForDetailView(ViewStub viewStub) {
		// The timer-activation value is looked up by name from the device metadata; a null result
		// is handled the same as DISABLED just below.
		TimerActivationEnum timeractivation = TimerActivationEnum.getByName(dataObject.metadata.get(MetadataEnum.TIMER_ACTIVATION.id));

		// Returning null means no timer panel is shown for this light.
		if (timeractivation == TimerActivationEnum.DISABLED || timeractivation == null) {
			return null;
		}
		// Merges in the metadata of the stored device with the same id, so the label and duration
		// read below use its values; keys already on this object are overwritten, and extra keys
		// are kept.
		dataObject.metadata.putAll(((Device) itemsService.getDataObjectById(dataObject.id)).metadata);

		
		viewStub.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_light_2buttonscommand_image);
		View view = viewStub.inflate();

		GreyedImageButton startButton = (GreyedImageButton) view.findViewById(R.id.button_1);
		GreyedImageButton setTimerButton = (GreyedImageButton) view.findViewById(R.id.button_2);
		final TextView customLaunchLabel = (TextView) view.findViewById(R.id.text_1);
		ImageView statusImageView = (ImageView) view.findViewById(R.id.status_image);

		String label = LocalizationUtils.getTimerCommandLabel(resources, dataObject.metadata);
		customLaunchLabel.setText(label);
		startButton.setImageDrawable(resources.getDrawable(R.drawable.timer_start_style));
		setTimerButton.setImageDrawable(resources.getDrawable(R.drawable.set_timer_style));

		// Only the set-timer button depends on the device-config setting; the start button stays
		// enabled.
		setTimerButton.setEnabled(settingsService.isDeviceConfigAllowed());

		StatusHandlerPattern<StatusLight, LightViewBuilderHelper.StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusLight, LightViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {
			@Override
			protected void handleHolderRecycling(LightViewBuilderHelper.StatusPartViewHolder holder) {

			}

			@Override
			protected void handleStatus(LightViewBuilderHelper.StatusPartViewHolder holder, StatusLight status) {
				

				// INVISIBLE rather than GONE keeps the indicator's space in the layout when the
				// timer is not running.
				int i = (status.timerState == TimerStateEnum.RUNNING) ? View.VISIBLE : View.INVISIBLE;
				holder.timerStatus.setVisibility(i);

				// When a status carries changed metadata, it is merged into the device, and the
				// dialog's default duration is refreshed if the dialog already exists.
				if (status.metadatasChanged) {
					dataObject.metadata.putAll(status.newMetadata);
					if (timePickerDialog != null) {
						timePickerDialog.setInitialValue(dataObject.metadata.get(MetadataEnum.TIMER_DURATION.id));
					}
				}

			}

			@Override
			protected void handleDefaultStatus(LightViewBuilderHelper.StatusPartViewHolder holder) {
				// With no status available, the timer indicator stays hidden.
				holder.timerStatus.setVisibility(View.INVISIBLE);
			}
		};

		LightViewBuilderHelper.StatusPartViewHolder statusPartViewHolder = new LightViewBuilderHelper.StatusPartViewHolder();
		statusPartViewHolder.timerStatus = statusImageView;
		// The binding is keyed by the device identifier, and the status image is passed as the
		// view that receives updates.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.timerStatus, statusPartViewHolder);

		// The dialog is assigned after the status handler is bound; the null check in handleStatus
		// covers a status that arrives before this line.
		timePickerDialog = new TimePickerDialog(context);
		timePickerDialog.setInitialValue(dataObject.metadata.get(MetadataEnum.TIMER_DURATION.id));
		// The runnable reads the dialog's value when it runs, so the duration chosen in the dialog
		// is sent with TimerON mode through AsyncThreadHelper.
		setTimerButton.setOnClickListener(new DisplayPopoverOnClickListener(timePickerDialog, new Runnable() {
			@Override
			public void run() {
				AsyncThreadHelper.launch(new Runnable() {
					@Override
					public void run() {
						CommandBinaryLight.configureTimer(commandService, BaseIdentifier.parse(dataObject), timePickerDialog.getStringValue(), TimerMode.TimerON);
					}
				});
			}
		}, false));

		// Start only sends activateTimer for this device, and it runs through
		// BackgroundOnClickListener.
		startButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
			@Override
			public void run() {
				CommandBinaryLight.activateTimer(commandService, BaseIdentifier.parse(dataObject));
			}
		}));

		return view;
	}
}
