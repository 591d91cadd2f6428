/*
 * Collects the EnergySynthesis entries of one group, whose GatheringEnergyTypeEnum sets the list's
 * starting capacity, together with a running total and a global synthesis. Entries enter the list
 * through addEnergySynthesis, which drops those with no usable value. The total and global values
 * are built separately by addEnergySynthesisToTotal and addEnergySynthesisToGlobal: the first call
 * copies the entry, and each later call replaces the stored synthesis with a new one holding the
 * three summed values. The list can then be sorted in place by description or by cost. Parcel
 * support writes the type, the list, the total and the global value, and reads them back in that
 * order.
 */
package com.welvera.android.domovea.ui.common.multienergy.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.utils.NumericUtils;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Represents a synthesis describing the overall consumption / cost of a group of aggregate energies.<br/>
 * It provides:
 * <ul>
 * <li>the list of energy syntheses of the group</li>
 * <li>total consumption / cost on current period and on previous period</li>
 * <li>consumption / cost of the global element</li>
 * </ul>
 * Total and global values are sums computed with {@link NumericUtils#sumDoubleLikeSQL}.
 * <br />
 *
 */
public class GatheringEnergySynthesis implements Parcelable {

	private GatheringEnergyTypeEnum type;
	
	/**
	 * Null until the first addEnergySynthesis call, so getData can return null; instances rebuilt
	 * from a Parcel always have a list.
	 */
	private List<EnergySynthesis> data;
	
	/**
	 * Null until the first addEnergySynthesisToTotal call; global likewise waits for
	 * addEnergySynthesisToGlobal.
	 */
	private EnergySynthesis total;

	private EnergySynthesis global;

	public GatheringEnergySynthesis(final GatheringEnergyTypeEnum type) {
		this.type = type;
	}
	
	// ============== DATA ================ //	

	public void addEnergySynthesis(final EnergySynthesis energySynthesis) {
		if (data == null) {
			// The type's maximum (30 for REGOUP, 5 for USAGES) is only an initial capacity; later
			// adds can grow the list past it.
			data = new ArrayList<EnergySynthesis>(type.getMaxElement());
		}
		// Keeps a non-null entry when at least one of consumption, cost or trend is non-null and
		// not NaN: a NaN consumption with a cost of 12.5 is still added. The consumption measure
		// must be non-null, and so must the previous one, because getTrend reads it.
		if (energySynthesis != null && ((energySynthesis.getConsumption().getValue() != null && !energySynthesis.getConsumption().getValue().isNaN())
				|| (energySynthesis.getCost() != null && !energySynthesis.getCost().isNaN())
				|| (energySynthesis.getTrend().getValue() != null && !energySynthesis.getTrend().getValue().isNaN()))) {
			data.add(energySynthesis);
		}

	}

	public EnergySynthesis getGlobal() {
		return global;
	}

	public EnergySynthesis getTotal() {
		return total;
	}

	public List<EnergySynthesis> getData() {
		return data;
	}
	
	public GatheringEnergyTypeEnum getType() {
		return type;
	}

    // ============== DATA COMPUTING UTILS ================ //
    public void setGlobal(EnergySynthesis global) {
        this.global = global;
    }

    public void setTotal(EnergySynthesis total) {
        this.total = total;
    }

    // ============== PARCELABLE ================ //

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The enum is written as a Serializable, so the Parcel constructor casts it back after
		// readSerializable.
		dest.writeSerializable(type);
		dest.writeList(data);
		dest.writeParcelable(total, 1);
		dest.writeParcelable(global, 2);
	}
	
	public static final Creator<GatheringEnergySynthesis> CREATOR = new Creator<GatheringEnergySynthesis>() {
		@Override
		public GatheringEnergySynthesis createFromParcel(Parcel source) {
			return new GatheringEnergySynthesis(source);
		}
		@Override
		public GatheringEnergySynthesis[] newArray(int size) {
			return new GatheringEnergySynthesis[size];
		}
	};

	private GatheringEnergySynthesis(final Parcel in) {
		// The list is created first because readList fills an existing list rather than returning
		// one.
		data = new ArrayList<EnergySynthesis>();
		type = (GatheringEnergyTypeEnum) in.readSerializable();
		in.readList(data, EnergySynthesis.class.getClassLoader());
		total = in.<EnergySynthesis>readParcelable(EnergySynthesis.class.getClassLoader());
		global = in.<EnergySynthesis>readParcelable(EnergySynthesis.class
				.getClassLoader());
	}

    public void addEnergySynthesisToTotal(final EnergySynthesis energySynthesis, final UnitEnum unit) {

        // Every total gets this fixed description, whatever the added entries were called.
        String description = "total" + "gathering" + "Synthesis";

        if (getTotal() == null) {
            // First entry: its values are copied, but both measures are rebuilt in the given unit,
            // so the entry's own unit is not kept.
            setTotal(new EnergySynthesis(description, energySynthesis.getCost(), new Measure(energySynthesis.getConsumption().getValue(), unit), new Measure(energySynthesis.getPreviousConsumption().getValue(), unit)));
        } else {
            // Later entries: the stored total is replaced by a new synthesis holding the sums; the
            // unit passed in this call becomes the total's unit.
            setTotal(addEnergySynthesis(getTotal(), energySynthesis, unit, description));
        }
    }

    public void addEnergySynthesisToGlobal(final EnergySynthesis energySynthesis, final UnitEnum unitEnum) {

        String description = "global" + "gathering" + "Synthesis";

        if (getGlobal() == null) {
            setGlobal(new EnergySynthesis(description, energySynthesis.getCost(), new Measure(energySynthesis.getConsumption().getValue(), unitEnum), new Measure(energySynthesis.getPreviousConsumption().getValue(), unitEnum)));
        } else {
            setGlobal(addEnergySynthesis(getGlobal(), energySynthesis, unitEnum, description));
        }
    }

    private EnergySynthesis addEnergySynthesis(final EnergySynthesis first, final EnergySynthesis second, final UnitEnum unit, final String description) {
        // Cost, consumption and previous consumption are each summed on their own through
        // sumDoubleLikeSQL; the result is a new object and both inputs are left as they were.
        final Double cost = NumericUtils.sumDoubleLikeSQL(first.getCost(), second.getCost());
        final Double consumption = NumericUtils.sumDoubleLikeSQL(first.getConsumption().getValue(), second.getConsumption().getValue());
        final Double previousConsumption = NumericUtils.sumDoubleLikeSQL(first.getPreviousConsumption().getValue(), second.getPreviousConsumption().getValue());

        return new EnergySynthesis(description, cost, new Measure(consumption, unit), new Measure(previousConsumption, unit));
    }


    /**
     * Orders internal elements alphabetically
     */
    public void orderDatasByDescription() {
        if (data != null && data.size() > 0) {
            // Sorts in place using String.compareTo, which is case-sensitive, so "Z" comes before
            // "a"; every description must be non-null.
            Collections.sort(data, new Comparator<EnergySynthesis>() {
                public int compare(EnergySynthesis lhs, EnergySynthesis rhs) {
                    return lhs.getDescription().compareTo(rhs.getDescription());
                }
            });
        }
    }

    /**
     * Order internal elements by descending prices (then by descending consumption for equal prices)
     */
    public void orderDatasByPrice() {
        if (data != null && data.size() > 0) {
            Collections.sort(data, new Comparator<EnergySynthesis>() {
                public int compare(EnergySynthesis lhs, EnergySynthesis rhs) {
                    // Comparing rhs against lhs gives descending order: costs 5.0 and 8.0 sort as
                    // 8.0 then 5.0. Double.compareTo ranks NaN above every number, so NaN costs
                    // come first. Costs and consumption values must be non-null.
                    int result = rhs.getCost().compareTo(lhs.getCost());
                    if (result == 0) {
                        // Equal costs fall back to consumption, also descending.
                        result = rhs.getConsumption().getValue().compareTo(lhs.getConsumption().getValue());
                    }
                    return result;
                }
            });
        }
    }

}
