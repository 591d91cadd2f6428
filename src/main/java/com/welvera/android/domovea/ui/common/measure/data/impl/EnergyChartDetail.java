/*
 * Energy chart point that also carries a cost. Value and cost both start at 0.0, so a new instance
 * is not empty until value is set to null.
 */
package com.welvera.android.domovea.ui.common.measure.data.impl;

import com.welvera.android.domovea.ui.common.measure.data.ChartDetail;

public class EnergyChartDetail extends ChartDetail {
    public Double cost = 0.0;

    public EnergyChartDetail() {
        value = 0.0;
    }
}
