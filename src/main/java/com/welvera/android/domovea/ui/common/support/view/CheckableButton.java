package com.welvera.android.domovea.ui.common.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

/**
 * A Button with a checked state: the state is added to the drawable state (state_checked), so a
 * selector background shows whether the button is checked. Clicking does not toggle it; the owner
 * sets the state.
 */
public class CheckableButton extends Button implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean checked = false;

	public CheckableButton(Context context) {
		super(context);
	}

	public CheckableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		// Called from the super constructor too, before the field is initialised: checked is then
		// false.
		if (checked) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
}
