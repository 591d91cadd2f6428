/*
 * Builds a group dashboard tile: it inflates the group layout into the item's stub and keeps its
 * status image and text in a holder stored as the view's tag. The DashboardGroupHelper renders
 * them, then the subclass fills the command stub. This override replaces
 * StatusListenerDashboardComponentViewBuilder's prepareComponentView, so the state-part hook is
 * bypassed on this path.
 */
package com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardGroupHelper;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;

public abstract class GroupDashboardComponentViewBuilder extends StatusListenerDashboardComponentViewBuilder {

	protected final DashboardGroupModel model;
	/**
	 * Not assigned in this class: a subclass must set it before prepareComponentView runs, or the
	 * handle calls below throw NullPointerException.
	 */
	protected  DashboardGroupHelper helper;

	public GroupDashboardComponentViewBuilder(DashboardGroupModel model, ViewBuilderArgs args) {
		super(model, args);
		this.model = model;
	}

	@Override
	protected View prepareComponentView(LayoutInflater inflater, ViewStub convertView) {
		convertView.setLayoutResource(R.layout.common_dashboard_viewmodel_impl_groupviewmodel);
		View viewcomponent = convertView.inflate();

		final StatusPartViewHolder statusPartViewholder =new StatusPartViewHolder();
		statusPartViewholder.imageStatusPartViewHolder.imageStatus = (ImageView)viewcomponent.findViewById(R.id.status_image);
		statusPartViewholder.descriptionStatusViewHolder.textStatus = (TextView)viewcomponent.findViewById(R.id.status_text);
		ViewStub commandViewStub = (ViewStub)viewcomponent.findViewById(R.id.command_part);

		viewcomponent.setTag(statusPartViewholder);
		helper.handleDescriptionStatus(statusPartViewholder.descriptionStatusViewHolder);
		helper.handleImageStatus(statusPartViewholder.imageStatusPartViewHolder);

		// The command stub is passed uninflated; the subclass picks and inflates its layout.
		prepareCommandsPartView(commandViewStub);

		return viewcomponent;


	}


	/**
	 * Reached only by a direct call, since prepareComponentView above no longer delegates to it;
	 * it returns null, so no state part view.
	 */
	@Override
	protected View prepareStatePartForComponentView(ViewStub viewStub) {
		return null;
	}

	protected abstract void prepareCommandsPartView(ViewStub commandViewStub) ;

	public static class StatusPartViewHolder{
		public final DashboardGroupHelper.ImageStatusPartViewHolder imageStatusPartViewHolder = new DashboardGroupHelper.ImageStatusPartViewHolder();
		public final DashboardHelper.DescriptionStatusViewHolder descriptionStatusViewHolder = new DashboardHelper.DescriptionStatusViewHolder();
	}
}
