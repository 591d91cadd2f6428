/*
 * Holds one element's description, cost, and current and previous consumption measures, all fixed
 * at construction. getTrend derives the percentage change of the current consumption against the
 * previous one, and isNaN tells whether the element has neither a usable consumption nor a usable
 * cost. Instances travel through a Parcel: writeToParcel and the private Parcel constructor handle
 * the four fields in the same order, so both must change together.
 */
package com.welvera.android.domovea.ui.common.multienergy.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.utils.NumericUtils;
import com.welvera.android.domovea.utils.UnitEnum;

/**
 * Represents a energy synthesis (consumption for metric label, cost and and comparison between current
 * consumption and previous period.)
 *
 */
public class EnergySynthesis implements Parcelable {

    /** description of the element represented */
    private final String description;

    /** cost of the energy */
    private final Double cost;

    /** current consumption */
    private final Measure consumption;

    /** previous consumption */
    private final Measure previousConsumption;

    /**
     * Consumption and previousConsumption must be non-null Measures, since getTrend and isNaN call
     * getValue on them without checks.
     */
    public EnergySynthesis(final String description, final Double cost, final Measure consumption, final Measure previousConsumption) {
        this.description = description;
        this.cost = cost;
        this.consumption = consumption;
        this.previousConsumption = previousConsumption;
    }

    public Double getCost() {
        return cost;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the trend percentage between current consumption and previous period.
     *
     * @return a percentage measure, NaN if one of the consumptions is not valid
     */
    public Measure getTrend() {
        final Measure trend;

        // Both values must pass isValueValid; if either fails, the trend is a NaN percentage
        // instead.
        if (NumericUtils.isValueValid(consumption.getValue()) && NumericUtils.isValueValid(previousConsumption.getValue())) {
            // Change relative to the previous value, times 100: current 120 and previous 100 give
            // (120 - 100) * 100 / 100 = 20, while current 80 gives -20.
            double trendValue = ((consumption.getValue() - previousConsumption.getValue()) * 100 / previousConsumption.getValue());
            trend = new Measure(trendValue, UnitEnum.PERCENTAGE);
        } else {
            trend = new Measure(Double.NaN, UnitEnum.PERCENTAGE);
        }

        return trend;
    }

    public Measure getConsumption() {
        return consumption;
    }

    public Measure getPreviousConsumption() {
        return previousConsumption;
    }

    // ----- PARCELABLE ----- //

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(description);
        // writeDouble takes a primitive, so cost is unboxed here and must not be null when the
        // object is parcelled.
        dest.writeDouble(cost);
        dest.writeParcelable(consumption, 1);
        dest.writeParcelable(previousConsumption, 2);
    }

    public static final Creator<EnergySynthesis> CREATOR = new Creator<EnergySynthesis>() {
        @Override
        public EnergySynthesis createFromParcel(Parcel source) {
            return new EnergySynthesis(source);
        }

        @Override
        public EnergySynthesis[] newArray(int size) {
            return new EnergySynthesis[size];
        }
    };

    /**
     * Reads description, cost, consumption and previousConsumption in the order writeToParcel
     * wrote them; reordering either side mixes up the fields.
     */
    private EnergySynthesis(final Parcel in) {
        description = in.readString();
        cost = in.readDouble();
        consumption = in.<Measure>readParcelable(Measure.class.getClassLoader());
        previousConsumption = in.<Measure>readParcelable(Measure.class.getClassLoader());
    }

    public boolean isNaN() {
        // True only when both checks fail: a synthesis with a valid cost but no valid consumption
        // is not NaN.
        return !NumericUtils.isValueValid(consumption.getValue()) && !NumericUtils.isValueValid(cost);
    }
}
