/*
 * List adapter for the tariff choices. Each row shows a tariff name and a box drawable, read from
 * a TariffViewModel in the base CheckableAdapter's list. It inflates the same row layout as the
 * zoom adapter but does not fill the image view, and it caches its views in a holder kept in each
 * row's tag.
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

public class TariffCheckableAdapter extends CheckableAdapter<TariffViewModel> {

	public TariffCheckableAdapter(final Context context, final List<TariffViewModel> checkableViewModelList) {
		super(context, checkableViewModelList, true, true);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final CheckableViewHolder checkableHolder;
		View cellView = convertView;
		// Child views are looked up only when a view is first inflated. A reused view gets its
		// holder back from the tag.
		if (cellView == null) {
			checkableHolder = new CheckableViewHolder();
			cellView = inflater.inflate(R.layout.tablet_measure_checkable_item, null);
			checkableHolder.displayName = (TextView) cellView.findViewById(R.id.display_name);
			checkableHolder.checkImage = (ImageView) cellView.findViewById(R.id.check_image);
			cellView.setTag(checkableHolder);
		} else {
			checkableHolder = (CheckableViewHolder) cellView.getTag();
		}
		final TariffViewModel viewModel = checkableViewModelList.get(position);
		checkableHolder.displayName.setText(viewModel.displayName);
		// The check image stays visible in both states and only its drawable switches between the
		// checked and unchecked box.
		if (viewModel.isChecked()) {
			checkableHolder.checkImage.setImageResource(R.drawable.buttons_b_boxcheck);
		} else {
			checkableHolder.checkImage.setImageResource(R.drawable.buttons_b_boxuncheck);
		}
		return cellView;
	}

	public static class CheckableViewHolder {
		public ImageView checkImage;
		public TextView displayName;
	}
}
