package com.welvera.android.domovea.ui.common.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List of checkable rows. A click on a row toggles it (multi selection) or checks only it (single
 * selection); with atLeastOneChecked, the last checked row cannot be unchecked. Observers are
 * told of each change through notifyDataSetChanged. Subclasses build the row views.
 */
public abstract class CheckableAdapter<T extends CheckableAdapter.AbstractCheckableViewModel> extends BaseAdapter implements AdapterView.OnItemClickListener {

	protected final Context ctx;
	protected final LayoutInflater inflater;
	protected final List<T> checkableViewModelList;
	protected final boolean multiSelection;
	protected final boolean atLeastOneChecked;

	public CheckableAdapter(Context context, List<T> checkableViewModelList, boolean multiSelection, boolean atLeastOneChecked) {
		this.ctx = context;
		this.inflater = LayoutInflater.from(context);
		this.checkableViewModelList = checkableViewModelList;
		this.multiSelection = multiSelection;
		this.atLeastOneChecked = atLeastOneChecked;
	}

	@Override
	public int getCount() {
		return checkableViewModelList.size();
	}

	@Override
	public T getItem(int position) {
		return checkableViewModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return checkableViewModelList.get(position).id;
	}

	/**
	 * @return the checked rows, in list order
	 */
	public List<T> getCheckedItems() {
		List<T> result = new java.util.ArrayList<T>();
		for (T viewModel : checkableViewModelList) {
			if (viewModel.isChecked()) {
				result.add(viewModel);
			}
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		toggle(position);
	}

	/**
	 * Applies a click on the row at this position.
	 */
	public void toggle(int position) {
		T clicked = checkableViewModelList.get(position);
		if (multiSelection) {
			if (clicked.isChecked() && atLeastOneChecked && getCheckedItems().size() <= 1) {
				return;
			}
			clicked.setChecked(!clicked.isChecked());
		} else {
			if (clicked.isChecked()) {
				if (atLeastOneChecked) {
					return;
				}
				clicked.setChecked(false);
			} else {
				for (T viewModel : checkableViewModelList) {
					viewModel.setChecked(false);
				}
				clicked.setChecked(true);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * A row of a checkable list: an id and a checked state.
	 */
	public abstract static class AbstractCheckableViewModel {
		public int id;
		public boolean isChecked;

		public AbstractCheckableViewModel(int id, boolean isChecked) {
			this.id = id;
			this.isChecked = isChecked;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean checked) {
			this.isChecked = checked;
		}
	}
}
