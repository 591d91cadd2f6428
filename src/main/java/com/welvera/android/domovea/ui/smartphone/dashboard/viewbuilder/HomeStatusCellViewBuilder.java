/*
 * Builds the home status dashboard cell, which has a state part but no expandable part. The
 * constructor creates a DashboardHomeStatusHelper from the model and the inherited services and
 * workers. Each state-part bind inflates the home status image layout once, caches its ImageView
 * in a tag holder, and passes that holder to the helper to set the image.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard.viewbuilder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardHomeStatusHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardHomeStatusModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;

public class HomeStatusCellViewBuilder extends DashboardCellViewBuilder<DashboardModel> {

    static final String TAG = HomeStatusCellViewBuilder.class.getSimpleName();

    public HomeStatusCellViewBuilder(DashboardHomeStatusModel dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // Assigned after super returns, using the inherited fields; prepareStatePartForCellView
        // casts helper back to this type.
        helper = new DashboardHomeStatusHelper(dataObject, commandService, statusService, statusListener, imageWorker, resourceWorker, resourceIdByNameResolver, resources);
    }

    @Override
    protected View prepareStatePartForCellView(View statePart) {
        DashboardHomeStatusHelper.ImageStatusPartViewHolder holder;

        // The first bind inflates the stub, while later binds reuse the view and read the holder
        // from its tag.
        if (statePart instanceof ViewStub) {
            ((ViewStub) statePart).setLayoutResource(R.layout.smartphone_dashboard_viewbuilder_homestatus_statepart_image);
            statePart = ((ViewStub) statePart).inflate();
            holder = new DashboardHomeStatusHelper.ImageStatusPartViewHolder();
            holder.imageStatus = (ImageView) statePart.findViewById(R.id.status);
            statePart.setTag(holder);
        } else {
            holder = (DashboardHomeStatusHelper.ImageStatusPartViewHolder) statePart.getTag();
        }

        ((DashboardHomeStatusHelper) helper).handleImageStatus(holder);

        return statePart;
    }

    @Override
    protected View prepareExpandablePartForCellView(View expandablePart) {
        // There is no expandable part: this returns null and hasExpandablePart returns false.
        return null;
    }

    @Override
    protected boolean hasExpandablePart() {
        return false;
    }


    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.DASHBOARD_HOMESTATUS_VIEWMODEL_TYPE;
    }


    @Override
    protected int getImageRessource() {
        return R.drawable.icons_dashboard_o_dashboardhs;
    }
}
