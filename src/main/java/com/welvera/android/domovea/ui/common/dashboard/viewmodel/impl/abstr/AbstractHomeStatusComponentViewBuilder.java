/*
 * Builds the house-status dashboard tile: it inflates a status layout into the item's stub, wires
 * the status text and image into a holder, and lets a DashboardHomeStatusHelper fill them. It then
 * hands the nested body stub to the subclass. The helper is created once in the constructor from
 * the inherited services, so every view this builder prepares shares it.
 */
package com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardHelper;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardHomeStatusHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardHomeStatusModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;

public abstract class AbstractHomeStatusComponentViewBuilder extends StandardDashboardComponentViewBuilder {

	protected final DashboardHomeStatusModel dashboardHomeStatusModel;
	private final DashboardHomeStatusHelper helper;

	public AbstractHomeStatusComponentViewBuilder(DashboardHomeStatusModel dashboardHomeStatusModel, ViewBuilderArgs args) {
		super(dashboardHomeStatusModel, args);
		this.dashboardHomeStatusModel = dashboardHomeStatusModel;
		// Relies on super() having already copied the service fields from args; the helper keeps
		// those references for the life of this builder.
		helper = new DashboardHomeStatusHelper(dashboardHomeStatusModel, commandService, statusService, statusListener, imageWorker, resourceWorker, resourceIdByNameResolver, resources);

	}


	@Override
	protected View prepareComponentView(LayoutInflater inflater, ViewStub convertView) {
		convertView.setLayoutResource(R.layout.common_dashboard_viewmodel_impl_house_status);
		View viewcomponent = convertView.inflate();

		final StatusPartViewHolder statusPartViewholder =new StatusPartViewHolder();
		statusPartViewholder.descriptionStatusViewHolder.textStatus = (TextView)viewcomponent.findViewById(R.id.status_text);
		statusPartViewholder.imageStatusPartViewHolder.imageStatus = (ImageView)viewcomponent.findViewById(R.id.status_image);
		// Shows the unknown-status drawable first, so the image has a drawable before the
		// handleImageStatus call below.
		statusPartViewholder.imageStatusPartViewHolder.imageStatus.setImageResource(R.drawable.housestatus_white_hs_unknown);

		// The holder is stored as the view's tag so code holding only the view can reach its
		// status widgets.
		viewcomponent.setTag(statusPartViewholder);

		// Both widgets must already be set in the holder, since the helper receives only the
		// holder objects.
		helper.handleDescriptionStatus(statusPartViewholder.descriptionStatusViewHolder);
		helper.handleImageStatus(statusPartViewholder.imageStatusPartViewHolder);

		ViewStub bodypartview = (ViewStub)viewcomponent.findViewById(R.id.body_part);

		// The body stub is still uninflated; the subclass chooses its layout and inflates it.
		prepareBodypartForComponentView( bodypartview);

		return viewcomponent;
	}

	protected abstract void prepareBodypartForComponentView(ViewStub bodyPart);

	public static class StatusPartViewHolder{
		public final DashboardHomeStatusHelper.ImageStatusPartViewHolder imageStatusPartViewHolder = new DashboardHomeStatusHelper.ImageStatusPartViewHolder();
		public final DashboardHelper.DescriptionStatusViewHolder descriptionStatusViewHolder = new DashboardHelper.DescriptionStatusViewHolder();
	}
}
