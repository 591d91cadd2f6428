package com.welvera.android.domovea.ui.common.dashboard.model;

import com.welvera.android.domovea.bo.DataObject;

/**
 * Model for the group view in the dashboard.
 */
public class DashboardGroupModel extends DashboardModel {

    /**
     * The shown group object, also inherited by DashboardThermostatModel.
     */
    public DataObject dataObject;

}
