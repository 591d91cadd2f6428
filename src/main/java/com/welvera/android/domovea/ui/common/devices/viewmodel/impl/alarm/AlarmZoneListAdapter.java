/*
 * Adapts a list of ModelViewBuilder items to a ListView and keeps a single selection across them.
 * Each row is rendered by its own builder. On a click the adapter first unselects the previous
 * item, through its visible cell or, when that row is scrolled out, through the builder alone. It
 * then lets the clicked builder toggle itself and records the position only if the builder reports
 * itself selected. The position can be read and restored later; restoring re-marks the builder or
 * falls back to no selection.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvera.android.domovea.ui.common.devices.viewmodel.ModelViewBuilder;

import java.util.ArrayList;
import java.util.List;

public class AlarmZoneListAdapter extends BaseAdapter implements ListAdapter, AdapterView.OnItemClickListener {

	private static final String TAG = AlarmZoneListAdapter.class.getSimpleName();

	public static final int NO_SELECTION = -1;

	private final LayoutInflater inflater;

	private final List<ModelViewBuilder> dataObjectViewModelList = new ArrayList<ModelViewBuilder>();
	private int selectedItemPosition = NO_SELECTION;

	public AlarmZoneListAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * Copies into the adapter's own list. The selected position is only reset when it is out of range,
	 * so it may point at a different item afterwards.
	 */
	public void setModel(List<ModelViewBuilder> data) {
		dataObjectViewModelList.clear();
		dataObjectViewModelList.addAll(data);
		if (selectedItemPosition >= dataObjectViewModelList.size()) {
			selectedItemPosition = NO_SELECTION;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataObjectViewModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataObjectViewModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return ((ModelViewBuilder) getItem(position)).getViewModelType();
	}

	@Override
	public int getViewTypeCount() {
		// Fixed count of view types; Android requires every getViewModelType result to lie between
		// 0 and 42 here, or view recycling breaks.
		return 43;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ModelViewBuilder deviceViewModel = (ModelViewBuilder) getItem(position);
		// The first and last flags come from the position: with three items, position 0 is first
		// and 2 is last, and a single item is both.
		return deviceViewModel.prepareCellView(inflater, convertView, position == 0, position == getCount() - 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		final ListView listView = (ListView) parent;
		// Clicking the row that is already selected skips this step, leaving the toggle below to
		// unselect it.
		if (selectedItemPosition != NO_SELECTION && selectedItemPosition != position) {
			ModelViewBuilder previousSelectedDeviceViewModel = (ModelViewBuilder) getItem(selectedItemPosition);
			if (selectedItemPosition >= listView.getFirstVisiblePosition() && selectedItemPosition <= listView
					.getLastVisiblePosition()) {
				// The child index is relative to the first visible row: selected row 7 with row 5
				// first visible gives child 2.
				View previousSelectedDeviceView = listView.getChildAt(selectedItemPosition - listView.getFirstVisiblePosition());
				previousSelectedDeviceViewModel.handleVisibleUnselection(previousSelectedDeviceView, listView);

			} else {
				previousSelectedDeviceViewModel.handleInvisibleUnselection();
			}
		}

		// Selection
		ModelViewBuilder deviceViewModel = (ModelViewBuilder) getItem(position);
		// The builder decides whether the click selected or unselected it; the adapter only
		// mirrors that result.
		boolean isSelected = deviceViewModel.handleVisibleToggleSelection(view, listView);
		if (isSelected) {
			selectedItemPosition = position;
		} else {
			selectedItemPosition = NO_SELECTION;
		}

		// Scroll to the clicked item after a small delay
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.smoothScrollToPosition(position);
			}
		}, 100);
	}

	public int getSelectedItemPosition() {
		return selectedItemPosition;
	}

	public void restoreSelectedItemPosition(int selectedItemPosition) {
		this.selectedItemPosition = selectedItemPosition;
		try {
			// A stale position, or NO_SELECTION (-1), makes get throw; the selection is then cleared.
			ModelViewBuilder deviceViewModel = (ModelViewBuilder) getItem(selectedItemPosition);
			deviceViewModel.setSelected();

		} catch (IndexOutOfBoundsException e) {
			this.selectedItemPosition = NO_SELECTION;
			Log.w(TAG, "Can't restore selected item, position don't exist anymore : " + selectedItemPosition);
		}
	}
}
