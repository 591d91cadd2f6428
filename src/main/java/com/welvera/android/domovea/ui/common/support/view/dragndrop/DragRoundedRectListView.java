package com.welvera.android.domovea.ui.common.support.view.dragndrop;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.welvera.android.domovea.ui.common.support.view.RoundedCard;

/**
 * A {@link DragSortListView} drawn as a rounded card: its rows sit on a white rounded rectangle
 * with a thin border, which ends with the last row (the space below stays clear).
 */
public class DragRoundedRectListView extends DragSortListView {

	private final RoundedCard card;

	public DragRoundedRectListView(Context context) {
		this(context, null);
	}

	public DragRoundedRectListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DragRoundedRectListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		card = new RoundedCard(this);
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		card.draw(canvas, this, () -> super.dispatchDraw(canvas));
	}
}
