/*
 * Builds the status part of the home status dashboard entry. prepareStatePartForComponentView
 * inflates a layout into the given stub and finds its text and image views. It keeps those views
 * in a StatusPartViewHolder, sets that holder as the layout's tag, and hands each part to a
 * DashboardHomeStatusHelper to fill. The helper is made once, in the constructor, from the model
 * and the services the superclass provides, so every view this builder prepares shares it.
 */
package com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.homeStatus;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardHelper;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardHomeStatusHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardHomeStatusModel;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.abstr.StatusListenerDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;

public class HomeStatusComponentViewBuilder extends StatusListenerDashboardComponentViewBuilder {
    /********
     * Class fields
     ********/

    private final DashboardHomeStatusHelper helper;

    protected final DashboardHomeStatusModel dashboardHomeStatusModel;

    /********
     * Initializers
     ********/

    public HomeStatusComponentViewBuilder(DashboardHomeStatusModel model, ViewBuilderArgs args) {
        // The services, workers and resources passed to the helper below are inherited fields,
        // read only after this super call has run.
        super(model, args);

        this.dashboardHomeStatusModel = model;
        this.helper = new DashboardHomeStatusHelper(model, commandService, statusService, statusListener, imageWorker, resourceWorker,
                resourceIdByNameResolver, resources);
    }

    /********
     * Protected methods
     ********/

    @Override
    protected View prepareStatePartForComponentView(ViewStub statusViewStub) {
        // inflate and initialize ui
        statusViewStub.setLayoutResource(R.layout.common_dashboard_viewmodel_impl_groupviewmodel);
        // inflate replaces the stub in its parent, so a stub can be inflated only once and each
        // call needs a fresh ViewStub.
        View componentLayout = statusViewStub.inflate();

        StatusPartViewHolder statusPartViewHolder = new StatusPartViewHolder();

        statusPartViewHolder.descriptionStatusViewHolder.textStatus = (TextView) componentLayout.findViewById(R.id.status_text);
        statusPartViewHolder.imageStatusPartViewHolder.imageStatus = (ImageView) componentLayout.findViewById(R.id.status_image);
        // Sets a default drawable before the helper runs, so the image is not left empty if the
        // helper does not set one.
        statusPartViewHolder.imageStatusPartViewHolder.imageStatus.setImageResource(R.drawable.housestatus_white_hs_unknown);

        // store view holder references
        componentLayout.setTag(statusPartViewHolder);

        // initialize description and image status parts content
        helper.handleDescriptionStatus(statusPartViewHolder.descriptionStatusViewHolder);
        // Both helper calls come after the holder's views are assigned, since they receive the
        // holder parts rather than the layout.
        helper.handleImageStatus(statusPartViewHolder.imageStatusPartViewHolder);

        // return configured view
        return componentLayout;
    }

    /********
     * Definition of other classes
     ********/

    public static class StatusPartViewHolder {

        /********
         * Class fields
         ********/

        public final DashboardHelper.DescriptionStatusViewHolder descriptionStatusViewHolder = new DashboardHelper.DescriptionStatusViewHolder();

        /**
         * Both part holders are created with the outer holder and are final, so code that reads
         * the layout tag can reach them without null checks.
         */
        public final DashboardHomeStatusHelper.ImageStatusPartViewHolder imageStatusPartViewHolder = new DashboardHomeStatusHelper.ImageStatusPartViewHolder();
    }
}
