/*
 * Shows the adapter's selected row inside this frame, and a click opens a dialog listing the
 * adapter's items. Picking an item goes through selectPosition, which stores the selection in the
 * adapter and then tells the listener. The adapter owns the selection state: an observer
 * registered on it redraws the shown row on each data change. setDropdownAdapter moves that
 * observer from the old adapter to the new one.
 */
package com.welvera.android.domovea.ui.common.support.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.welvera.android.domovea.ui.common.support.adapter.DomoveaDropdownAdapter;

/**
 * Drop-down list: shows the selected item's row; a click opens the list of items, and picking
 * one selects it and tells the listener. {@link #setSelectedItem} selects without telling it.
 */
public class DropDownList<T> extends FrameLayout {

	/** Told when the user picks an item. */
	public interface Listener<T> {
		void onSelectionChange(T item);
	}

	private DomoveaDropdownAdapter<T> adapter;
	private Listener<T> listener;
	private View selectedView;
	/**
	 * Redraws the shown row whenever the adapter reports a change, so it tracks both the data and
	 * the selection.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshSelectedView();
		}
	};

	public DropDownList(Context context) {
		super(context);
		init();
	}

	public DropDownList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DropDownList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});
	}

	public void setDropdownAdapter(DomoveaDropdownAdapter<T> adapter) {
		// Unhooks the old adapter so its later changes no longer redraw this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// Drops the old row so it is not handed to the new adapter as a view to reuse.
		selectedView = null;
		removeAllViews();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		refreshSelectedView();
	}

	public DomoveaDropdownAdapter<T> getDropdownAdapter() {
		return adapter;
	}

	public void setListener(Listener<T> listener) {
		this.listener = listener;
	}

	/** Selects the item without telling the listener. */
	public void setSelectedItem(T item) {
		if (adapter != null) {
			adapter.setSelectedItem(item);
		}
		refreshSelectedView();
	}

	public T getSelectedItem() {
		return adapter == null ? null : adapter.getSelectedItem();
	}

	/** The user picks the item at this position. */
	public void selectPosition(int position) {
		// Needs an adapter set; the dialog passes positions of that same adapter.
		T item = adapter.getItem(position);
		setSelectedItem(item);
		if (listener != null) {
			listener.onSelectionChange(item);
		}
	}

	private void showList() {
		// There is no list to show when there are no items, and a disabled view does not open it.
		if (adapter == null || adapter.getCount() == 0 || !isEnabled()) {
			return;
		}
		new AlertDialog.Builder(getContext()).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				selectPosition(which);
			}
		}).show();
	}

	private void refreshSelectedView() {
		if (adapter == null) {
			return;
		}
		int position = adapter.getSelectedPosition();
		// A negative position means no selection: the old row is hidden but keeps its space.
		if (position < 0) {
			if (selectedView != null) {
				selectedView.setVisibility(View.INVISIBLE);
			}
			return;
		}
		// The current row is passed in for reuse and is only swapped when the adapter returns
		// another view.
		View view = adapter.getView(position, selectedView, this);
		view.setVisibility(View.VISIBLE);
		// The row takes its pressed and enabled look from this clickable frame.
		view.setDuplicateParentStateEnabled(true);
		if (view != selectedView) {
			removeAllViews();
			addView(view);
			selectedView = view;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.5f);
	}
}
