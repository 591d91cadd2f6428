package com.welvera.android.domovea.ui.common.support.view.ventilation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Speed knob: a dial with one mark per speed step, from the minimum step (bottom left) to the
 * maximum (bottom right). Turning it (touch and drag) moves to the nearest step; on release the
 * listener is told the step when it changed. A tap on the left half steps down, on the right
 * half steps up.
 */
public class KnobView extends View {

	/** Angles of the dial, in degrees (0 = 3 o'clock, clockwise). */
	private static final float START_ANGLE = 135f;
	private static final float SWEEP_ANGLE = 270f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int minStep = 0;
	private int maxStep = 1;
	private int currentStep = 0;
	private int stepAtTouch;
	private boolean dragged;
	private float downX;
	private float downY;
	private KnobValueListener knobValueListener;

	public KnobView(Context context) {
		super(context);
	}

	public KnobView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KnobView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setKnobValueListener(KnobValueListener knobValueListener) {
		this.knobValueListener = knobValueListener;
	}

	/**
	 * Sets the range of steps; a null maximum keeps the current one.
	 */
	public void setStepsInfos(int minStep, Integer maxStep) {
		this.minStep = minStep;
		if (maxStep != null) {
			this.maxStep = Math.max(minStep + 1, maxStep);
		}
		currentStep = clamp(currentStep);
		invalidate();
	}

	/** Shows this step (as reported by the device); the listener is not told. */
	public void setCurrentSpeedStep(int step) {
		currentStep = clamp(step);
		invalidate();
	}

	public int getCurrentSpeedStep() {
		return currentStep;
	}

	public int getMinStep() {
		return minStep;
	}

	public int getMaxStep() {
		return maxStep;
	}

	private int clamp(int step) {
		return Math.max(minStep, Math.min(maxStep, step));
	}

	private float angleOfStep(int step) {
		return START_ANGLE + SWEEP_ANGLE * (step - minStep) / (float) (maxStep - minStep);
	}

	/** Step nearest to the touched point. */
	private int stepAt(float x, float y) {
		double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
		double fromStart = (angle - START_ANGLE + 720) % 360;
		if (fromStart > SWEEP_ANGLE) {
			// In the gap at the bottom: the nearest end.
			fromStart = fromStart - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
		}
		return clamp(minStep + (int) Math.round(fromStart / SWEEP_ANGLE * (maxStep - minStep)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stepAtTouch = currentStep;
			dragged = false;
			downX = event.getX();
			downY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			float slop = 10 * getResources().getDisplayMetrics().density;
			if (dragged || Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
				dragged = true;
				currentStep = stepAt(event.getX(), event.getY());
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				currentStep = clamp(event.getX() < getWidth() / 2f ? currentStep - 1 : currentStep + 1);
				invalidate();
			}
			if (currentStep != stepAtTouch && knobValueListener != null) {
				knobValueListener.valueChanged(currentStep);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			currentStep = stepAtTouch;
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wanted = (int) (120 * getResources().getDisplayMetrics().density);
		int width = resolveSize(wanted, widthMeasureSpec);
		int height = resolveSize(wanted, heightMeasureSpec);
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float density = getResources().getDisplayMetrics().density;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = size / 2f - 8 * density;
		if (radius <= 0) {
			return;
		}
		// Dial
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isEnabled() ? Color.rgb(66, 66, 66) : Color.rgb(120, 120, 120));
		canvas.drawCircle(cx, cy, radius * 0.75f, paint);
		// Track and the part up to the current step
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * density);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(Color.rgb(158, 158, 158));
		canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);
		paint.setColor(Color.rgb(46, 125, 50));
		canvas.drawArc(oval, START_ANGLE, angleOfStep(currentStep) - START_ANGLE, false, paint);
		// Step marks
		paint.setStyle(Paint.Style.FILL);
		for (int step = minStep; step <= maxStep; step++) {
			double a = Math.toRadians(angleOfStep(step));
			paint.setColor(step <= currentStep ? Color.rgb(46, 125, 50) : Color.rgb(158, 158, 158));
			canvas.drawCircle(cx + (float) (Math.cos(a) * radius), cy + (float) (Math.sin(a) * radius), 4 * density, paint);
		}
		// Pointer
		double a = Math.toRadians(angleOfStep(currentStep));
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(3 * density);
		canvas.drawLine(cx, cy, cx + (float) (Math.cos(a) * radius * 0.7f), cy + (float) (Math.sin(a) * radius * 0.7f), paint);
		// Step number
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(radius * 0.4f);
		canvas.drawText(String.valueOf(currentStep), cx, cy + radius * 0.55f, paint);
	}
}
