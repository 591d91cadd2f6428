/*
 * Row data for the tariff list: the base checkable model's id and checked state, plus the name
 * TariffCheckableAdapter shows.
 */
package com.welvera.android.domovea.ui.common.measure.adapter;

import com.welvera.android.domovea.ui.common.support.adapter.CheckableAdapter;

public class TariffViewModel extends CheckableAdapter.AbstractCheckableViewModel {

	public String displayName;

	public TariffViewModel(final int id, final String displayName, final boolean isChecked) {
		super(id, isChecked);
		this.displayName = displayName;
	}
}
