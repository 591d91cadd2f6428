/*
 * Plain mutable values for one zone row, as drawn by ZoneListAdapter.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac;

public class ZoneModel {



    public String name;
    public String temperature;
    public Integer zoneStateImageId;
    public Integer zoneHvacModeImageId;
    public boolean active;
}
