package com.welvera.android.domovea.ui.common.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A segmented control made of the image buttons the layout puts inside it (its children, in
 * order): one of them is selected; pressing a button selects it and runs its action. A button
 * without an action is disabled.
 */
public class CommandImagesButtons extends LinearLayout {

	private final List<View> buttons = new ArrayList<View>();
	private final Runnable[] actions = new Runnable[3];
	private int selectedIndex = -1;

	public CommandImagesButtons(Context context) {
		super(context);
	}

	public CommandImagesButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		buttons.clear();
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			final int index = buttons.size();
			buttons.add(child);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performSelectButton(index);
				}
			});
		}
		refreshButtons();
	}

	/** Action of the first button. */
	public void setSegmentedAction1(Runnable action) {
		setAction(0, action);
	}

	/** Action of the second button. */
	public void setSegmentedAction2(Runnable action) {
		setAction(1, action);
	}

	/** Action of the third button. */
	public void setSegmentedAction3(Runnable action) {
		setAction(2, action);
	}

	private void setAction(int index, Runnable action) {
		actions[index] = action;
		refreshButtons();
	}

	/** Shows the button as selected without running its action. */
	public void setDefaultSelectedButtonIndex(int index) {
		selectedIndex = index;
		refreshButtons();
	}

	/** Selects the button and runs its action, as a press on it does; does nothing for a disabled button. */
	public void performSelectButton(int index) {
		if (index < 0 || index >= actions.length || actions[index] == null) {
			return;
		}
		selectedIndex = index;
		refreshButtons();
		actions[index].run();
	}

	public int getSelectedButtonIndex() {
		return selectedIndex;
	}

	private void refreshButtons() {
		for (int i = 0; i < buttons.size(); i++) {
			View button = buttons.get(i);
			boolean enabled = i < actions.length && actions[i] != null;
			button.setEnabled(enabled);
			button.setSelected(i == selectedIndex);
			button.setAlpha(enabled ? 1f : 0.4f);
			button.setActivated(i == selectedIndex);
		}
	}
}
