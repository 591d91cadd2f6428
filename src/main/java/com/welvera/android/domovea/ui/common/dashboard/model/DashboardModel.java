/*
 * Holds the name and description shared by all dashboard models.
 */
package com.welvera.android.domovea.ui.common.dashboard.model;

public class DashboardModel
{
    public String objectName;
    public String objectDescription;
}
