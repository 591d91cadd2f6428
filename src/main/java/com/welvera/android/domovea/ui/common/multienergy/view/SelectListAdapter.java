package com.welvera.android.domovea.ui.common.multienergy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvera.android.domovea.R;

import java.util.List;

/**
 * List adapter of items of which one is selected: each row (the given layout, with a text view
 * R.id.text and a check mark R.id.check_image) shows the item's name, and the selected row its
 * check mark. A click on a row selects its item and tells the listener.
 */
public abstract class SelectListAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {

	/** Told when the user selects an item. */
	public interface Listener {
		void onSelectionChanged(Object obj);
	}

	private final Context context;
	private final List<T> model;
	private final int layoutId;
	private T selectedItem;
	private Listener listener;

	public SelectListAdapter(Context context, List<T> model, int layoutId) {
		this.context = context;
		this.model = model;
		this.layoutId = layoutId;
	}

	/** Label of the item. */
	public abstract String getName(T item);

	public T getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(T selectedItem) {
		this.selectedItem = selectedItem;
		notifyDataSetChanged();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return model == null ? 0 : model.size();
	}

	@Override
	public T getItem(int position) {
		return model.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		T item = getItem(position);
		TextView text = (TextView) view.findViewById(R.id.text);
		if (text != null) {
			text.setText(getName(item));
		}
		boolean selected = item == null ? selectedItem == null : item.equals(selectedItem);
		View check = view.findViewById(R.id.check_image);
		if (check != null) {
			check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		}
		view.setActivated(selected);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setSelectedItem(getItem(position));
		if (listener != null) {
			listener.onSelectionChanged(selectedItem);
		}
	}
}
