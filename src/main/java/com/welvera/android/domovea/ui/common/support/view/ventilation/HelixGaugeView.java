/*
 * Draws a ventilation speed gauge as a row of bars, one per step above minStep, each taller than
 * the last, filled green up to the current step. setStepsInfos and setStep keep step within the
 * range and redraw, and onDraw reads the three fields to size and colour the bars.
 */
package com.welvera.android.domovea.ui.common.support.view.ventilation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Speed gauge of a ventilation: one bar per speed step above the minimum, growing in height,
 * the bars up to the current step filled.
 */
public class HelixGaugeView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int minStep = 0;
	private int maxStep = 1;
	private int step = 0;

	public HelixGaugeView(Context context) {
		super(context);
	}

	public HelixGaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HelixGaugeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the range of steps; a null maximum keeps the current one.
	 */
	public void setStepsInfos(int minStep, Integer maxStep) {
		this.minStep = minStep;
		if (maxStep != null) {
			// Forces at least one step above the minimum, so min 2 and max 2 becomes max 3.
			this.maxStep = Math.max(minStep + 1, maxStep);
		}
		// Re-clamps step, since the new range may exclude it.
		step = Math.max(this.minStep, Math.min(this.maxStep, step));
		invalidate();
	}

	/** Shows this step. */
	public void setStep(int step) {
		this.step = Math.max(minStep, Math.min(maxStep, step));
		invalidate();
	}

	public int getStep() {
		return step;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (64 * density), widthMeasureSpec), resolveSize((int) (40 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = maxStep - minStep;
		if (count <= 0 || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float gap = 2 * getResources().getDisplayMetrics().density;
		// Splits the width between count bars and count - 1 gaps: width 100, gap 2 and count 3
		// give bars of 32.
		float barWidth = (getWidth() - gap * (count - 1)) / count;
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < count; i++) {
			float left = i * (barWidth + gap);
			float top = getHeight() - getHeight() * (i + 1) / (float) count;
			// Bar i stands for step minStep + i + 1, so at step == minStep no bar is filled.
			paint.setColor(minStep + i + 1 <= step ? Color.rgb(46, 125, 50) : Color.rgb(158, 158, 158));
			canvas.drawRect(left, top, left + barWidth, getHeight(), paint);
		}
	}
}
