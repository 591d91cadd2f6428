/*
 * Holds the notifications listed by one dashboard entry.
 */
package com.welvera.android.domovea.ui.common.dashboard.model;

import com.welvera.android.domovea.services.notifications.Notification;

import java.util.List;

public class DashboardNotificationsModel extends DashboardModel
{
    public List<Notification> notifications;
}
