/*
 * Popup giving group-wide commands for a group's lights and shutters, plus a daily energy summary.
 * onActivityCreated reads the group and the force-hide flags from the arguments. It then hides the
 * light, shutter and energy sections the group lacks, adjusts the spacers and collects the views.
 * onManagerReady must follow it, because it uses those views: it binds a status handler that
 * redraws the icons and energy figures as group statuses arrive. It also wires the five command
 * buttons to CommandService through BackgroundOnClickListener. Each energy button opens an
 * EnergySynthesisPopupFragment for that energy type and dismisses this popup.
 */
package com.welvera.android.domovea.ui.tablet.devices;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;
import com.welvera.android.domovea.ui.tablet.energy.popup.EnergySynthesisPopupFragment;
import com.welvera.android.domovea.ui.tablet.support.fragment.DomoveaTabletActionBarPopupFragment;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.List;

public class DevicesCommandFragment extends DomoveaTabletActionBarPopupFragment<DevicesCommandController, DevicesActivity> {

	private Group group;
	private StatusPartViewHolder statusPartViewHolder;
	private ImageButton lightsOff;
	private ImageButton lightsOn;
	private ImageButton shutterDown;
	private ImageButton shutterStop;
	private ImageButton shutterUp;
	/**
	 * Reloaded from ItemsService each time a status with a shutter state arrives, and read only by
	 * hasShutterStateMode in the same handler.
	 */
	private List<DataObject> shutters;

	/**
	 * Set in onActivityCreated from the group's capabilities and the force-hide arguments, then
	 * read by the status handler to decide which sections to update.
	 */
	private boolean hasLight;
	private boolean hasShutter;
	private boolean hasEnergy;

	private EnergyColumn electricColumn;
	private EnergyColumn waterColumn;
	private EnergyColumn gasColumn;

	public static DevicesCommandFragment newInstance(Group _group) {
		return newInstance(_group, false, false, false);
	}

	/**
	 * A force-hide flag hides a section even when the group has that kind of device; the
	 * one-argument overload passes false for all three.
	 */
	public static DevicesCommandFragment newInstance(Group _group, boolean forceHideLightCommand, boolean forceHideShutterCommand, boolean forceHideEnergyCommand) {
		DevicesCommandFragment frag = new DevicesCommandFragment();
		Bundle args = new Bundle();
		args.putParcelable("Group", _group);
		args.putBoolean("ForceHideLightCommand", forceHideLightCommand);
		args.putBoolean("ForceHideShutterCommand", forceHideShutterCommand);
		args.putBoolean("ForceHideEnergyCommand", forceHideEnergyCommand);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Removes this fragment in its own transaction and then re-enables the action bar. It is
		// attached to the remaining area and the cancel button, each only if the layout contains
		// it.
		View.OnClickListener closeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.remove(DevicesCommandFragment.this);
				transaction.commit();

				((DomoveaSmartphoneActionBarActivity) getActivity()).enableActionBar();
			}
		};

		View remaining_part = this.getView().findViewById(R.id.remaining_part);
		if (remaining_part != null) {
			remaining_part.setOnClickListener(closeListener);
		}

		Button cancel = (Button) this.getView().findViewById(R.id.cancel_button);
		if (cancel != null) {
			cancel.setOnClickListener(closeListener);
		}

		// Reads the arguments here rather than in onCreate, so the fragment must be created by
		// newInstance; a missing boolean reads as false.
		group = getArguments().getParcelable("Group");
		boolean forceHideLightCommand = getArguments().getBoolean("ForceHideLightCommand");
		boolean forceHideShutterCommand = getArguments().getBoolean("ForceHideShutterCommand");
		boolean forceHideEnergyCommand = getArguments().getBoolean("ForceHideEnergyCommand");

		// Example: a group with lights and shutters but forceHideShutterCommand true gives
		// hasLight true and hasShutter false, so only the shutter part is hidden.
		this.hasLight = (group != null) && (group.hasLight()) && (!forceHideLightCommand);
		this.hasShutter = (group != null) && (group.hasShutter()) && (!forceHideShutterCommand);
		this.hasEnergy = (group != null) && (group.hasEnergy()) && (!forceHideEnergyCommand);

		if (!hasLight) {
			this.getView().findViewById(R.id.light_part).setVisibility(View.GONE);
		}

		if (!hasShutter) {
			this.getView().findViewById(R.id.shutter_part).setVisibility(View.GONE);
		}

		if (!hasEnergy) {
			this.getView().findViewById(R.id.energyLayout).setVisibility(View.GONE);
		}

		// central_spacer separates light from shutter and shows only when both are present.
		// central_spacer_2 separates energy from the command sections and needs energy plus at
		// least one of them.
		View centralSpacer = this.getView().findViewById(R.id.central_spacer);
		if (centralSpacer != null) {
			centralSpacer.setVisibility((hasLight && hasShutter) ? View.VISIBLE : View.GONE);
		}

		centralSpacer = this.getView().findViewById(R.id.central_spacer_2);
		if (centralSpacer != null) {
			centralSpacer.setVisibility((hasEnergy && (hasShutter || hasLight)) ? View.VISIBLE : View.GONE);
		}

		centralSpacer = this.getView().findViewById(R.id.energy_right_spacer1);
		View centralSpacer2 = this.getView().findViewById(R.id.energy_right_spacer2);

		// With energy as the only section, both right-hand energy spacers are hidden.
		if (!hasLight && !hasShutter && hasEnergy) {
			centralSpacer.setVisibility(View.GONE);
			centralSpacer2.setVisibility(View.GONE);
		}

		// The holder collects every view the status handler redraws. The energy columns are the
		// same objects as the fields, so setupButton and setDisplay act on the same views.
		statusPartViewHolder = new StatusPartViewHolder();

		statusPartViewHolder.statusLight = (ImageView) this.getView().findViewById(R.id.light_status);
		statusPartViewHolder.statusShutter = (ImageView) this.getView().findViewById(R.id.shutter_status);
		statusPartViewHolder.statusShutterWithoutState = (ImageView) this.getView().findViewById(R.id.shutter_status_without_state);

		this.electricColumn = new EnergyColumn();
		// initColumnView disables the energy button until a status enables it through setDisplay.
		this.electricColumn.initColumnView(this.getView(), R.id.energy_button_1, R.id.price_1, R.id.power_1);
		statusPartViewHolder.electricColumn = this.electricColumn;

		this.waterColumn = new EnergyColumn();
		this.waterColumn.initColumnView(this.getView(), R.id.energy_button_2, R.id.price_2, R.id.power_2);
		statusPartViewHolder.waterColumn = this.waterColumn;

		this.gasColumn = new EnergyColumn();
		this.gasColumn.initColumnView(this.getView(), R.id.energy_button_3, R.id.price_3, R.id.power_3);
		statusPartViewHolder.gasColumn = this.gasColumn;

		lightsOff = (ImageButton) this.getView().findViewById(R.id.button_1);
		lightsOn = (ImageButton) this.getView().findViewById(R.id.button_2);
		shutterDown = (ImageButton) this.getView().findViewById(R.id.button_4);
		shutterStop = (ImageButton) this.getView().findViewById(R.id.button_5);
		shutterUp = (ImageButton) this.getView().findViewById(R.id.button_6);
	}

	@Override
	protected void onManagerReady() {
		// Registers a status listener scoped to the group's identifier before the handler is bound
		// to that same listener and identifier.
		StatusService statusService = manager.getBusinessService(StatusService.class);
		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(BaseIdentifier.parse(group), statusService);
		registerStatusListener(statusListener, statusService);

		StatusHandlerPattern<StatusGroup, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGroup, DevicesCommandFragment.StatusPartViewHolder, BaseIdentifier>() {
			@Override
			protected void handleStatus(StatusPartViewHolder holder, StatusGroup status) {
				// A null powerState leaves the light icon as it was, and the icon also stays
				// untouched when the light section is hidden.
				if (hasLight && status.powerState != null) {
					if (status.powerState) {
						holder.statusLight.setImageResource(R.drawable.stateindication_s_on);
					} else {
						holder.statusLight.setImageResource(R.drawable.stateindication_s_off);
					}
				}

				if (hasShutter && status.currentState != null) {
					// Collects the group's children of the seven shutter item types, giving
					// hasShutterStateMode a fresh list for this status.
					shutters = manager.getBusinessService(ItemsService.class).getAllChildrenByType(group, ItemTypeEnum.SHUTTER, ItemTypeEnum.EXTENDED_SHUTTER,
							ItemTypeEnum.EXTENDED_SHUTTER_BLIND, ItemTypeEnum.SHUTTER_BLIND, ItemTypeEnum.MIXED_SHUTTER, ItemTypeEnum.MIXED_SHUTTER_BLIND,
							ItemTypeEnum.OTHER_SHUTTER);
					// If at least one shutter has a state mode, the stateful icon shows the state,
					// with UNKNOWN drawn as closed. Otherwise the icon without state replaces it.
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
						case UNKNOWN:
							holder.statusShutter.setImageResource(R.drawable.stateindication_s_shutterclosed);
							break;
						default:
							// Any currentState other than the four listed above throws rather than
							// leaving the icon stale.
							throw new IllegalStateException("unhandled currentState : " + status.currentState);
						}

					} else {
						holder.statusShutter.setVisibility(View.GONE);
						holder.statusShutterWithoutState.setVisibility(View.VISIBLE);

					}
				}

				// Each column shows the consumption and cost since midnight, and its button is
				// enabled only when the group has devices of that energy type with measures.
				if (hasEnergy) {
					holder.electricColumn.setDisplay(new Measure(status.electricalConsumptionSinceMidnight, UnitEnum.WATT_HOUR),
							new Measure(status.electricalCostSinceMidnight, UnitEnum.CURRENCY), group.hasElectricDevicesWithMeasure());
					holder.waterColumn.setDisplay(new Measure(status.waterConsumptionSinceMidnight, UnitEnum.LITER),
							new Measure(status.waterCostSinceMidnight, UnitEnum.CURRENCY), group.hasWaterDevicesWithMeasure());
					holder.gasColumn.setDisplay(new Measure(status.gasConsumptionSinceMidnight, UnitEnum.GAS_CUBIC_METER),
							new Measure(status.gasCostSinceMidnight, UnitEnum.CURRENCY), group.hasGasDevicesWithMeasure());
				}
			}

			// True as soon as one shutter has a state mode other than none (a missing value counts as having one).
			private boolean hasShutterStateMode() {
				// Each shutter child is cast to Device to read the SHUTTER_STATE_MODE metadata; an
				// empty list returns false, which selects the icon without state.
				for (DataObject shutterChecked : shutters) {
					ShutterStateModeEnum shutterStateMode = ShutterStateModeEnum.getByName(((Device) shutterChecked).metadata.get(MetadataEnum.SHUTTER_STATE_MODE.id));
					if (shutterStateMode == null
							|| !shutterStateMode.isNone()) {
						return true;
					}
				}
				return false;
			}

			@Override
			protected void handleDefaultStatus(StatusPartViewHolder holder) {
				// Used when no status is available: the light shows off and the shutter shows
				// closed. The energy figures are NaN with every energy button disabled.
				holder.statusLight.setImageResource(R.drawable.stateindication_s_off);
				holder.statusShutter.setImageResource(R.drawable.stateindication_s_shutterclosed);
				holder.statusShutter.setVisibility(View.VISIBLE);
				holder.statusShutterWithoutState.setVisibility(View.GONE);
				if (hasEnergy) {
					holder.electricColumn.setDisplay(new Measure(Double.NaN, UnitEnum.WATT_HOUR), new Measure(Double.NaN, UnitEnum.CURRENCY), false);
					holder.waterColumn.setDisplay(new Measure(Double.NaN, UnitEnum.LITER), new Measure(Double.NaN, UnitEnum.CURRENCY), false);
					holder.gasColumn.setDisplay(new Measure(Double.NaN, UnitEnum.GAS_CUBIC_METER), new Measure(Double.NaN, UnitEnum.CURRENCY), false);
				}
			}

			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {
				// Nothing to do.
			}
		};
		// The group identifier is parsed again here; it must match the one given to the listener
		// so that the handler receives this group's statuses.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(group), statusPartViewHolder.statusLight, statusPartViewHolder);

		final CommandService commandService = manager.getBusinessService(CommandService.class);

		// Parsed once and captured by all five command Runnables.
		final BaseIdentifier identifier = BaseIdentifier.parse(group);

		// Each button wraps its CommandService call in a BackgroundOnClickListener instead of
		// calling it directly in onClick.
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

		bindEnergyCommand();
	}

	private void bindEnergyCommand() {
		// Each Runnable opens the synthesis popup for the group and its energy type under the same
		// tag, then dismisses this popup.
		electricColumn.setupButton(new Runnable() {
			@Override
			public void run() {
				EnergySynthesisPopupFragment fragment = EnergySynthesisPopupFragment.newInstance(group, MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC);
				fragment.show(getActivity().getSupportFragmentManager(), "showNotification");
				dismiss();
			}
		});
		waterColumn.setupButton(new Runnable() {
			@Override
			public void run() {
				EnergySynthesisPopupFragment fragment = EnergySynthesisPopupFragment.newInstance(group, MultiEnergySynthesis.EnergyTypeEnum.WATER);
				fragment.show(getActivity().getSupportFragmentManager(), "showNotification");
				dismiss();
			}
		});
		gasColumn.setupButton(new Runnable() {
			@Override
			public void run() {
				EnergySynthesisPopupFragment fragment = EnergySynthesisPopupFragment.newInstance(group, MultiEnergySynthesis.EnergyTypeEnum.GAS);
				fragment.show(getActivity().getSupportFragmentManager(), "showNotification");
				dismiss();
			}
		});
	}

	@Override
	public View prepareContent(LayoutInflater inflater, ViewStub contentStub) {
		contentStub.setLayoutResource(R.layout.common_devices_command_fragment);

		return contentStub.inflate();
	}

	@Override
	public void initController(DevicesActivity act) {
		this.controller = act.getCommandController();
	}

	/**
	 * Static and package-visible, so it can serve as the holder type argument of
	 * StatusHandlerPattern.
	 */
	static class StatusPartViewHolder {
		public ImageView statusLight;
		public ImageView statusShutter;
		public ImageView statusShutterWithoutState;
		public EnergyColumn electricColumn;
		public EnergyColumn waterColumn;
		public EnergyColumn gasColumn;

	}

	/**
	 * Groups one energy type's button with its price and consumption texts. initColumnView must
	 * run first, because setupButton and setDisplay use the views it finds.
	 */
	private class EnergyColumn {
		public GreyedImageButton energyButton;
		public TextView energyPrice;
		public TextView energyPower;

		public EnergyColumn() {
		}

		public void initColumnView(View _view, int refGreyedButtonView, int refPriceView, int refPowerView) {
			this.energyButton = (GreyedImageButton) _view.findViewById(refGreyedButtonView);
			this.energyButton.setEnabled(false);
			this.energyPrice = (TextView) _view.findViewById(refPriceView);
			this.energyPower = (TextView) _view.findViewById(refPowerView);
		}

		public void setupButton(final Runnable runnable) {
			this.energyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runnable.run();
				}
			});
		}

		/**
		 * Besides setting the texts, this makes both texts visible and enables the button only
		 * when isActionEnabled is true. The currency symbol is appended after the formatted cost.
		 */
		public void setDisplay(Measure consumption, Measure cost, boolean isActionEnabled) {
			this.energyButton.setEnabled(isActionEnabled);
			energyPrice.setText(UnitUtils.formatUnit(cost.getValue(), cost.getUnit()) + UnitUtils.getCurrencySymbol());
			energyPower.setText(UnitUtils.formatUnit(consumption.getValue(), consumption.getUnit()));
			energyPrice.setVisibility(View.VISIBLE);
			energyPower.setVisibility(View.VISIBLE);
		}

		@SuppressWarnings("unused")
		private boolean isConsumptionValid(Measure consumptionMeasure) {
			return ((!consumptionMeasure.getValue().isNaN()) && (!consumptionMeasure.getValue().isInfinite()) && (consumptionMeasure.getValue() != null));
		}

		@SuppressWarnings("unused")
		private boolean isCostValid(Measure costMeasure) {
			return ((!costMeasure.getValue().isNaN()) || (!costMeasure.getValue().isInfinite()) || (costMeasure.getValue() != null));
		}
	}
}
