package com.welvera.android.domovea.ui.common.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView ending with a blank footer, sized so that the rows of the last item group can still
 * be scrolled up to the top of the list.
 */
public class EndSpacedListView extends ListView {

	private final View footerView;
	private int lastCellHeight = 0;

	public EndSpacedListView(Context context) {
		this(context, null);
	}

	public EndSpacedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footerView = new View(context);
		footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (getFooterViewsCount() == 0) {
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * The last rows are lastElementsHeight pixels high: the footer takes the rest of the list's
	 * height (none when they fill it).
	 */
	public void updateLastCellHeight(int lastElementsHeight) {
		lastCellHeight = lastElementsHeight;
		int height = Math.max(0, getHeight() - lastElementsHeight);
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) footerView.getLayoutParams();
		if (params == null) {
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		}
		params.height = height;
		footerView.setLayoutParams(params);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h != oldh) {
			post(new Runnable() {
				@Override
				public void run() {
					updateLastCellHeight(lastCellHeight);
				}
			});
		}
	}
}
