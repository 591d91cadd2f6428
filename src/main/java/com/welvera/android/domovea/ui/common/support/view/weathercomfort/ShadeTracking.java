package com.welvera.android.domovea.ui.common.support.view.weathercomfort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shade tracking state of the fronts: one sun per front, lit when tracking is active on it ('T'
 * in the tracking state), grey when inactive ('F'); fronts marked 'X' are not drawn.
 */
public class ShadeTracking extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int numberOfFronts = FrontSelectorDialog.MAX_FRONTS;
	private String trackingState = "";

	public ShadeTracking(Context context) {
		super(context);
	}

	public ShadeTracking(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShadeTracking(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Number of fronts shown; null keeps the current one. */
	public void setNumberOfFronts(Integer numberOfFronts) {
		if (numberOfFronts != null) {
			this.numberOfFronts = Math.max(0, Math.min(FrontSelectorDialog.MAX_FRONTS, numberOfFronts));
			requestLayout();
			invalidate();
		}
	}

	/** Tracking state string, one character per front ('T', 'F' or 'X'). */
	public void setTrackingState(String trackingState) {
		this.trackingState = trackingState == null ? "" : trackingState;
		invalidate();
	}

	public String getTrackingState() {
		return trackingState;
	}

	/** @return whether tracking is active on the front at this index */
	public boolean isFrontActive(int front) {
		return front < trackingState.length() && trackingState.charAt(front) == 'T';
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int cell = (int) (20 * density);
		setMeasuredDimension(resolveSize(Math.max(1, numberOfFronts) * cell, widthMeasureSpec), resolveSize(cell, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (numberOfFronts == 0) {
			return;
		}
		float cell = getWidth() / (float) numberOfFronts;
		float radius = Math.min(cell, getHeight()) * 0.3f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < numberOfFronts; i++) {
			char state = i < trackingState.length() ? trackingState.charAt(i) : 'F';
			if (state == 'X') {
				continue;
			}
			float cx = cell * i + cell / 2f;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(state == 'T' ? Color.rgb(249, 168, 37) : Color.rgb(158, 158, 158));
			canvas.drawCircle(cx, cy, radius, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Math.max(1f, radius / 5f));
			for (int ray = 0; ray < 8; ray++) {
				double a = Math.PI * ray / 4;
				canvas.drawLine(cx + (float) Math.cos(a) * radius * 1.2f, cy + (float) Math.sin(a) * radius * 1.2f,
						cx + (float) Math.cos(a) * radius * 1.6f, cy + (float) Math.sin(a) * radius * 1.6f, paint);
			}
		}
	}
}
