package com.welvera.android.domovea.ui.common.dashboard.model;

import com.welvera.android.domovea.bo.Device;

/**
 * Security model for the group view in the dashboard.
 */
public class DashboardSecurityModel extends DashboardModel {

    /**
     * This is typed as Device, unlike the DataObject held by DashboardGroupModel.
     */
    public Device dataObject;
}
