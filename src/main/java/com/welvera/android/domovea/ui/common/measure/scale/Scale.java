/*
 * Describes a chart's vertical axis: its bounds and optional reference line, both in measure units
 * and as graph positions, plus labels keyed by axis position.
 */
package com.welvera.android.domovea.ui.common.measure.scale;

import com.welvera.android.domovea.utils.UnitEnum;

import java.util.Map;

public interface Scale {
    public double getMinMeasure();

    public double getMaxMeasure();

    public Double getRefMeasure();

    public Map<Integer, String> getYLabelMap();

    UnitEnum getDisplayUnit();

    double getMinGraphValue();

    double getMaxGraphValue();

    Double getRefGraphValue();
}
