package com.welvera.android.domovea.ui.common.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvera.android.domovea.R;

import java.util.List;

/**
 * Adapter of a {@link com.welvera.android.domovea.ui.common.support.view.DropDownList}: the items and
 * the one that is selected. Subclasses fill the row views (layout with a text view R.id.text by
 * default).
 */
public abstract class DomoveaDropdownAdapter<T> extends BaseAdapter {

	protected final Context ctx;
	/** The items (same list as {@link #model}). */
	protected List<T> uiModel;
	/** The items (same list as {@link #uiModel}). */
	protected List<T> model;
	private T selectedItem;

	public DomoveaDropdownAdapter(Context context, List<T> uiModel) {
		this.ctx = context;
		this.uiModel = uiModel;
		this.model = uiModel;
		if (uiModel != null && !uiModel.isEmpty()) {
			selectedItem = uiModel.get(0);
		}
	}

	/**
	 * Replaces the items; the selection is kept when the new items hold it, else the first item
	 * is selected.
	 */
	public void setModel(List<T> newModel) {
		this.uiModel = newModel;
		this.model = newModel;
		if (newModel == null || newModel.isEmpty()) {
			selectedItem = null;
		} else if (!newModel.contains(selectedItem)) {
			selectedItem = newModel.get(0);
		}
		notifyDataSetChanged();
	}

	/**
	 * @return the layout of a row
	 */
	protected int getMainViewResourceId() {
		return R.layout.common_support_dropdown_item;
	}

	/**
	 * Fills the row view of the item at this position.
	 */
	protected abstract void fillCellView(int position, View view);

	@Override
	public int getCount() {
		return uiModel == null ? 0 : uiModel.size();
	}

	@Override
	public T getItem(int position) {
		return uiModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(ctx).inflate(getMainViewResourceId(), parent, false);
		}
		fillCellView(position, view);
		return view;
	}

	public T getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(T selectedItem) {
		this.selectedItem = selectedItem;
		notifyDataSetChanged();
	}

	/**
	 * @return the position of the selected item, -1 when none
	 */
	public int getSelectedPosition() {
		return uiModel == null ? -1 : uiModel.indexOf(selectedItem);
	}
}
