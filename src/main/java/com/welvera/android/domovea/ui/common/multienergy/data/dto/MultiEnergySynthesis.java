package com.welvera.android.domovea.ui.common.multienergy.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.bo.AggregateMeasureEnergy;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.GatheringEnergy;
import com.welvera.android.domovea.bo.GatheringType;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.energy.EnergyService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.measure.Period;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Multi-energy synthesis of a group for a period: per energy, the syntheses of the usage gatherings
 * and of the installer's gatherings (regroupements), each with its total and the group's global
 * consumption and cost, compared with the previous period.
 */
public class MultiEnergySynthesis {

	/**
	 * The energies of the synthesis. localEnergyTypeId is also the index of the energy's button in
	 * the energy screens (electric, water, gas).
	 */
	public enum EnergyTypeEnum implements Parcelable {
		ELECTRIC(0), WATER(1), GAS(2);

		public final int localEnergyTypeId;

		EnergyTypeEnum(int localEnergyTypeId) {
			this.localEnergyTypeId = localEnergyTypeId;
		}

		/** Unit the consumptions of this energy are given in. */
		public UnitEnum getConsumptionUnit() {
			switch (this) {
			case WATER:
				return UnitEnum.LITER;
			case GAS:
				return UnitEnum.GAS_CUBIC_METER;
			default:
				return UnitEnum.WATT_HOUR;
			}
		}

		/** History family of the consumption of this energy. */
		public MeasureHistoryType getMeasureHistoryType() {
			switch (this) {
			case WATER:
				return MeasureHistoryType.WATER;
			case GAS:
				return MeasureHistoryType.GAS;
			default:
				return MeasureHistoryType.ELECTRICAL_CONSUMPTION;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(ordinal());
		}

		public static final Creator<EnergyTypeEnum> CREATOR = new Creator<EnergyTypeEnum>() {
			@Override
			public EnergyTypeEnum createFromParcel(Parcel source) {
				return values()[source.readInt()];
			}

			@Override
			public EnergyTypeEnum[] newArray(int size) {
				return new EnergyTypeEnum[size];
			}
		};
	}

	/** The gathering kind getGatheringEnergySynthesisByEnergyType answers for. */
	private final GatheringEnergyTypeEnum type;

	/** Usage syntheses of the energies the group has; an energy without meters has no entry. */
	private final HashMap<EnergyTypeEnum, GatheringEnergySynthesis> usages = new LinkedHashMap<EnergyTypeEnum, GatheringEnergySynthesis>();

	/** Regroupement syntheses of the energies the group has. */
	private final HashMap<EnergyTypeEnum, GatheringEnergySynthesis> regroups = new LinkedHashMap<EnergyTypeEnum, GatheringEnergySynthesis>();

	private MultiEnergySynthesis(GatheringEnergyTypeEnum type) {
		this.type = type;
	}

	/**
	 * A synthesis with no data yet, whose getGatheringEnergySynthesisByEnergyType answers with
	 * gatherings of the given kind.
	 */
	public static MultiEnergySynthesis getEmptyInstance(GatheringEnergyTypeEnum type) {
		return new MultiEnergySynthesis(type);
	}

	/**
	 * The synthesis of the energy for this instance's gathering kind; when the energy has none, an
	 * empty one (no data, no total, a global without values in the energy's unit), never null.
	 */
	public GatheringEnergySynthesis getGatheringEnergySynthesisByEnergyType(EnergyTypeEnum energyType) {
		HashMap<EnergyTypeEnum, GatheringEnergySynthesis> map = type == GatheringEnergyTypeEnum.USAGES ? usages : regroups;
		GatheringEnergySynthesis result = map.get(energyType);
		if (result == null) {
			result = new GatheringEnergySynthesis(type);
			UnitEnum unit = energyType.getConsumptionUnit();
			result.addEnergySynthesisToGlobal(new EnergySynthesis("", Double.NaN, new Measure(Double.NaN, unit),
					new Measure(Double.NaN, unit)), unit);
		}
		return result;
	}

	public HashMap<EnergyTypeEnum, GatheringEnergySynthesis> getUsageEnergyTypeEnumGatheringEnergySynthesisHashMap() {
		return usages;
	}

	public HashMap<EnergyTypeEnum, GatheringEnergySynthesis> getRegroupEnergyTypeEnumGatheringEnergySynthesisHashMap() {
		return regroups;
	}

	/**
	 * Loads the synthesis of the group's energy meters for the period: for each energy the group
	 * has meters of, the consumption and cost of each gathering (its devices that are in the
	 * group), their total, and the global consumption and cost of the group (its main meters, or
	 * all its meters when it has no main meter). The previous consumption is that of the previous
	 * period (the day, week, month ... before), over the same elapsed time when the period is not
	 * over. Production meters do not count.
	 *
	 * @throws EnergyLoadingCancelledException when the canceller says so
	 */
	public void loadEnergySynthesisData(Group group, Period period, EnergyService energyService, ItemsService itemsService,
			HistoryService historyService, ServerTimeService serverTimeService, EnergyLoadingCanceller canceller)
			throws NotConnectedException {
		usages.clear();
		regroups.clear();

		// period bounds: from its first day to its end, or to now when it is not over
		Calendar now = serverTimeService.getCurrentServerTime();
		Calendar start = period.getFromDay();
		Calendar end = period.getToDay();
		end.add(Calendar.MILLISECOND, 1);
		if (end.after(now)) {
			end = (Calendar) now.clone();
		}
		// the previous period is the one just before (the day, 7 or 30 days, week, month or year
		// before); for a period not over, only its same elapsed time counts
		long elapsed = Math.max(end.getTimeInMillis() - start.getTimeInMillis(), 0);
		Calendar previousStart = (Calendar) start.clone();
		switch (period.selectedMode) {
		case MEASURE_ZOOM_MODE_7DAYS:
		case MEASURE_ZOOM_MODE_WEEK:
			previousStart.add(Calendar.DAY_OF_MONTH, -7);
			break;
		case MEASURE_ZOOM_MODE_30DAYS:
			previousStart.add(Calendar.DAY_OF_MONTH, -30);
			break;
		case MEASURE_ZOOM_MODE_MONTH:
			previousStart.add(Calendar.MONTH, -1);
			break;
		case MEASURE_ZOOM_MODE_YEAR:
			previousStart.add(Calendar.YEAR, -1);
			break;
		default:
			previousStart.add(Calendar.DAY_OF_MONTH, -1);
			break;
		}
		Calendar previousEnd = (Calendar) start.clone();
		if (end.before(period.getToDay())) {
			previousEnd = (Calendar) previousStart.clone();
			previousEnd.setTimeInMillis(previousStart.getTimeInMillis() + elapsed);
		}

		// the group's meters by energy
		Map<EnergyTypeEnum, List<Device>> devicesByEnergy = new HashMap<EnergyTypeEnum, List<Device>>();
		Map<String, Device> groupDevices = new HashMap<String, Device>();
		List<Device> energyDevices = itemsService.getEnergyDeviceListForGroup(group);
		if (energyDevices != null) {
			for (Device device : energyDevices) {
				EnergyTypeEnum energyType = getEnergyType(device);
				if (energyType == null || device.objectType == ItemTypeEnum.PRODUCTION_ELECTRIC_METER.id) {
					continue;
				}
				List<Device> list = devicesByEnergy.get(energyType);
				if (list == null) {
					list = new ArrayList<Device>();
					devicesByEnergy.put(energyType, list);
				}
				list.add(device);
				groupDevices.put(device.objectId, device);
			}
		}
		if (devicesByEnergy.isEmpty()) {
			return;
		}

		checkCancelled(canceller);
		HashMap<GatheringType, HashMap<EnergyTypeEnum, List<GatheringEnergy>>> gatherings = energyService.getHistoryRegroupForEnergies();

		for (EnergyTypeEnum energyType : EnergyTypeEnum.values()) {
			List<Device> devices = devicesByEnergy.get(energyType);
			if (devices == null || devices.isEmpty()) {
				continue;
			}
			// global: the main meters of the group, or all its meters
			List<Device> globalDevices = new ArrayList<Device>();
			for (Device device : devices) {
				if (isMainMeter(device)) {
					globalDevices.add(device);
				}
			}
			if (globalDevices.isEmpty()) {
				globalDevices.addAll(devices);
			}
			EnergySynthesis global = computeSynthesis(group.objectName != null ? group.objectName : "", energyType, globalDevices, historyService, start, end,
					previousStart, previousEnd, canceller);

			usages.put(energyType, buildGathering(GatheringEnergyTypeEnum.USAGES,
					getGatherings(gatherings, GatheringType.USAGE, energyType), energyType, global, groupDevices, itemsService,
					historyService, start, end, previousStart, previousEnd, canceller));
			regroups.put(energyType, buildGathering(GatheringEnergyTypeEnum.REGOUP,
					getGatherings(gatherings, GatheringType.REGROUP, energyType), energyType, global, groupDevices, itemsService,
					historyService, start, end, previousStart, previousEnd, canceller));
		}
	}

	private GatheringEnergySynthesis buildGathering(GatheringEnergyTypeEnum gatheringType, List<GatheringEnergy> gatheringList,
			EnergyTypeEnum energyType, EnergySynthesis global, Map<String, Device> groupDevices, ItemsService itemsService,
			HistoryService historyService, Calendar start, Calendar end, Calendar previousStart, Calendar previousEnd,
			EnergyLoadingCanceller canceller) throws NotConnectedException {
		GatheringEnergySynthesis result = new GatheringEnergySynthesis(gatheringType);
		UnitEnum unit = energyType.getConsumptionUnit();
		for (GatheringEnergy gathering : gatheringList) {
			List<Device> devices = new ArrayList<Device>();
			if (gathering.deviceUrns != null) {
				for (String urn : gathering.deviceUrns) {
					Device device = groupDevices.get(urn);
					if (device != null) {
						devices.add(device);
					}
				}
			}
			if (devices.isEmpty()) {
				continue;
			}
			EnergySynthesis synthesis = computeSynthesis(gathering.name != null ? gathering.name : "", energyType, devices,
					historyService, start, end, previousStart, previousEnd, canceller);
			int before = result.getData() == null ? 0 : result.getData().size();
			result.addEnergySynthesis(synthesis);
			if (result.getData() != null && result.getData().size() > before) {
				result.addEnergySynthesisToTotal(synthesis, unit);
			}
		}
		if (global != null) {
			result.addEnergySynthesisToGlobal(global, unit);
		}
		if (gatheringType == GatheringEnergyTypeEnum.USAGES) {
			result.orderDatasByPrice();
		} else {
			result.orderDatasByDescription();
		}
		return result;
	}

	/**
	 * Consumption and cost of the devices over the period, with their consumption over the
	 * previous period. The cost sums the costs the server gave the hours of the period (each at
	 * the tariff cost in force that day); it is NaN when no cost is known.
	 */
	private EnergySynthesis computeSynthesis(String description, EnergyTypeEnum energyType, List<Device> devices,
			HistoryService historyService, Calendar start, Calendar end, Calendar previousStart, Calendar previousEnd,
			EnergyLoadingCanceller canceller) throws NotConnectedException {
		MeasureHistoryType historyType = energyType.getMeasureHistoryType();
		UnitEnum unit = energyType.getConsumptionUnit();
		List<String> urns = new ArrayList<String>(devices.size());
		for (Device device : devices) {
			urns.add(device.objectId);
		}
		checkCancelled(canceller);
		AggregateMeasureEnergy energy = historyService.getEnergyHistoryForDates(historyType, unit, urns, start, end, null);
		Double consumption = energy.consumption;
		checkCancelled(canceller);
		Double previous = historyService.getEnergyHistoryForDates(historyType, unit, urns, previousStart, previousEnd, null).consumption;

		Double cost = consumption != null ? energy.cost : null;
		return new EnergySynthesis(description, cost != null ? cost : Double.NaN,
				new Measure(consumption != null ? consumption : Double.NaN, unit),
				new Measure(previous != null ? previous : Double.NaN, unit));
	}

	private static List<GatheringEnergy> getGatherings(HashMap<GatheringType, HashMap<EnergyTypeEnum, List<GatheringEnergy>>> all,
			GatheringType gatheringType, EnergyTypeEnum energyType) {
		if (all != null) {
			HashMap<EnergyTypeEnum, List<GatheringEnergy>> byEnergy = all.get(gatheringType);
			if (byEnergy != null && byEnergy.get(energyType) != null) {
				return byEnergy.get(energyType);
			}
		}
		return Collections.emptyList();
	}

	private static boolean isMainMeter(Device device) {
		return device.objectType == ItemTypeEnum.ELECTRIC_METER.id || device.objectType == ItemTypeEnum.WATER_METER.id
				|| device.objectType == ItemTypeEnum.GAS_METER.id;
	}

	private static EnergyTypeEnum getEnergyType(Device device) {
		com.welvera.android.domovea.ui.common.multienergy.utils.EnergyTypeEnum type =
				com.welvera.android.domovea.ui.common.multienergy.utils.EnergyTypeEnum.getEnergyType(device);
		return type == null ? null : EnergyTypeEnum.valueOf(type.name());
	}

	private static void checkCancelled(EnergyLoadingCanceller canceller) {
		if (canceller != null && canceller.isLoadingCancelled()) {
			throw new EnergyLoadingCancelledException();
		}
	}
}
