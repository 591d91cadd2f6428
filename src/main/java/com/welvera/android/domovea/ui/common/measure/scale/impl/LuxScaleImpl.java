/*
 * Builds a lux axis on a piecewise-linear scale: eight fixed lux steps sit at graph positions 0 to
 * 7, and values between two steps are interpolated linearly, so 0 to 200000 lux fits on one chart.
 * The constructor converts the series bounds to graph positions and rounds them outward to whole
 * steps. It then converts them back to lux for the measure bounds and labels each step inside
 * them. The two static converters are inverses of each other and throw outside 0 to 200000.
 */
package com.welvera.android.domovea.ui.common.measure.scale.impl;

import android.util.SparseArray;

import com.welvera.android.domovea.utils.UnitEnum;

public class LuxScaleImpl extends AbstractScaleImpl {

    public LuxScaleImpl(Double minSeries, Double maxSeries, UnitEnum unit) {

        int minScale;
        int maxScale;

        // Without data the axis covers the whole table, from 0 to 200000 lux.
        if(minSeries == null || maxSeries == null) {
            minScale = LuxLinearStepDefinition.STEP_0.graphValue;
            maxScale = LuxLinearStepDefinition.STEP_7.graphValue;
        } else {
            // Example: 60 and 1500 lux map to 1.5 and about 3.71, which round outward to positions
            // 1 and 4.
            minScale = (int) Math.floor(convertLuxToGraphValue(minSeries));
            maxScale = (int) Math.ceil(convertLuxToGraphValue(maxSeries));

            // A flat series sitting on a step is widened by one step so the axis keeps a height.
            if(minScale == maxScale) {
                // No step exists above position 7, so a flat series at the top grows downward
                // instead.
                if(maxScale < LuxLinearStepDefinition.STEP_7.graphValue) {
                    maxScale++;
                } else {
                    minScale--;
                }
            }

            if(unit.absoluteMinValue != null) {
                // intValue truncates the converted limit toward zero.
                minScale = Math.max(minScale, convertLuxToGraphValue(Double.valueOf(unit.absoluteMinValue.doubleValue())).intValue());
            }

            if(unit.absoluteMaxValue != null) {
                maxScale = Math.min(maxScale, convertLuxToGraphValue(Double.valueOf(unit.absoluteMaxValue.doubleValue())).intValue());
            }
        }

        // Whole positions convert back exactly to step values; in the example, positions 1 and 4
        // give 20 and 2000 lux.
        this.minMeasure = convertGraphToLuxValue((double)minScale).floatValue();
        this.maxMeasure = convertGraphToLuxValue((double)maxScale).floatValue();
        this.refMeasure = 0D;

        // Labels are keyed by graph position, not lux, so the example gets keys 1 to 4 with texts
        // 20, 100, 300 and 2000.
        for (LuxLinearStepDefinition stepDefinition : LuxLinearStepDefinition.values()) {

            if(stepDefinition.measureValue >= minMeasure && stepDefinition.measureValue <= maxMeasure) {
                this.yLabelMap.put(stepDefinition.graphValue, String.valueOf(stepDefinition.measureValue));
            }
        }

        this.unit = unit;
    }

    public static Float convertLuxToGraphValue(Float luxValue) {
        return luxValue == null ? null : convertLuxToGraphValue(Double.valueOf(luxValue.doubleValue())).floatValue();
    }

    /**
     * Example: 60 lux first fits under the 100 step, and the step below is 20 at position 1, so
     * the result is 1 + (60 - 20) / (100 - 20) = 1.5. A negative value stops at the first step,
     * which has no predecessor, and throws. A value above 200000 matches no step and throws after
     * the loop.
     */
    public static Double convertLuxToGraphValue(Double luxValue) {
        if (luxValue == null) {
            return null;
        } else {

            for (LuxLinearStepDefinition currentStepDefinition : LuxLinearStepDefinition.values()) {
                if (luxValue <= currentStepDefinition.measureValue) {
                    LuxLinearStepDefinition previousStepDefinition = LuxLinearStepDefinition.getById(currentStepDefinition.id - 1);

                    if (previousStepDefinition == null) {
                        if (luxValue == currentStepDefinition.measureValue) {
                            return (double) currentStepDefinition.graphValue;
                        } else {
                            throw new IllegalStateException("luxValue out of handled range : " + luxValue);
                        }
                    } else {
                        // Linear interpolation between the two surrounding steps
                        return (double) previousStepDefinition.graphValue
                                + ( (luxValue - previousStepDefinition.measureValue) / (currentStepDefinition.measureValue - previousStepDefinition.measureValue) );
                    }
                }
            }

            throw new IllegalStateException("luxValue out of handled range : " + luxValue);
        }
    }

    /**
     * Inverse of the lux conversion: position 1.5 gives 20 + 0.5 * (100 - 20) = 60 lux.
     * Multiplying by the lux span works only because consecutive steps are exactly one position
     * apart.
     */
    public static Double convertGraphToLuxValue(Double graphValue) {
        if (graphValue == null) {
            return null;
        } else {

            for (LuxLinearStepDefinition currentStepDefinition : LuxLinearStepDefinition.values()) {
                if (graphValue <= currentStepDefinition.graphValue) {
                    LuxLinearStepDefinition previousStepDefinition = LuxLinearStepDefinition.getById(currentStepDefinition.id - 1);

                    if (previousStepDefinition == null) {
                        if (graphValue == currentStepDefinition.graphValue) {
                            return (double) currentStepDefinition.measureValue;
                        } else {
                            throw new IllegalStateException("graphValue out of handled range : " + graphValue);
                        }
                    } else {
                        return (double) previousStepDefinition.measureValue
                                + (graphValue - previousStepDefinition.graphValue) * (currentStepDefinition.measureValue - previousStepDefinition.measureValue);
                    }
                }
            }

            throw new IllegalStateException("graphValue out of handled range : " + graphValue);
        }
    }

    /**
     * Steps must stay ordered by rising lux and position, with ids counting up from 0. Both
     * converters take the first step at or above the value and look up its predecessor by id minus
     * one.
     */
    private enum LuxLinearStepDefinition {

        STEP_0(0,   0     , 0),
        STEP_1(1,   20    , 1),
        STEP_2(2,   100   , 2),
        STEP_3(3,   300   , 3),
        STEP_4(4,   2000  , 4),
        STEP_5(5,   10000 , 5),
        STEP_6(6,   100000, 6),
        STEP_7(7,   200000, 7);

        public int id;
        public int measureValue;
        public int graphValue;

        LuxLinearStepDefinition(int id, int measureValue, int graphValue) {
            this.id = id;
            this.measureValue = measureValue;
            this.graphValue = graphValue;
        }

        /**
         * Filled by the static block after all constants exist. getById(-1) finds no entry and
         * returns null, which marks the first step.
         */
        private static SparseArray<LuxLinearStepDefinition> byId = new SparseArray<>();

        public static LuxLinearStepDefinition getById(int id) {
            return byId.get(id);
        }

        static {
            for(LuxLinearStepDefinition item : LuxLinearStepDefinition.values()) {
                byId.put(item.id, item);
            }
        }

    }
}
