/*
 * Base fragment that reads and saves the chosen measure zoom mode for each group id through
 * ZoomModeUtils with the fragment's ctx, so subclasses can restore a group's last period.
 */
package com.welvera.android.domovea.ui.smartphone.energy;

import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.common.multienergy.utils.ZoomModeUtils;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;

public abstract class EnergySynthesisFragment extends BindedDomoveaFragment {

    protected MeasureZoomMode getMeasureZoomModeFromPref(int groupId) {

        return ZoomModeUtils.getMeasureZoomMode(ctx, groupId);
    }

    protected void storeMeasureZoomModePref(int groupId, MeasureZoomMode zoomMode) {
        ZoomModeUtils.setMeasureZoomMode(ctx, groupId, zoomMode);
    }
}
