package com.welvera.android.domovea.ui.common.devices;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvera.android.domovea.ui.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a device list, one view builder per shown object. A tap selects the row (its builder
 * expands it or opens its detail); with swipe enabled, a horizontal swipe shows the row's swipe
 * button and hides the one shown before.
 */
public class DevicesAdapter extends DomoveaAdapter implements ListAdapter, AdapterView.OnItemClickListener, CellSwipeHandler {

	private static final String TAG = DevicesAdapter.class.getSimpleName();

	/** Greater than every view builder's getViewModelType. */
	private static final int VIEW_TYPE_COUNT = 43;

	private final List<ModelViewBuilder> dataObjectViewModelList;
	private final ListView listView;
	private final boolean swipeEnabled;

	private int selectedItemPosition = CellSwipeHandler.NO_SELECTION;
	private int swipedItemPosition = CellSwipeHandler.NO_SELECTION;

	/**
	 * @param listView
	 *            the list showing this adapter: its item clicks come here
	 * @param swipeEnabled
	 *            true when the rows have a swipe action
	 */
	public DevicesAdapter(Context context, List<ModelViewBuilder> dataObjectViewModelList, ListView listView, boolean swipeEnabled) {
		super(context);
		this.dataObjectViewModelList = new ArrayList<ModelViewBuilder>(dataObjectViewModelList);
		this.listView = listView;
		this.swipeEnabled = swipeEnabled;
		listView.setOnItemClickListener(this);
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
		return VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModelViewBuilder viewBuilder = (ModelViewBuilder) getItem(position);
		View view = viewBuilder.prepareCellView(inflater, convertView, position == 0, position == getCount() - 1);
		if (swipeEnabled) {
			// The touch listener takes the whole gesture, so it also reports the taps.
			view.setOnTouchListener(new CellTouchListener(this, position));
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		toggleSelection(view, position - listView.getHeaderViewsCount());
	}

	/*
	 * CellSwipeHandler
	 */

	@Override
	public void handleCellSwipe(int position) {
		if (swipedItemPosition != CellSwipeHandler.NO_SELECTION && swipedItemPosition < getCount()) {
			ModelViewBuilder previous = (ModelViewBuilder) getItem(swipedItemPosition);
			previous.setSwipeButtonVisibility(getVisibleView(swipedItemPosition), false, true);
		}
		swipedItemPosition = position;
		if (position != CellSwipeHandler.NO_SELECTION && position < getCount()) {
			ModelViewBuilder swiped = (ModelViewBuilder) getItem(position);
			swiped.setSwipeButtonVisibility(getVisibleView(position), true, true);
		}
	}

	@Override
	public void handleCellClick(View view, int position) {
		toggleSelection(view, position);
	}

	@Override
	public int getCurrentSwipedItemPosition() {
		return swipedItemPosition;
	}

	/*
	 * Selection
	 */

	/**
	 * Position of the selected row, CellSwipeHandler.NO_SELECTION when none.
	 */
	public int getSelectedItemPosition() {
		return selectedItemPosition;
	}

	/**
	 * Marks the row at this position as selected (after a restore); its next drawing shows it so.
	 */
	public void restoreSelectedItemPosition(int selectedItemPosition) {
		this.selectedItemPosition = CellSwipeHandler.NO_SELECTION;
		if (selectedItemPosition >= 0 && selectedItemPosition < getCount()) {
			this.selectedItemPosition = selectedItemPosition;
			((ModelViewBuilder) getItem(selectedItemPosition)).setSelected();
		} else if (selectedItemPosition != CellSwipeHandler.NO_SELECTION) {
			Log.w(TAG, "Can't restore selected item, position don't exist anymore : " + selectedItemPosition);
		}
	}

	/**
	 * Marks the row at this position as swiped (after a restore); its next drawing shows its swipe
	 * button.
	 */
	public void restoreSwipedItemPosition(int swipedItemPosition) {
		this.swipedItemPosition = CellSwipeHandler.NO_SELECTION;
		if (swipedItemPosition >= 0 && swipedItemPosition < getCount()) {
			this.swipedItemPosition = swipedItemPosition;
			((ModelViewBuilder) getItem(swipedItemPosition)).setCellSwiped();
		} else if (swipedItemPosition != CellSwipeHandler.NO_SELECTION) {
			Log.w(TAG, "Can't restore swiped item, position don't exist anymore : " + swipedItemPosition);
		}
	}

	private void toggleSelection(View view, int position) {
		if (position < 0 || position >= getCount()) {
			return;
		}
		// The previous row is unselected through its view while visible, else only its flag.
		if (selectedItemPosition != CellSwipeHandler.NO_SELECTION && selectedItemPosition != position && selectedItemPosition < getCount()) {
			ModelViewBuilder previous = (ModelViewBuilder) getItem(selectedItemPosition);
			View previousView = getVisibleView(selectedItemPosition);
			if (previousView != null) {
				previous.handleVisibleUnselection(previousView, listView);
			} else {
				previous.handleInvisibleUnselection();
			}
		}
		ModelViewBuilder viewBuilder = (ModelViewBuilder) getItem(position);
		boolean selected = viewBuilder.handleVisibleToggleSelection(view, listView);
		selectedItemPosition = selected ? position : CellSwipeHandler.NO_SELECTION;
	}

	/**
	 * The view of the row at this position while it is on screen, else null.
	 */
	private View getVisibleView(int position) {
		int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
		int index = position - first;
		if (index < 0 || index >= listView.getChildCount()) {
			return null;
		}
		return listView.getChildAt(index);
	}
}
