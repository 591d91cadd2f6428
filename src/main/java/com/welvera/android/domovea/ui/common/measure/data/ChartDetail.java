/*
 * Chart point whose value is null when there is no data, which is what isEmpty tests.
 */
package com.welvera.android.domovea.ui.common.measure.data;

public abstract class ChartDetail {
    public Double value;

    public boolean isEmpty() {
        return value == null;
    }
}
