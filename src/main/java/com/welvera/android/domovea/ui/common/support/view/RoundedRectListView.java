package com.welvera.android.domovea.ui.common.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list drawn as a rounded card: its rows sit on a white rounded rectangle with a thin border,
 * which ends with the last row. The disabled style greys the card for a list the user may not use.
 */
public class RoundedRectListView extends ListView {

	private static final int DISABLED_FILL_COLOR = 0xFFE0E0E0;
	private static final float DISABLED_ALPHA = 0.5f;

	private final RoundedCard card;

	public RoundedRectListView(Context context) {
		this(context, null);
	}

	public RoundedRectListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public RoundedRectListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		card = new RoundedCard(this);
	}

	/**
	 * Greys the card and fades its rows, for a list shown but not usable.
	 */
	public void setDisabledStyle() {
		card.setFillColor(DISABLED_FILL_COLOR);
		setAlpha(DISABLED_ALPHA);
		invalidate();
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		card.draw(canvas, this, () -> super.dispatchDraw(canvas));
	}
}
