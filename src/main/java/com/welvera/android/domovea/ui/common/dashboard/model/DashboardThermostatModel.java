package com.welvera.android.domovea.ui.common.dashboard.model;

import com.welvera.android.domovea.bo.DataObject;

import java.util.List;

/**
 * Model for the thermostat group view in the dashboard.
 */
public class DashboardThermostatModel extends DashboardGroupModel {

    /**
     * The group itself is the inherited dataObject, and this list holds its thermostats.
     */
    public List<DataObject> thermostats;
}
