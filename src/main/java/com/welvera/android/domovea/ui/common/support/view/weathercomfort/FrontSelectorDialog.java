package com.welvera.android.domovea.ui.common.support.view.weathercomfort;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.AbstractPopoverInnerView;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.weathercomfort.adapter.FrontCheckableAdapter;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.weathercomfort.adapter.FrontViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice of the fronts (up to four) on which shade tracking is active: one checkable row per
 * front. Its value is the sun tracking string of the four fronts: 'T' active, 'F' inactive,
 * 'X' no such front. Shown in a popover (with its own apply button) or an action sheet.
 */
public class FrontSelectorDialog extends AbstractPopoverInnerView {

	/** Fronts a weather comfort device handles at most. */
	public static final int MAX_FRONTS = 4;

	private final FrontCheckableAdapter adapter;
	private final List<FrontViewModel> fronts = new ArrayList<FrontViewModel>();
	private final Button applyButton;

	public FrontSelectorDialog(Context context, Integer numberOfFronts) {
		super(context);
		setOrientation(VERTICAL);
		int count = numberOfFronts == null ? 0 : Math.max(0, Math.min(MAX_FRONTS, numberOfFronts));
		for (int i = 0; i < count; i++) {
			fronts.add(new FrontViewModel(i, i, context.getString(R.string.front_default_name, i + 1), false));
		}
		adapter = new FrontCheckableAdapter(context, fronts, true, false);
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		applyButton = new Button(context);
		applyButton.setText(R.string.action_sheet_apply);
		applyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				apply();
			}
		});
		addView(applyButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Sets the row at this index: the front it stands for, its name and whether tracking is
	 * active on it. Indexes beyond the device's fronts are ignored.
	 */
	public void setFrontData(int index, int frontIndex, String name, boolean isSelected) {
		if (index < 0 || index >= fronts.size()) {
			return;
		}
		adapter.setViewModelAtIndex(index, new FrontViewModel(fronts.get(index).id, frontIndex, name, isSelected));
	}

	/**
	 * @return the four-character sun tracking string, for example "TFXX" for two fronts of which
	 *         the first is active
	 */
	public String getStringValue() {
		char[] value = new char[]{'X', 'X', 'X', 'X'};
		for (int i = 0; i < fronts.size(); i++) {
			int front = adapter.frontIndexAtIndex(i);
			if (front >= 0 && front < MAX_FRONTS) {
				value[front] = adapter.isCheckedAtIndex(i) ? 'T' : 'F';
			}
		}
		return new String(value);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// An action sheet has its own apply button.
		applyButton.setVisibility(popoverView != null ? VISIBLE : GONE);
	}

	@Override
	public int getHeightInPopover() {
		return (int) ((60 + 56 * Math.max(1, fronts.size())) * getResources().getDisplayMetrics().density);
	}

	@Override
	public int getWidthInPopover() {
		return (int) (280 * getResources().getDisplayMetrics().density);
	}
}
