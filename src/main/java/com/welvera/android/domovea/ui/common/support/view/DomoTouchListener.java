package com.welvera.android.domovea.ui.common.support.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch feedback: the touched view shrinks to the given scale while the finger is down and comes
 * back when it is lifted. The touch is not consumed, so the view's click listener still runs.
 */
public class DomoTouchListener implements View.OnTouchListener {

	private final float pressedScale;

	/**
	 * @param pressedScale
	 *            scale of the view while pressed, e.g. 0.9f for 90 %
	 */
	public DomoTouchListener(float pressedScale) {
		this.pressedScale = pressedScale;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			v.setScaleX(pressedScale);
			v.setScaleY(pressedScale);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setScaleX(1f);
			v.setScaleY(1f);
			break;
		default:
			break;
		}
		return false;
	}
}
