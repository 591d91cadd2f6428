/*
 * Row data for the zoom list: the base checkable model's id and checked state, plus the name and
 * drawable resource id that MeasureZoomCheckableAdapter shows.
 */
package com.welvera.android.domovea.ui.common.measure.adapter;

import com.welvera.android.domovea.ui.common.support.adapter.CheckableAdapter;

public class MeasureZoomViewModel extends CheckableAdapter.AbstractCheckableViewModel {

	public String displayName;
	public int displayImageId;

	public MeasureZoomViewModel(final int id, final String displayName, final int displayImageId, final boolean isChecked) {
		super(id, isChecked);
		this.displayName = displayName;
		this.displayImageId = displayImageId;
	}
}
