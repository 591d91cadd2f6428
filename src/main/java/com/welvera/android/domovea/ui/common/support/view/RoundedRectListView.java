package com.welvera.android.domovea.ui.common.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list drawn as a rounded card: its rows sit on a white rounded rectangle with a thin border,
 * which ends with the last row. The disabled style greys the card for a list the user may not use.
 */
public class RoundedRectListView extends ListView {

	private static final int CORNER_RADIUS_DP = 10;
	private static final int BORDER_WIDTH_DP = 1;
	private static final int FILL_COLOR = Color.WHITE;
	private static final int DISABLED_FILL_COLOR = 0xFFE0E0E0;
	private static final int BORDER_COLOR = 0xFFBDBDBD;
	private static final float DISABLED_ALPHA = 0.5f;

	private final float cornerRadius;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF cardRect = new RectF();
	private final Path cardPath = new Path();

	public RoundedRectListView(Context context) {
		this(context, null);
	}

	public RoundedRectListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public RoundedRectListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		cornerRadius = CORNER_RADIUS_DP * density;
		fillPaint.setColor(FILL_COLOR);
		fillPaint.setStyle(Paint.Style.FILL);
		borderPaint.setColor(BORDER_COLOR);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(Math.max(1f, BORDER_WIDTH_DP * density));
		setCacheColorHint(Color.TRANSPARENT);
		setVerticalFadingEdgeEnabled(false);
	}

	/**
	 * Greys the card and fades its rows, for a list shown but not usable.
	 */
	public void setDisabledStyle() {
		fillPaint.setColor(DISABLED_FILL_COLOR);
		setAlpha(DISABLED_ALPHA);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int childCount = getChildCount();
		if (childCount == 0) {
			super.dispatchDraw(canvas);
			return;
		}
		float half = borderPaint.getStrokeWidth() / 2;
		float bottom = Math.min(getHeight() - getPaddingBottom(), getChildAt(childCount - 1).getBottom());
		cardRect.set(getPaddingLeft() + half, getPaddingTop() + half, getWidth() - getPaddingRight() - half, bottom - half);
		cardPath.reset();
		cardPath.addRoundRect(cardRect, cornerRadius, cornerRadius, Path.Direction.CW);

		canvas.drawPath(cardPath, fillPaint);
		int save = canvas.save();
		canvas.clipPath(cardPath);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(save);
		canvas.drawPath(cardPath, borderPaint);
	}
}
