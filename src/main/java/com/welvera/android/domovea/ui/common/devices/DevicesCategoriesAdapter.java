package com.welvera.android.domovea.ui.common.devices;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.connector.common.CategoryEnum;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the device category filter: one checkable row per offered category. When the offer
 * holds {@link CategoryEnum#ALL}, ALL excludes the other categories: checking ALL unchecks them,
 * checking another unchecks ALL, and unchecking the last one checks ALL again.
 */
public class DevicesCategoriesAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener {

	/**
	 * Told of every change of the checked categories.
	 */
	public interface OnSelectionChangeListener {
		/**
		 * @param categories
		 *            the checked categories, in the list's order
		 */
		void onSelectionChanged(List<CategoryEnum> categories);
	}

	private static class CategoryViewHolder {
		ImageView icon;
		TextView name;
		ImageView check;
	}

	private final List<CategoryEnum> categories;
	private final Set<CategoryEnum> selected = new HashSet<CategoryEnum>();
	private final ListView listView;
	private OnSelectionChangeListener listener;

	/**
	 * @param categories
	 *            the offered categories, in their shown order
	 * @param selectedCategories
	 *            ordinals of the categories checked at first; null or empty checks ALL when
	 *            offered, nothing otherwise (no filter)
	 * @param listView
	 *            the list showing the rows
	 */
	public DevicesCategoriesAdapter(Context ctx, List<CategoryEnum> categories, List<Integer> selectedCategories, ListView listView) {
		super(ctx);
		this.categories = new ArrayList<CategoryEnum>(categories);
		this.listView = listView;
		if (selectedCategories != null) {
			for (Integer ordinal : selectedCategories) {
				if (ordinal != null && ordinal >= 0 && ordinal < CategoryEnum.values().length) {
					CategoryEnum category = CategoryEnum.values()[ordinal];
					if (this.categories.contains(category)) {
						selected.add(category);
					}
				}
			}
		}
		if (selected.isEmpty() && hasAll()) {
			selected.add(CategoryEnum.ALL);
		}
	}

	public void setListener(OnSelectionChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * The checked categories in the list's order (an ArrayList).
	 */
	public ArrayList<CategoryEnum> getSelectedItems() {
		ArrayList<CategoryEnum> result = new ArrayList<CategoryEnum>();
		for (CategoryEnum category : categories) {
			if (selected.contains(category)) {
				result.add(category);
			}
		}
		return result;
	}

	/**
	 * Checks every category (only ALL when it is offered, since it stands for all of them).
	 */
	public void selectAll() {
		selected.clear();
		if (hasAll()) {
			selected.add(CategoryEnum.ALL);
		} else {
			selected.addAll(categories);
		}
		selectionChanged();
	}

	/**
	 * Unchecks every category.
	 */
	public void unselectAll() {
		selected.clear();
		selectionChanged();
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return categories.get(position).ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		CategoryViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.common_devices_categories_cell, null);
			holder = new CategoryViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.category_icon);
			holder.name = (TextView) view.findViewById(R.id.category_name);
			holder.check = (ImageView) view.findViewById(R.id.category_check);
			view.setTag(holder);
		} else {
			holder = (CategoryViewHolder) view.getTag();
		}
		CategoryEnum category = categories.get(position);
		holder.icon.setImageResource(category.getGreyIconResId());
		holder.name.setText(category.getNameResourceId());
		holder.check.setImageResource(selected.contains(category) ? R.drawable.buttons_b_boxcheck : R.drawable.buttons_b_boxuncheck);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		position -= listView.getHeaderViewsCount();
		if (position < 0 || position >= categories.size()) {
			return;
		}
		CategoryEnum category = categories.get(position);
		if (selected.contains(category)) {
			selected.remove(category);
			if (selected.isEmpty() && hasAll()) {
				selected.add(CategoryEnum.ALL);
			}
		} else if (category == CategoryEnum.ALL) {
			selected.clear();
			selected.add(CategoryEnum.ALL);
		} else {
			selected.remove(CategoryEnum.ALL);
			selected.add(category);
		}
		selectionChanged();
	}

	private boolean hasAll() {
		return categories.contains(CategoryEnum.ALL);
	}

	private void selectionChanged() {
		notifyDataSetChanged();
		if (listener != null) {
			listener.onSelectionChanged(getSelectedItems());
		}
	}
}
