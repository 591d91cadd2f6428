/*
 * Row model for a front choice: adds a display label and a front index, kept apart from the id, to
 * the checkable base.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.weathercomfort.adapter;

import com.welvera.android.domovea.ui.common.support.adapter.CheckableAdapter;

public class FrontViewModel extends CheckableAdapter.AbstractCheckableViewModel {

	public String displayName;
	public int frontIndex;

	public FrontViewModel(int id, int frontIndex, String displayName, boolean isChecked) {
		super(id, isChecked);
		this.displayName = displayName;
		this.frontIndex = frontIndex;
	}
	
}
