/*
 * Holds one alarm zone's name, description, active and blocked flags and position; the constructor
 * leaves the enable and disable commands null, so they must be assigned separately.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm;

public class GlobalAlarmZoneModel {
    public String objectName;
    public String objectDescription;
    public Runnable disableCommand;
    public Runnable enableCommand;
    public boolean alarmState;
    public boolean isBlocked;
    public int position;

    public GlobalAlarmZoneModel(String objectName, String objectDescription, boolean isActive, boolean isBlocked, int position) {
        this.objectName = objectName;
        this.objectDescription = objectDescription;
        this.alarmState = isActive;
        this.isBlocked = isBlocked;
        this.position = position;
    }
}
