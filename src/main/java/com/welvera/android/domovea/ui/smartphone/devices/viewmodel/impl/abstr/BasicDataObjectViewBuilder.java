package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;

/**
 * Builder for viewmodel to display objects with a name, a description and an icon.<br />
 * "Basic" here means "not configurable" as to which fields to display and so on
 * 
 * 
 */
public abstract class BasicDataObjectViewBuilder<T extends DataObject> extends ResourceDataObjectViewBuilder<T>{
	
	/**
	 * Holder for the views of the alwaysVisiblePart of a grid cell
	 */
	public static class CellPartViewHolder {
		public TextView deviceDescription;
		public TextView deviceName;
		public ImageView image;
		public View statePart;
	}

	/**
	 * Constructor
	 * 
	 * @param interactiveObject
	 *        the object managed by this view model
	 * @param builderArgs
	 *        the arguments for this builder
	 */
	public BasicDataObjectViewBuilder(T interactiveObject, ViewBuilderArgs builderArgs) {
		super(interactiveObject, builderArgs);
	}

	@Override
	protected View prepareCellPartForCellView(View cellView) {
		// The plain cell always lets children fill the state part. The two-argument form with
		// false lets a subclass skip it.
		return this.prepareCellPartForCellView(cellView, true);
	}

	/**
	 * A subclass may return another layout, but it must contain views with the ids device_name,
	 * device_description, image and state_part. The name, description and icon are written without
	 * null checks.
	 */
	protected int getCellLayoutResourceId() {
		return R.layout.smartphone_devices_viewmodel_impl_basicdataobjectviewmodel;
	}

	protected final View prepareCellPartForCellView(View cellView, boolean handleStatePart) {
		CellPartViewHolder viewHolder;
		// A ViewStub means this part is shown for the first time. Inflating replaces the stub in
		// its parent, and a stub can be inflated only once, so the caller must keep the returned
		// view.
		if (cellView instanceof ViewStub) { // first time !
			((ViewStub) cellView).setLayoutResource(getCellLayoutResourceId());
			cellView = ((ViewStub) cellView).inflate();
			// initialize the holder
			viewHolder = new CellPartViewHolder();
			viewHolder.deviceName = (TextView) cellView.findViewById(R.id.device_name);
			viewHolder.deviceDescription = (TextView) cellView.findViewById(R.id.device_description);
			viewHolder.image = (ImageView) cellView.findViewById(R.id.image);
			viewHolder.statePart = cellView.findViewById(R.id.state_part);
			// add the holder
			cellView.setTag(viewHolder);
		} else {
			// The holder tag is only set in the branch above, so a view that is not a stub must be
			// one this method returned earlier.
			viewHolder = (CellPartViewHolder) cellView.getTag();
		}
		// writes the title
		viewHolder.deviceName.setText(this.dataObject.objectName);

		// writes the description
		viewHolder.deviceDescription.setText(this.getDescription());

		// writes the icon
		this.loadDataObjectIcon(viewHolder.image);

		if (handleStatePart) {
			// let children add their components
			View childView = prepareStatePartForCellView(viewHolder.statePart);
			// update the state part id if needed
			if (childView != null) {
				// The holder keeps the view the child returned, so the next call gets the inflated
				// state part rather than the stub that was already used.
				viewHolder.statePart = childView;
			}
		}

		return cellView;
	}

	/**
	 * When a stub was inflated, return the inflated view. Returning null keeps the view the holder
	 * already has.
	 */
	protected View prepareStatePartForCellView(View statePartView) {
		// by default, do nothing, no state to display
		return null;
	}

	/**
	 * Returning null leaves the detail stub uninflated.
	 */
	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub detailView) {
		// by default, do nothing
		return null;
	}

}
