/*
 * Builds an evenly stepped axis for the Celsius, Fahrenheit, speed, percentage and ppm units. The
 * constructor picks a step from the series span and snaps the bounds outward to multiples of that
 * step. It then pads and clamps the bounds to the unit's absolute limits and labels every step
 * between them. When either series bound is null, fixed per-unit defaults replace the data range.
 * Only Celsius and Fahrenheit get a reference value.
 */
package com.welvera.android.domovea.ui.common.measure.scale.impl;

import com.welvera.android.domovea.utils.UnitEnum;

public class LinearScaleImpl extends AbstractScaleImpl {

    public LinearScaleImpl(Double minSeries, Double maxSeries, UnitEnum unit) {

        int step;
        int minScale;
        int maxScale;

        // Example with no data and CELSIUS: bounds are -10 and 30, the span of 40 gives step 10,
        // and the labels are -10, 0, 10, 20, 30.
        if(minSeries == null || maxSeries == null) {
            minScale = getDefaultMinScale(unit);
            maxScale = getDefaultMaxScale(unit);
            step = computeStep(minScale, maxScale, unit);
        } else {
            step = computeStep(minSeries, maxSeries, unit);

            // Example: a CELSIUS series from 18.3 to 24.7 spans 6.4, so the step is 2. Then
            // floor(9.15) * 2 = 18 and ceil(12.35) * 2 = 26, giving labels 18, 20, 22, 24, 26.
            minScale = (int)Math.floor(minSeries / step) * step;
            maxScale = (int)Math.ceil(maxSeries / step) * step;

            // A flat series, say 20 to 20 with step 1, snaps both bounds to 20. Widening them to
            // 19 and 21 keeps the axis from having zero height.
            if (minScale == maxScale) {
                minScale -= step;
                maxScale += step;
            }

            // Ensure bounds are different from first & last serie, in order to avoid wrong bounds vertical lines draw
            if(minSeries == minScale) minScale -= step;
            if(maxSeries == maxScale) maxScale += step;

            // Clamping runs after padding, so a bound at the unit's limit loses its extra step.
            // The labels then start from the clamped value even if it is not a step multiple, and
            // intValue truncates the limit.
            if(unit.absoluteMinValue != null) {
                minScale = Math.max(minScale, unit.absoluteMinValue.intValue());
            }

            if (unit.absoluteMaxValue != null) {
                maxScale = Math.min(maxScale, unit.absoluteMaxValue.intValue());
            }
        }

        // Keys here are measure values, so each key equals the text of its label.
        for (int i = minScale; i <= maxScale; i += step) {
            yLabelMap.put(i, String.valueOf(i));
        }

        this.minMeasure = minScale;
        this.maxMeasure = maxScale;
        this.refMeasure = computeRef(unit);
        this.unit = unit;
    }

    /**
     * Fallback bounds used only when series data is missing; units not listed throw.
     */
    private static int getDefaultMinScale(UnitEnum unit) {

        int minScale;

        switch (unit) {
            case CELSIUS:
                minScale = -10;
                break;
            case FAHRENHEIT:
            case KILOMETER_PER_HOUR:
            case METER_PER_SECOND:
            case PART_PER_MILLION:
            case PERCENTAGE:
                minScale = 0;
                break;
            default:
                throw new IllegalStateException("Can't fix null value for unit : " + unit.toString());
        }

        return minScale;
    }

    private static int getDefaultMaxScale(UnitEnum unit) {

        int maxScale;

        switch (unit) {
            case CELSIUS:
                maxScale = 30;
                break;
            case FAHRENHEIT:
            case KILOMETER_PER_HOUR:
            case PERCENTAGE:
                maxScale = 100;
                break;
            case METER_PER_SECOND:
                maxScale = 30;
                break;
            case PART_PER_MILLION:
                maxScale = 1000;
                break;
            default:
                throw new IllegalStateException("Can't fix null value for unit : " + unit.toString());
        }

        return maxScale;
    }

    /**
     * The step must be positive because the label loop advances by it. For ppm it is a fixed 100
     * whatever the span.
     */
    private static int computeStep(double minSeries, double maxSeries, UnitEnum unit) {
        int step;

        switch (unit) {
            case PERCENTAGE:
                step = getClassicWelveraStep(minSeries, maxSeries);
                break;
            case FAHRENHEIT:
                step = getFahrenheitStep(minSeries, maxSeries);
                break;
            case CELSIUS:
                step = getClassicWelveraStep(minSeries, maxSeries);
                break;
            case KILOMETER_PER_HOUR:
                step = getClassicWelveraStep(minSeries, maxSeries);
                break;
            case METER_PER_SECOND:
                step = getClassicWelveraStep(minSeries, maxSeries);
                break;
            case PART_PER_MILLION:
                step = 100;
                break;
            default:
                throw new IllegalStateException("Not handled unit case : " + unit.toString());
        }

        return step;
    }

    /**
     * Span thresholds: up to 5 gives 1, up to 10 gives 2, up to 20 gives 5, up to 50 gives 10, and
     * anything wider gives 20. An inverted range has a negative span and so gets step 1.
     */
    private static int getClassicWelveraStep(double minSeries, double maxSeries) {
        int step;

        double delta = maxSeries - minSeries;

        if (delta <= 5) {
            step = 1;
        } else if (delta <= 10) {
            step = 2;
        } else if (delta <= 20) {
            step = 5;
        } else if (delta <= 50) {
            step = 10;
        } else {
            step = 20;
        }

        return step;
    }

    /**
     * 0 °C and 32 °F are the same temperature, so both scales place their reference at that point;
     * other units get no reference.
     */
    private static Double computeRef(UnitEnum unit) {
        Double ref;

        switch (unit) {
            case CELSIUS:
                ref = 0D;
                break;
            case FAHRENHEIT:
                ref = 32D;
                break;
            default:
                ref = null;
                break;
        }

        return ref;
    }

    /**
     * Same thresholds as the shared rule but never below 2, so a Fahrenheit span of 5 gets step 2.
     */
    private static int getFahrenheitStep(double minSeries, double maxSeries) {
        int step;

        double delta = maxSeries - minSeries;

        if (delta <= 10) {
            step = 2;
        } else if (delta <= 20) {
            step = 5;
        } else if (delta <= 50) {
            step = 10;
        } else {
            step = 20;
        }

        return step;
    }

}
