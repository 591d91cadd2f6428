/*
 * Holds a device group's state: an optional power flag, a ShutterStateEnum state, and
 * since-midnight consumption and cost figures for electricity, water and gas.
 */
package com.welvera.android.domovea.services.status.other;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.services.status.shutter.ShutterStateEnum;

public class StatusGroup extends AbstractStatusObject {

    /**
     * Every field here is boxed, so each one stays null until assigned.
     */
    public Boolean powerState;
    public ShutterStateEnum currentState;
    /**
     * Consumption and cost come in one pair for each resource.
     */
    public Double electricalConsumptionSinceMidnight;
    public Double electricalCostSinceMidnight;
    public Double waterConsumptionSinceMidnight;
    public Double waterCostSinceMidnight;
    public Double gasConsumptionSinceMidnight;
    public Double gasCostSinceMidnight;

    public StatusGroup(BaseIdentifier id) {
        super(id);
    }
}
