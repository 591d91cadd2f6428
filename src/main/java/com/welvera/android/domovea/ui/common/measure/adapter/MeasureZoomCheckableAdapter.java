/*
 * List adapter for the zoom choices. Each row shows an image, a name and a check mark, all read
 * from a MeasureZoomViewModel in the list held by the base CheckableAdapter. Rows are built with
 * the view-holder pattern: a holder is created and stored in the view's tag when the view is
 * inflated, and read back when a view is reused.
 */
package com.welvera.android.domovea.ui.common.measure.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.adapter.CheckableAdapter;

import java.util.List;

public class MeasureZoomCheckableAdapter extends CheckableAdapter<MeasureZoomViewModel> {

	public MeasureZoomCheckableAdapter(final Context context, final List<MeasureZoomViewModel> checkableViewModelList) {
		super(context, checkableViewModelList, false, false);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final CheckableViewHolder checkableHolder;
		View cellView = convertView;
		// Only a new view is inflated and its children looked up. A reused view brings its holder
		// in the tag, so findViewById runs once per view, not once per bind.
		if (cellView == null) {
			checkableHolder = new CheckableViewHolder();
			cellView = inflater.inflate(R.layout.tablet_measure_checkable_item, null);
			checkableHolder.displayName = (TextView) cellView.findViewById(R.id.display_name);
			checkableHolder.displayImage = (ImageView) cellView.findViewById(R.id.display_image);
			checkableHolder.checkImage = (ImageView) cellView.findViewById(R.id.check_image);
			cellView.setTag(checkableHolder);
		} else {
			checkableHolder = (CheckableViewHolder) cellView.getTag();
		}
		final MeasureZoomViewModel viewModel = checkableViewModelList.get(position);
		checkableHolder.displayImage.setImageResource(viewModel.displayImageId);
		checkableHolder.displayName.setText(viewModel.displayName);
		// INVISIBLE, not GONE, hides an unchecked mark but keeps its space, so checked and
		// unchecked rows line up the same.
		if (viewModel.isChecked()) {
			checkableHolder.checkImage.setVisibility(View.VISIBLE);
			checkableHolder.checkImage.setImageResource(R.drawable.buttons_b_boxcheckpic);
		} else {
			checkableHolder.checkImage.setVisibility(View.INVISIBLE);
		}
		return cellView;
	}

	/**
	 * Holds references to the row's child views so a reused row can be filled without looking them
	 * up again.
	 */
	public static class CheckableViewHolder {
		public ImageView checkImage;
		public ImageView displayImage;
		public TextView displayName;
	}
}
