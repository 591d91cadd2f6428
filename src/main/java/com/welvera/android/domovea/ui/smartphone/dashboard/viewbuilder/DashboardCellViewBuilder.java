/*
 * Base for smartphone dashboard cells. It fills the shared cell part (name, description and image)
 * from the DashboardModel, and lets subclasses supply the image resource and, optionally, a state
 * part. A ViewStub is inflated only the first time; later calls reuse the CellPartViewHolder
 * stored as the view's tag. No detail part is built.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard.viewbuilder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.StandardModelViewBuilder;

public abstract class DashboardCellViewBuilder<T extends DashboardModel> extends StandardModelViewBuilder<DashboardModel> {

	public DashboardCellViewBuilder(DashboardModel dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
	}

	/**
	 * Reassigned on every prepare call, so it always refers to the holder of the most recently
	 * prepared cell view.
	 */
	protected CellPartViewHolder cellPartViewHolder;
	/**
	 * Optional: when null, the description status step is skipped.
	 */
	protected DashboardHelper helper;

	@Override
	protected View prepareCellPartForCellView(View cellRootView) {

		// The default path always asks the subclass for a state part.
		return prepareCellPartForCellView(cellRootView, true);
	}
	
	/**
	 * Final, so the stub and holder handling stays the same for every subclass. Passing false
	 * skips prepareStatePartForCellView.
	 */
	protected final View prepareCellPartForCellView(View cellRootView, boolean inflateStatePart) {

		// First use: inflate the stub and cache the child views in a holder kept as tag
		if(cellRootView instanceof ViewStub) {
			
			((ViewStub) cellRootView).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_basicdataobjectviewmodel);
			// inflate() swaps the stub for the inflated layout. From here on, that inflated view
			// is what gets tagged and returned.
			cellRootView =  ((ViewStub)cellRootView).inflate();
			
			cellPartViewHolder = new CellPartViewHolder();
			cellPartViewHolder.deviceName = (TextView) cellRootView.findViewById(R.id.device_name);
			cellPartViewHolder.descriptionStatusViewHolder.textStatus = (TextView) cellRootView.findViewById(R.id.device_description);
			cellPartViewHolder.image = (ImageView) cellRootView.findViewById(R.id.image);
			cellPartViewHolder.statePart = cellRootView.findViewById(R.id.state_part);

			cellRootView.setTag(cellPartViewHolder);
		}
		else {
			// Assumes an earlier call tagged this view with a CellPartViewHolder. A view reaching
			// here without that tag would fail on the cast or on the field access below.
			cellPartViewHolder = (CellPartViewHolder) cellRootView.getTag();
		}
		
		cellPartViewHolder.deviceName.setText(dataObject.objectName);
		cellPartViewHolder.descriptionStatusViewHolder.textStatus.setText(dataObject.objectDescription);
		
		// The resource id comes from the subclass's getImageRessource.
		imageWorker.loadImage(getImageRessource(), cellPartViewHolder.image);
		
		if(inflateStatePart) {
			// The subclass receives the currently cached state view. A non-null result replaces it
			// in the holder, so the next call sees the new view; null keeps the old one.
			View statePart = prepareStatePartForCellView(cellPartViewHolder.statePart);
			
			if (statePart != null) {
				cellPartViewHolder.statePart = statePart; 
			}
		}
		
		
		if(helper != null) {
			// Runs last, after the name and description texts have been set.
			helper.handleDescriptionStatus(cellPartViewHolder.descriptionStatusViewHolder);
		}
		
		return cellRootView;
	}

	
	protected abstract int getImageRessource();

	/**
	 * The default adds nothing, which leaves the holder's statePart unchanged.
	 */
	protected View prepareStatePartForCellView(View cellState) {
		return null;
	}
	
	
	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub detailRootView) {
		// Returning null means dashboard cells never build a detail part.
		return null;
	}

	public static class CellPartViewHolder {
		public TextView deviceName;
		public ImageView image;
		public View statePart;
		/**
		 * Created eagerly so the first inflation can assign textStatus into it directly.
		 */
		public DashboardHelper.DescriptionStatusViewHolder descriptionStatusViewHolder = new DashboardHelper.DescriptionStatusViewHolder(); 

	}
}
