package com.welvera.android.domovea.ui.common.support.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ListView;

/**
 * Draws a list's rows on a white rounded rectangle with a thin border, which ends with the last row
 * (the space below stays clear). Shared by the rounded list views.
 */
public class RoundedCard {

	private static final int CORNER_RADIUS_DP = 10;
	private static final int BORDER_WIDTH_DP = 1;
	private static final int FILL_COLOR = Color.WHITE;
	private static final int BORDER_COLOR = 0xFFBDBDBD;

	private final float cornerRadius;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF cardRect = new RectF();
	private final Path cardPath = new Path();

	/** Also sets up the list for a card: no cache colour hint, no fading edge. */
	public RoundedCard(ListView list) {
		float density = list.getResources().getDisplayMetrics().density;
		cornerRadius = CORNER_RADIUS_DP * density;
		fillPaint.setColor(FILL_COLOR);
		fillPaint.setStyle(Paint.Style.FILL);
		borderPaint.setColor(BORDER_COLOR);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(Math.max(1f, BORDER_WIDTH_DP * density));
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setVerticalFadingEdgeEnabled(false);
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
	}

	/**
	 * Draws the card under the rows, the rows (drawRows) clipped to it, then its border; without
	 * rows only drawRows runs.
	 */
	public void draw(Canvas canvas, ListView list, Runnable drawRows) {
		int childCount = list.getChildCount();
		if (childCount == 0) {
			drawRows.run();
			return;
		}
		float half = borderPaint.getStrokeWidth() / 2;
		float bottom = Math.min(list.getHeight() - list.getPaddingBottom(), list.getChildAt(childCount - 1).getBottom());
		cardRect.set(list.getPaddingLeft() + half, list.getPaddingTop() + half,
				list.getWidth() - list.getPaddingRight() - half, bottom - half);
		cardPath.reset();
		cardPath.addRoundRect(cardRect, cornerRadius, cornerRadius, Path.Direction.CW);

		canvas.drawPath(cardPath, fillPaint);
		int save = canvas.save();
		canvas.clipPath(cardPath);
		drawRows.run();
		canvas.restoreToCount(save);
		canvas.drawPath(cardPath, borderPaint);
	}
}
