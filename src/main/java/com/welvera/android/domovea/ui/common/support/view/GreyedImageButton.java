/*
 * Greys the image of a disabled image button by lowering its image alpha; setEnabled updates it on
 * each change.
 */
package com.welvera.android.domovea.ui.common.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button that shows itself greyed (half transparent) while disabled.
 */
public class GreyedImageButton extends ImageButton {

	private static final float ENABLED_ALPHA = 1f;
	private static final float DISABLED_ALPHA = 0.4f;

	public GreyedImageButton(Context context) {
		super(context);
		// Sets the alpha for the enabled state the button starts with.
		updateAlpha();
	}

	public GreyedImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateAlpha();
	}

	public GreyedImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updateAlpha();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateAlpha();
	}

	private void updateAlpha() {
		// Image alpha runs from 0 to 255: enabled gives 255, disabled gives round(255 × 0.4) =
		// 102. Only the image dims, not the background.
		setImageAlpha(Math.round(255 * (isEnabled() ? ENABLED_ALPHA : DISABLED_ALPHA)));
	}
}
