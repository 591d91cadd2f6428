/*
 * Supplies the rows for the settings' choice lists. The base adapter keeps the list and the
 * checked states, while this class only builds each row view. Recycled rows reuse their child
 * views through a CheckableViewHolder kept as the view's tag.
 */
package com.welvera.android.domovea.ui.common.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;

import java.util.List;

/**
 * The settings' checkable list: the shared checkable list behaviour
 * ({@link com.welvera.android.domovea.ui.common.support.adapter.CheckableAdapter}) with rows that
 * show a name and a tick while checked.
 */
public class CheckableAdapter extends com.welvera.android.domovea.ui.common.support.adapter.CheckableAdapter<CheckableAdapter.CheckableViewModel> {

	/**
	 * Both flags go unchanged to the base adapter. The choice pages pass false and true: one row
	 * checked at a time, and never none.
	 */
	public CheckableAdapter(Context context, List<CheckableViewModel> checkableViewModelList, boolean multiSelection,
			boolean atLeastOneChecked) {
		super(context, checkableViewModelList, multiSelection, atLeastOneChecked);
	}

	/**
	 * Caches the two child views so that findViewById runs once for each inflated row, not once
	 * each time a row is bound.
	 */
	public static class CheckableViewHolder {
		public TextView displayName;
		public ImageView checkImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckableViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.smartphone_settings_checkable_item, null);
			holder = new CheckableViewHolder();
			holder.displayName = (TextView) convertView.findViewById(R.id.display_name);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.check_image);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder as its tag.
			holder = (CheckableViewHolder) convertView.getTag();
		}
		CheckableViewModel viewModel = checkableViewModelList.get(position);
		holder.displayName.setText(viewModel.displayName);
		// The image is set on every bind, and only its visibility follows the checked state.
		holder.checkImage.setImageResource(R.drawable.buttons_b_boxcheckpic);
		// INVISIBLE rather than GONE keeps the tick's space, so names stay aligned whether or not
		// a row is checked.
		holder.checkImage.setVisibility(viewModel.isChecked() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	/**
	 * A row: the id of what it stands for, its name and its checked state.
	 */
	public static class CheckableViewModel extends com.welvera.android.domovea.ui.common.support.adapter.CheckableAdapter.AbstractCheckableViewModel {

		public String displayName;

		public CheckableViewModel(int id, String displayName, boolean isChecked) {
			super(id, isChecked);
			this.displayName = displayName;
		}
	}
}
