/*
 * Backs a list of front choices with checkable rows. Each row shows a FrontViewModel's display
 * name, and shows a check image only when that model is checked. Callers can swap in a model at a
 * position and read its checked state or front index by the same position. Selection rules are
 * passed on unchanged to CheckableAdapter.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.weathercomfort.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.adapter.CheckableAdapter;

import java.util.List;

public class FrontCheckableAdapter extends CheckableAdapter<FrontViewModel> {

	public FrontCheckableAdapter(Context context,
			List<FrontViewModel> checkableViewModelList,
			boolean multiSelection, boolean atLeastOneChecked) {
		super(context, checkableViewModelList, multiSelection,
				atLeastOneChecked);
	}

	/**
	 * Replaces the model in place and redraws every row; index must lie within the current list or
	 * set throws.
	 */
	public void setViewModelAtIndex(int index, FrontViewModel viewModel) {
		checkableViewModelList.set(index, viewModel);
		notifyDataSetChanged();
	}

	public boolean isCheckedAtIndex(int index) {
		return checkableViewModelList.get(index).isChecked();
	}

	public int frontIndexAtIndex(int index) {
		return checkableViewModelList.get(index).frontIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckableViewHolder checkableHolder;
		// Rows are recycled: the holder built at inflate time is stored as the view's tag, so
		// later calls skip the findViewById lookups.
		if (null == convertView) {
			checkableHolder = new CheckableViewHolder();
			convertView = inflater.inflate(
					R.layout.smartphone_settings_checkable_item, null);
			checkableHolder.displayName = (TextView) convertView
					.findViewById(R.id.display_name);
			checkableHolder.checkImage = (ImageView) convertView
					.findViewById(R.id.check_image);
			convertView.setTag(checkableHolder);
		} else {
			checkableHolder = (CheckableViewHolder) convertView.getTag();
		}
		FrontViewModel viewModel = checkableViewModelList.get(position);
		checkableHolder.displayName
				.setText(viewModel.displayName);
		if(viewModel.isChecked()) {
			checkableHolder.checkImage.setVisibility(View.VISIBLE);
			checkableHolder.checkImage.setImageResource(R.drawable.buttons_b_boxcheckpic);
		} else {
			// GONE rather than INVISIBLE, so an unchecked row leaves no room for the image. A
			// recycled row must be reset here because it may still show the previous row's check.
			checkableHolder.checkImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class CheckableViewHolder {
		public TextView displayName;
		public ImageView checkImage;
	}
}
