/*
 * Holds the camera model, multi-energy synthesis and a default group, so that a single dashboard
 * entry can show both cameras and energy.
 */
package com.welvera.android.domovea.ui.common.dashboard.model;

import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;

/**
 * Group model for Camera and energy View
 */
public class DashboardCameraEnergyModel extends DashboardModel {

    public DashboardCameraModel cameraModel;
    public MultiEnergySynthesis multiEnergySynthesis;
    public Group defaultGroup;

}
