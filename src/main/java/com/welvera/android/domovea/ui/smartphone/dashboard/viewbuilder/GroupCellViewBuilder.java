/*
 * Abstract base for a group's dashboard cell. On its first bind it inflates an image state part
 * and caches the ImageView in a tag holder for reuse; on every bind the helper sets the image. It
 * reports an expandable part but builds none itself.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard.viewbuilder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardGroupHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;

public abstract class GroupCellViewBuilder extends DashboardCellViewBuilder<DashboardModel> {

    public GroupCellViewBuilder(DashboardGroupModel dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
    }

    /**
     * Runs on each bind; the cast requires a subclass constructor to have assigned a
     * DashboardGroupHelper to helper.
     */
    @Override
    protected View prepareStatePartForCellView(View statePart) {
        DashboardGroupHelper.ImageStatusPartViewHolder holder;

        if (statePart instanceof ViewStub) {
            ((ViewStub) statePart).setLayoutResource(R.layout.smartphone_dashboard_viewbuilder_statepart_image);
            statePart = ((ViewStub) statePart).inflate();
            holder = new DashboardGroupHelper.ImageStatusPartViewHolder();
            holder.imageStatus = (ImageView) statePart.findViewById(R.id.status);
            statePart.setTag(holder);
        } else {
            holder = (DashboardGroupHelper.ImageStatusPartViewHolder) statePart.getTag();
        }

        ((DashboardGroupHelper) helper).handleImageStatus(holder);

        return statePart;
    }

    @Override
    protected View prepareExpandablePartForCellView(View expandablePart) {
        // Returns null here even though hasExpandablePart reports true; subclasses such as the
        // light group cell override this to supply the part.
        return null;
    }

    @Override
    protected boolean hasExpandablePart() {
        return true;
    }

}
