/*
 * Builds a category-style tile: it inflates an image-plus-title layout into the item's stub and
 * sets the image and title from resource ids the subclass returns. It then passes the nested
 * command stub to the subclass for the rest.
 */
package com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;

public abstract class ImageTitleDashboardComponentViewBuilder extends StandardDashboardComponentViewBuilder {
	protected ImageTitleDashboardComponentViewBuilder(DashboardModel model, ViewBuilderArgs args) {
		super(model, args);
	}

	@Override
	protected View prepareComponentView(LayoutInflater inflater, ViewStub convertView) {
		convertView.setLayoutResource(R.layout.common_dashboard_viewmodel_impl_imagetexttitle);
		View viewcomponent = convertView.inflate();

		ImageView categoryimage  = (ImageView)viewcomponent.findViewById(R.id.category_image);
		TextView categoryTitletxtView = (TextView)viewcomponent.findViewById(R.id.category_title);
		ViewStub otherPart = (ViewStub)viewcomponent.findViewById(R.id.command_part);

		categoryimage.setImageResource(getCategoryImageId());
		// getCategoryTitleid must return a string resource id; resources.getText throws
		// Resources.NotFoundException for an unknown id.
		categoryTitletxtView.setText(resources.getText(getCategoryTitleid()));

		prepareBodypartForComponentView(otherPart);

		return viewcomponent;
	}

	protected abstract int getCategoryTitleid();

	protected abstract int getCategoryImageId();

	/**
	 * Receives the command_part ViewStub typed as View, so a subclass must cast it back to
	 * ViewStub to inflate it.
	 */
	protected abstract void prepareBodypartForComponentView(View otherPart);

}
