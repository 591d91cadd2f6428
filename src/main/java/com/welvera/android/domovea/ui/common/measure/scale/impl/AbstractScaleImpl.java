/*
 * Holds the state that each scale builder fills in its constructor and serves it through the Scale
 * getters. Measure getters return the stored fields. Graph getters pass those fields through
 * ScaleUtils.getGraphValue with the stored unit, so unit must be set before they are read.
 */
package com.welvera.android.domovea.ui.common.measure.scale.impl;

import com.welvera.android.domovea.ui.common.measure.scale.Scale;
import com.welvera.android.domovea.ui.common.measure.scale.ScaleUtils;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractScaleImpl implements Scale {

    /**
     * getYLabelMap returns this map itself, not a copy, so callers that write into it change the
     * scale.
     */
    protected final Map<Integer, String> yLabelMap = new HashMap<>();
    protected Double refMeasure;
    protected double maxMeasure;
    protected double minMeasure;
    protected UnitEnum unit;

    @Override
    public double getMinMeasure() {
        return minMeasure;
    }

    @Override
    public double getMaxMeasure() {
        return maxMeasure;
    }

    @Override
    public Double getRefMeasure() {
        return refMeasure;
    }

    @Override
    public Map<Integer, String> getYLabelMap() {
        return yLabelMap;
    }

    @Override
    public UnitEnum getDisplayUnit() {
        return unit;
    }

    @Override
    public double getMinGraphValue() {
        return ScaleUtils.getGraphValue(unit,minMeasure);
    }

    @Override
    public double getMaxGraphValue() {
        return ScaleUtils.getGraphValue(unit,maxMeasure);
    }

    @Override
    public Double getRefGraphValue() {
        // Gives null when the subclass left refMeasure null, because non-lux units pass the value
        // through unchanged.
        return ScaleUtils.getGraphValue(unit,refMeasure);
    }
}
