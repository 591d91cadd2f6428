/*
 * Lists the camera data objects shown by a camera dashboard entry.
 */
package com.welvera.android.domovea.ui.common.dashboard.model;

import com.welvera.android.domovea.bo.DataObject;

import java.util.List;

public class DashboardCameraModel extends DashboardModel
{
    public List<DataObject> cameras;
}
