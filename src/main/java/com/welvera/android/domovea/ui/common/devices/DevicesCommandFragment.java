/*
 * Shows a popup of group commands for lights, shutters and energy, with live status indicators for
 * the group. newInstance packs the group and three force-hide flags into the fragment arguments.
 * onActivityCreated reads them, decides which sections to show, and looks up every view.
 * onManagerReady then registers a status listener and a status handler that redraw the indicators
 * from each group status, and wires each button to a group command or to the energy screen. Both
 * the section flags and the views that onManagerReady uses are set in onActivityCreated, so it
 * must have run first.
 */
package com.welvera.android.domovea.ui.common.devices;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.group.CommandGroup;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.other.StatusGroup;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.shutter.ShutterStateModeEnum;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.Measure;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.ui.common.support.fragment.StatusListenerDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.ui.smartphone.dashboard.viewbuilder.EnergySynthesisHelper;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.List;

/**
 * 
 * Fragment of group command (light and shutters)
 * 
 */
public class DevicesCommandFragment extends StatusListenerDomoveaFragment {

	private final static String TAG = DevicesCommandFragment.class.getSimpleName();

	/**
	 * 
	 * Status view holder
	 */
	static class StatusPartViewHolder {
		public ImageView statusLight;
		/**
		 * statusShutter shows an open, middle or closed icon when some shutter reports a state
		 * mode; statusShutterWithoutState replaces it otherwise, and handleStatus keeps exactly
		 * one of the two visible.
		 */
		public ImageView statusShutter, statusShutterWithoutState;
		// energy
		public EnergyColumn electricColumn;
		public EnergyColumn waterColumn;
		public EnergyColumn gasColumn;
	}

	/**
	 * Built in onActivityCreated and handed to the status handler, which is the only code that
	 * redraws these indicators.
	 */
	private StatusPartViewHolder statusPartViewHolder;
	/**
	 * Created in onManagerReady with ctx; only the energy button runnables use it.
	 */
	private EnergySynthesisHelper helper;

	/**
	 * Set once in onActivityCreated from the group and the force-hide arguments; handleStatus
	 * reads them to skip the sections that are not shown.
	 */
	private boolean hasLight;
	private boolean hasEnergy;
	private boolean hasShutter;

	/**
	 * Slot order is electric in 1, water in 2 and gas in 3; these are the same objects that
	 * statusPartViewHolder holds.
	 */
	private EnergyColumn electricColumn;
	private EnergyColumn waterColumn;
	private EnergyColumn gasColumn;
	private ImageButton lightsOff;
	private ImageButton lightsOn;
	private ImageButton shutterDown;
	private ImageButton shutterStop;
	private ImageButton shutterUp;

	/**
	 * Re-queried on each status whose currentState is non-null and read by hasShutterStateMode; it
	 * stays null until the first such status.
	 */
	private List<DataObject> shutters;

	public static DevicesCommandFragment newInstance(Group group) {
		// Convenience overload with all three sections allowed.
		return newInstance(group, false, false, false);
	}

	/**
	 * Instanciate
	 * @param group concerned group
	 * @param forceHideLightCommand whether the light commands should be forcibly hidden
	 * @param forceHideShutterCommand whether the shutter commands should be forcibly hidden
	 * @param forceHideEnergyCommand  whether the energy commands should be forcibly hidden
	 * @return fragment instance
	 */
	public static DevicesCommandFragment newInstance(Group group, boolean forceHideLightCommand, boolean forceHideShutterCommand, boolean forceHideEnergyCommand) {
		DevicesCommandFragment fragment = new DevicesCommandFragment();
		Bundle b = new Bundle();
		// These keys must match the ones read back in onActivityCreated; the arguments bundle is
		// kept when the fragment is recreated.
		b.putParcelable("Group", group);
		b.putBoolean("ForceHideLightCommand", forceHideLightCommand);
		b.putBoolean("ForceHideShutterCommand", forceHideShutterCommand);
		b.putBoolean("ForceHideEnergyCommand", forceHideEnergyCommand);
		fragment.setArguments(b);
		return fragment;
	}

	private Group group;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing a null parent means the layout root's layout parameters are not resolved against
		// container.
		return inflater.inflate(R.layout.common_devices_command_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The background area and the cancel button share this listener. It removes this fragment
		// in a transaction and re-enables the action bar, so the host activity must be a
		// DomoveaSmartphoneActionBarActivity or the cast throws.
		View.OnClickListener closePopup = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.remove(DevicesCommandFragment.this);
				transaction.commit();
				((DomoveaSmartphoneActionBarActivity) getActivity()).enableActionBar();
			}
		};

		View remainingPart = getView().findViewById(R.id.remaining_part);
		// Both views are optional; the listener is skipped when the layout has no such id.
		if (remainingPart != null) {
			remainingPart.setOnClickListener(closePopup);
		}

		Button cancelButton = (Button) getView().findViewById(R.id.cancel_button);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(closePopup);
		}

		this.group = getArguments().getParcelable("Group");

		boolean forceHideLightCommand = getArguments().getBoolean("ForceHideLightCommand");
		boolean forceHideShutterCommand = getArguments().getBoolean("ForceHideShutterCommand");
		boolean forceHideEnergyCommand = getArguments().getBoolean("ForceHideEnergyCommand");

		// A section needs a non-null group that has that device kind and no force-hide. Example: a
		// group with lights and shutters opened with forceHideShutterCommand true gives hasLight
		// true and hasShutter false.
		this.hasLight = (group != null && group.hasLight() && !forceHideLightCommand);
		this.hasShutter = (group != null && group.hasShutter() && !forceHideShutterCommand);
		this.hasEnergy = (group != null && group.hasEnergy() && !forceHideEnergyCommand);

		// Sections are only switched to VISIBLE here and never hidden, so a section that is not
		// shown keeps the visibility set in the layout.
		if (hasLight) {
			getView().findViewById(R.id.light_part).setVisibility(View.VISIBLE);
		}
		if (hasShutter) {
			getView().findViewById(R.id.shutter_part).setVisibility(View.VISIBLE);
		}
		if (hasEnergy) {
			getView().findViewById(R.id.energyLayout).setVisibility(View.VISIBLE);
		}

		View centralSpacer = getView().findViewById(R.id.central_spacer);
		if (centralSpacer != null) {
			// The central spacer appears only when both the light and the shutter sections are
			// shown.
			centralSpacer.setVisibility((hasLight && hasShutter) ? View.VISIBLE : View.GONE);
		}

		View energyRightSpacer1 = getView().findViewById(R.id.energy_right_spacer1);
		View energyRightSpacer2 = getView().findViewById(R.id.energy_right_spacer2);
		// The energy spacers are removed only when energy is the sole section shown.
		if (!hasLight && !hasShutter && hasEnergy) {
			energyRightSpacer1.setVisibility(View.GONE);
			energyRightSpacer2.setVisibility(View.GONE);
		}

		statusPartViewHolder = new StatusPartViewHolder();
		statusPartViewHolder.statusLight = (ImageView) getView().findViewById(R.id.light_status);
		statusPartViewHolder.statusShutter = (ImageView) getView().findViewById(R.id.shutter_status);
		statusPartViewHolder.statusShutterWithoutState = (ImageView) getView().findViewById(R.id.shutter_status_without_state);

		// energy
		electricColumn = new EnergyColumn();
		// initColumnView disables each energy button until setDisplay enables it.
		electricColumn.initColumnView(getView(), R.id.energy_button_1, R.id.price_1, R.id.power_1);
		statusPartViewHolder.electricColumn = electricColumn;

		waterColumn = new EnergyColumn();
		waterColumn.initColumnView(getView(), R.id.energy_button_2, R.id.price_2, R.id.power_2);
		statusPartViewHolder.waterColumn = waterColumn;

		gasColumn = new EnergyColumn();
		gasColumn.initColumnView(getView(), R.id.energy_button_3, R.id.price_3, R.id.power_3);
		statusPartViewHolder.gasColumn = gasColumn;

		// Only button ids 1, 2, 4, 5 and 6 are used: 1 and 2 for the lights, 4 to 6 for the
		// shutters.
		lightsOff = (ImageButton) getView().findViewById(R.id.button_1);
		lightsOn = (ImageButton) getView().findViewById(R.id.button_2);
		shutterDown = (ImageButton) getView().findViewById(R.id.button_4);
		shutterStop = (ImageButton) getView().findViewById(R.id.button_5);
		shutterUp = (ImageButton) getView().findViewById(R.id.button_6);
	}

	@Override
	protected void onManagerReady() {
		final StatusService statusService = this.manager.getBusinessService(StatusService.class);

		helper = new EnergySynthesisHelper(ctx);

		// The listener is scoped to the group's identifier and registered through the base
		// fragment.
		final StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(BaseIdentifier.parse(group), statusService);
		registerStatusListener(statusListener, statusService);

		StatusHandlerPattern<StatusGroup, StatusPartViewHolder, BaseIdentifier> statusHandler;

		statusHandler = new StatusHandlerPattern<StatusGroup, StatusPartViewHolder, BaseIdentifier>() {
			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {
				// do nothing;
			}

			/**
			 * @param holder
			 * @param status
			 *            new status
			 */
			@Override
			protected void handleStatus(StatusPartViewHolder holder, StatusGroup status) {

				// A null powerState leaves the light icon as it was.
				if (hasLight) {
					if (status.powerState != null) {
						if (status.powerState) {
							holder.statusLight.setImageResource(R.drawable.stateindication_s_on);
						} else {
							holder.statusLight.setImageResource(R.drawable.stateindication_s_off);
						}
					}
				}

				if (hasShutter) {

					// A null currentState leaves both shutter indicators unchanged. Otherwise the
					// group's shutters of all seven shutter types are fetched again before the
					// mode check.
					if (status.currentState != null) {

						shutters = manager.getBusinessService(ItemsService.class).getAllChildrenByType(group, ItemTypeEnum.SHUTTER, ItemTypeEnum.EXTENDED_SHUTTER, ItemTypeEnum.EXTENDED_SHUTTER_BLIND,
								ItemTypeEnum.SHUTTER_BLIND, ItemTypeEnum.MIXED_SHUTTER, ItemTypeEnum.MIXED_SHUTTER_BLIND, ItemTypeEnum.OTHER_SHUTTER);

						if (hasShutterStateMode()) {
							holder.statusShutter.setVisibility(View.VISIBLE);
							holder.statusShutterWithoutState.setVisibility(View.GONE);

							switch (status.currentState) {
							case OPENED:
								holder.statusShutter.setImageResource(R.drawable.stateindication_s_shutteropen);
								break;

							case INTERMEDIATE:
								holder.statusShutter.setImageResource(R.drawable.stateindication_s_shuttermiddle);
								break;

							case CLOSED:
							// UNKNOWN is drawn as closed, the same icon that handleDefaultStatus
							// uses.
							case UNKNOWN:
								holder.statusShutter.setImageResource(R.drawable.stateindication_s_shutterclosed);
								break;

							// Any other enum value throws instead of leaving a stale icon.
							default:
								throw new IllegalStateException("unhandled currentState : " + status.currentState);
							}
						} else {
							holder.statusShutter.setVisibility(View.GONE);
							holder.statusShutterWithoutState.setVisibility(View.VISIBLE);
						}
					}
				}

				// Display energy consumption
				if (hasEnergy) {
					// Each column's texts and button are shown only when the group has devices of
					// that energy; the values are still written when the column is hidden.
					holder.electricColumn.setDisplay(new Measure(status.electricalConsumptionSinceMidnight, UnitEnum.WATT_HOUR), new Measure(status.electricalCostSinceMidnight, UnitEnum.CURRENCY),
							group.hasElectricDevices());
					holder.waterColumn.setDisplay(new Measure(status.waterConsumptionSinceMidnight, UnitEnum.LITER), new Measure(status.waterCostSinceMidnight, UnitEnum.CURRENCY),
							group.hasWaterDevices());
					holder.gasColumn.setDisplay(new Measure(status.gasConsumptionSinceMidnight, UnitEnum.GAS_CUBIC_METER), new Measure(status.gasCostSinceMidnight, UnitEnum.CURRENCY),
							group.hasGasDevices());
				}
			}

			@Override
			protected void handleDefaultStatus(StatusPartViewHolder holder) {
				// Resets every indicator whatever the section flags are. The NaN measures are
				// passed with actions disabled, so all energy texts are hidden and all energy
				// buttons disabled.
				holder.statusLight.setImageResource(R.drawable.stateindication_s_off);
				holder.statusShutter.setImageResource(R.drawable.stateindication_s_shutterclosed);

				holder.statusShutter.setVisibility(View.VISIBLE);
				holder.statusShutterWithoutState.setVisibility(View.GONE);

				// Display energy consumption
				holder.electricColumn.setDisplay(new Measure(Double.NaN, UnitEnum.WATT_HOUR), new Measure(Double.NaN, UnitEnum.CURRENCY), false);
				holder.waterColumn.setDisplay(new Measure(Double.NaN, UnitEnum.LITER), new Measure(Double.NaN, UnitEnum.CURRENCY), false);
				holder.gasColumn.setDisplay(new Measure(Double.NaN, UnitEnum.GAS_CUBIC_METER), new Measure(Double.NaN, UnitEnum.CURRENCY), false);
			}

			// has at least one shutter with stateMode : true
			// if all shutters have stateMode : none : false
			private boolean hasShutterStateMode() {
				// Returns true at the first shutter whose SHUTTER_STATE_MODE metadata maps to no
				// mode or to a mode other than none, and false for an empty list or when all are
				// none. Example: modes [none, missing] gives null on the second shutter, so the
				// result is true. Each entry is cast to Device.
				boolean hasStateMode;
				for (DataObject shutterChecked : shutters) {
					ShutterStateModeEnum shutterStateMode = ShutterStateModeEnum.getByName(((Device) shutterChecked).metadata.get(MetadataEnum.SHUTTER_STATE_MODE.id));
					hasStateMode = (shutterStateMode == null || !shutterStateMode.isNone()) ? true : false;
					if (hasStateMode) {
						return true;
					}
				}
				return false;
			}
		};
		// The handler is bound to the service, the listener, the group identifier, the light
		// status view and the holder, and from then on it calls handleStatus or
		// handleDefaultStatus.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(group), statusPartViewHolder.statusLight, statusPartViewHolder);

		final CommandService commandService = manager.getBusinessService(CommandService.class);
		// Parsed from the same group as the listener identifier, so commands target the group
		// being watched.
		final BaseIdentifier identifier = BaseIdentifier.parse(group);

		// Each button wraps one CommandGroup call on the group identifier. The listeners are set
		// even when a section is hidden.
		lightsOn.setOnClickListener(new BackgroundOnClickListener(new Runnable() {

			@Override
			public void run() {
				CommandGroup.turnOnLights(commandService, identifier);
			}
		}));

		lightsOff.setOnClickListener(new BackgroundOnClickListener(new Runnable() {

			@Override
			public void run() {
				CommandGroup.turnOffLights(commandService, identifier);
			}
		}));

		shutterDown.setOnClickListener(new BackgroundOnClickListener(new Runnable() {

			@Override
			public void run() {
				CommandGroup.closeShutters(commandService, identifier);
			}
		}));

		shutterStop.setOnClickListener(new BackgroundOnClickListener(new Runnable() {

			@Override
			public void run() {
				CommandGroup.stopShutter(commandService, identifier);
			}
		}));

		shutterUp.setOnClickListener(new BackgroundOnClickListener(new Runnable() {

			@Override
			public void run() {
				CommandGroup.openShutter(commandService, identifier);
			}
		}));

		// energy
		if (hasEnergy) {
			// Energy buttons get their icon and click action only here; without energy they stay
			// disabled from initColumnView.
			bindEnergyCommand();
		}
	}

	/**
	 * Each column opens the energy screen through helper for its energy type and this group, so
	 * helper must already exist from onManagerReady.
	 */
	private void bindEnergyCommand() {
		electricColumn.setupButton(R.drawable.b_electricity_small, new Runnable() {

			@Override
			public void run() {
				helper.gotToEnergyActivityWithEnergyType(MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC, group);
			}
		});
		waterColumn.setupButton(R.drawable.b_water_small, new Runnable() {
			@Override
			public void run() {
				helper.gotToEnergyActivityWithEnergyType(MultiEnergySynthesis.EnergyTypeEnum.WATER, group);
			}
		});

		gasColumn.setupButton(R.drawable.b_gas_small, new Runnable() {
			@Override
			public void run() {
				helper.gotToEnergyActivityWithEnergyType(MultiEnergySynthesis.EnergyTypeEnum.GAS, group);
			}
		});

	}

	/**
	 * One energy kind's button with its consumption and cost texts. initColumnView must run before
	 * setupButton or setDisplay, which use the views it finds.
	 */
	private class EnergyColumn {
		public GreyedImageButton energyButton;
		public TextView energyPower;
		public TextView energyPrice;

		public void initColumnView(View _view, int refGreyedButtonView, int refPriceView, int refPowerView) {
			energyButton = (GreyedImageButton) _view.findViewById(refGreyedButtonView);
			energyButton.setEnabled(false);
			energyPrice = (TextView) _view.findViewById(refPriceView);
			energyPower = (TextView) _view.findViewById(refPowerView);

		}

		public void setupButton(int refDrawable, final Runnable runnable) {
			energyButton.setImageResource(refDrawable);
			energyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click runs the runnable directly on the thread that delivers the click.
					runnable.run();

				}
			});

		}

		public void setDisplay(Measure consumption, Measure cost, boolean isActionEnabled) {

			// The price text is the formatted cost, a space, then the currency symbol; the
			// consumption goes through formatUnit instead.
			energyPrice.setText(UnitUtils.formatValue(cost.getValue(), cost.getUnit()) + " " + UnitUtils.getCurrencySymbol());
			energyPower.setText(UnitUtils.formatUnit(consumption.getValue(), consumption.getUnit()));
			// Both texts and the button follow isActionEnabled together, so a column never shows
			// values with a disabled button or the reverse.
			energyPrice.setVisibility(isActionEnabled ? View.VISIBLE : View.GONE);
			energyPower.setVisibility(isActionEnabled ? View.VISIBLE : View.GONE);

			energyButton.setEnabled(isActionEnabled);

		}

	}
}
