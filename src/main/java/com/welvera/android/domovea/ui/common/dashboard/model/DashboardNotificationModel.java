package com.welvera.android.domovea.ui.common.dashboard.model;

/**
 * The dedicated model for a Notification.
 */
public class DashboardNotificationModel extends DashboardModel {

    public String description;

    /**
     * This is an int, so it reads 0 until it is assigned.
     */
    public int currentNotificationNb;
}
