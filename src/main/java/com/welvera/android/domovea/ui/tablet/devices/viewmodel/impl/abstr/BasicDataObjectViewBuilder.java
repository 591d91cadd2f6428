/*
 * Builds the shared cell and detail views for a data object. A cell is an inflated header with
 * name, description and icon, plus command and state parts that subclass hooks supply. A detail
 * view is a header plus either a configuration-generated part or a subclass-specific part.
 * Subclasses choose the path through hasSpecificDetailPart and feed the generated path through
 * getTabletConfigurationViews, which returns null here. The description is computed once and
 * shared by both views.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.DetailViewGeneratedCommandBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public abstract class BasicDataObjectViewBuilder<T extends DataObject> extends
        StandardModelViewBuilder<T> {

    /**
     * Cached child views of an inflated cell, stored as the view's tag so a reused cell skips the
     * lookups; statePart and commandPart are replaced by their inflated views after the first
     * fill.
     */
    public static class CellPartViewHolder {

        public TextView deviceName;
        public TextView deviceDescription;
        public ImageView image;
        public View statePart;
        public View commandPart;
    }

    private IconUtils iconUtils;

    /**
     * Holds dataObject.getDescription(directParents) after the first call; a null result is
     * computed again on every call.
     */
    private String descriptionCache = null;

    public BasicDataObjectViewBuilder(T dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
    }

    protected void loadDataObjectIcon(ImageView imageView) {
        iconUtils.asyncloadDataObjectIcon(dataObject, imageView);
    }

    protected String getDescription() {
        if (descriptionCache == null) {
            descriptionCache = dataObject.getDescription(directParents);
        }
        return descriptionCache;
    }

    /**
     * On the first call contentView is a ViewStub, which is inflated and tagged with a new holder.
     * On later calls it is the inflated view, and its holder is read back from the tag. Either
     * way, the texts, the icon and both hook parts are filled again.
     */
    @Override
    protected View prepareCellPartForCellView(View contentView) {
        View result;
        CellPartViewHolder holder = null;
        if (contentView instanceof ViewStub) {
            ((ViewStub) contentView)
                    .setLayoutResource(R.layout.tablet_devices_viewmodel_impl_basicdataobjectviewmodel);
            View realView = contentView = ((ViewStub) contentView).inflate();

            holder = new CellPartViewHolder();
            holder.deviceName = (TextView) contentView.findViewById(R.id.device_name);
            holder.deviceDescription = (TextView) contentView.findViewById(R.id.device_description);
            holder.image = (ImageView) contentView.findViewById(R.id.image);
            holder.statePart = contentView.findViewById(R.id.state_part);
            holder.commandPart = contentView.findViewById(R.id.command_part);

            realView.setTag(holder);

            result = realView;

        } else {
            result = contentView;

            holder = (CellPartViewHolder) result.getTag();
        }

        // Fill texts
        holder.deviceName.setText(dataObject.objectName);
        holder.deviceDescription.setText(getDescription());

        // Load icon
        loadDataObjectIcon(holder.image);

        // Fill command part
        View commandView = prepareCommandPartForCellView(holder.commandPart);
        // Keeping the returned view matters: a ViewStub can be inflated only once, so the next
        // fill has to receive the inflated view, not the stub that has left the hierarchy. A null
        // return keeps the previous part.
        if (commandView != null) {
            holder.commandPart = commandView;
        }

        // Fill state part
        View stateView = prepareStatePartForCellView(holder.statePart);
        if (stateView != null) {
            holder.statePart = stateView;
        }

        return result;
    }

    /**
     * The default hooks return null and leave their stubs untouched.
     */
    protected View prepareCommandPartForCellView(View contentView) {
        return null;
    }

    protected View prepareStatePartForCellView(View contentView) {
        return null;
    }

    protected View prepareCommandAndStatePartForDetailView(ViewStub viewStub) {
        return null;
    }

    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub viewStub) {
        return null;
    }

    @Override
    public View prepareDetailView(LayoutInflater inflater, ViewStub viewStub, Runnable closeDetail) {

        // The super result is not used; this method inflates its own layout into viewStub.
        super.prepareDetailView(inflater, viewStub, closeDetail);

        viewStub.setLayoutResource(getDetailViewLayoutRessourceId());

        View view = viewStub.inflate();

        ImageView deviceDetailIcon = (ImageView) view.findViewById(R.id.deviceDetailIcon);
        TextView deviceDetailName = (TextView) view.findViewById(R.id.deviceDetailName);
        TextView deviceDetailDescription = (TextView) view
                .findViewById(R.id.deviceDetailDescription);

        ViewStub deviceDetailCommandAndStatePart = (ViewStub) view
                .findViewById(R.id.deviceDetailCommandAndStatePart);

        ViewStub deviceDetailDetailPart = (ViewStub) view.findViewById(R.id.deviceDetailPart);

        deviceDetailName.setText(dataObject.objectName);
        deviceDetailDescription.setText(getDescription());

        loadDataObjectIcon(deviceDetailIcon);

        // The command-and-state hook always runs; the detail part goes either to the generated
        // builder or to prepareDetailPartForDetailView, and neither return value is used.
        prepareCommandAndStatePartForDetailView(deviceDetailCommandAndStatePart);
        if (!hasSpecificDetailPart()) {
            prepareGeneratedDetailPartForDetailView(inflater, deviceDetailDetailPart);
        } else {
            prepareDetailPartForDetailView(inflater, deviceDetailDetailPart);
        }

        return view;
    }

    protected int getDetailViewLayoutRessourceId() {
        return R.layout.tablet_devices_viewmodel_impl_basicdetailview;
    }

    /**
     * False selects the configuration-generated detail part in prepareDetailView.
     */
    protected boolean hasSpecificDetailPart() {
        return false;
    }

    /**
     * Inflates a wrapper holding four stubs. The generated part is inflated before the
     * configuration is checked; when there is no detail configuration, the wrapper is made
     * INVISIBLE, which keeps its space, and null is returned. Otherwise the parts are filled from
     * top to bottom: generated, specific hook, bottom generated, bottom custom hook.
     */
    private View prepareGeneratedDetailPartForDetailView(LayoutInflater inflater, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_abstractgenerateddevices_detailpart_viewmodel);
        View view = viewStub.inflate();

        ViewStub generatedPart = (ViewStub) view.findViewById(R.id.generatedPart);
        ViewStub specificPart = (ViewStub) view.findViewById(R.id.specificPart);
        ViewStub bottomGeneratedPart = (ViewStub) view.findViewById(R.id.bottomGeneratedPart);
        ViewStub bottomCustomPart = (ViewStub) view.findViewById(R.id.bottom_custom_part);

        DetailViewGeneratedCommandBuilder tabletDetailCommandBuilder = new DetailViewGeneratedCommandBuilder(
                this.resources, this.statusService, this.resourceService, this.statusListener,
                dataObject);

        View detailViewOut = tabletDetailCommandBuilder.inflateDetailView(generatedPart);

        final TabletCellsAndDetailsViewsConfig tabletCellsAndDetailsViewsConfig = getTabletConfigurationViews(true);
        if (tabletCellsAndDetailsViewsConfig == null) {
            view.setVisibility(View.INVISIBLE);
            detailViewOut = null;
        } else {
            tabletDetailCommandBuilder.loadDetailViewFromConfiguration(detailViewOut,
                    tabletCellsAndDetailsViewsConfig);

            prepareSpecificDetailPartForDetailView(specificPart);

            tabletDetailCommandBuilder.loadBottomGenericViewFromConfig(bottomGeneratedPart,
                    tabletCellsAndDetailsViewsConfig);

            prepareBottomSpecificDetailPartForDetailView(bottomCustomPart);
        }

        return detailViewOut;
    }

    /**
     * isDetailView selects the detail configuration (true) or the cell configuration (false);
     * returning null turns off the generated parts.
     */
    protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView) {
        return null;
    }

    protected View prepareSpecificDetailPartForDetailView(ViewStub viewStub) {
        return null;
    }

    protected View prepareBottomSpecificDetailPartForDetailView(ViewStub viewStub) {
        return null;
    }
}
