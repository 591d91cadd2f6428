package com.welvera.android.domovea.ui.common.multienergy.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The label of an item chosen among several; when editable, a tap opens the list to choose
 * another.
 */
public class SelectListTextView<T> extends TextView {

	private T selectedItem;
	private SelectListLabelAdapter<T> labelAdapter;
	private List<T> items = new ArrayList<T>();
	private boolean modified;

	public SelectListTextView(Context context) {
		super(context);
		init();
	}

	public SelectListTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SelectListTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});
	}

	/**
	 * @param selectedItem the item shown (may be null)
	 * @param labelAdapter gives each item's label
	 * @param items        the items to choose from
	 * @param editable     whether a tap opens the list
	 */
	public void setValue(T selectedItem, SelectListLabelAdapter<T> labelAdapter, List<T> items, boolean editable) {
		this.selectedItem = selectedItem;
		this.labelAdapter = labelAdapter;
		this.items = items != null ? new ArrayList<T>(items) : new ArrayList<T>();
		this.modified = false;
		setClickable(editable);
		setEnabled(editable);
		refreshText();
	}

	public T getSelectedItem() {
		return selectedItem;
	}

	/** True once the user has chosen an item. */
	public boolean isModified() {
		return modified;
	}

	private String label(T item) {
		if (item == null) {
			return "-";
		}
		return labelAdapter != null ? labelAdapter.getName(item) : item.toString();
	}

	private void refreshText() {
		setText(label(selectedItem));
	}

	private void showList() {
		if (items.isEmpty()) {
			return;
		}
		String[] labels = new String[items.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = label(items.get(i));
		}
		new AlertDialog.Builder(getContext()).setSingleChoiceItems(labels, items.indexOf(selectedItem),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						selectItem(which);
					}
				}).show();
	}

	/** The user chooses the item at this position. */
	void selectItem(int position) {
		T item = items.get(position);
		if (item == null ? selectedItem != null : !item.equals(selectedItem)) {
			modified = true;
		}
		selectedItem = item;
		refreshText();
	}
}
