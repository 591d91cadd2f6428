/*
 * Draws a hue ring from a sweep gradient under a radial white fade, and a marker placed in polar
 * form by hueAngle (angle) and saturationValue (distance from the centre). Touches are resolved
 * only on ACTION_UP: a release within the inner quarter of the radius picks white, anywhere else
 * inside the wheel picks the hue at the touch angle, and either pick moves the marker before the
 * listener is told. The setters called from code only move the marker and never call the listener.
 */
package com.welvera.android.domovea.ui.common.support.view.colorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue wheel: the user picks a hue (0 to 359 degrees) on the ring, or white in the centre. The
 * marker shows the hue and saturation the light reports.
 */
public class ColorWheelPicker extends View {

	/**
	 * Told of the hue the user picked; -1 means white (the centre).
	 */
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/** Part of the radius, from the centre, that picks white. */
	private static final float CENTER_RATIO = 0.25f;

	private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnColorChangedListener colorListener;
	/**
	 * Kept in 0..359 by setHueAngle.
	 */
	private int hueAngle = 0;
	private int saturationValue = 0;

	public ColorWheelPicker(Context context) {
		super(context);
		init();
	}

	public ColorWheelPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorWheelPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		whitePaint.setColor(Color.WHITE);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(4f);
		markerPaint.setColor(Color.BLACK);
	}

	public void setColorListener(OnColorChangedListener colorListener) {
		this.colorListener = colorListener;
	}

	/**
	 * Hue shown by the marker, in degrees; a null hue is shown as 0.
	 */
	public void setHueAngle(Integer hueAngle) {
		int angle = hueAngle != null ? hueAngle : 0;
		// The double modulo also folds negatives: -30 gives -30 % 360 = -30, plus 360 is 330; 725
		// gives 5.
		this.hueAngle = ((angle % 360) + 360) % 360;
		invalidate();
	}

	public void setHueAngle(int hueAngle) {
		// Boxes the value so both overloads share the null handling and wrapping.
		setHueAngle(Integer.valueOf(hueAngle));
	}

	/**
	 * Saturation shown by the marker, 0 (centre, white) to 100 (ring).
	 */
	public void setSaturationValue(int saturationValue) {
		this.saturationValue = Math.max(0, Math.min(100, saturationValue));
		invalidate();
	}

	public int getHueAngle() {
		return hueAngle;
	}

	public int getSaturationValue() {
		return saturationValue;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.4f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int size;
		// Square view: the constrained side sets the size, so a width of 300 with an unspecified
		// height measures 300 by 300; with both given the smaller wins.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = width;
		} else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = height;
		} else {
			size = Math.min(width, height);
		}
		setMeasuredDimension(size, size);
	}

	private float radius() {
		// Half the shorter side less a 4 px margin; shared by drawing and hit testing so both use
		// the same circle.
		return Math.min(getWidth(), getHeight()) / 2f - 4f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = radius();
		if (r <= 0) {
			return;
		}
		// Thirteen stops every 30 degrees; the last is 360 % 360 = 0, repeating red so the sweep
		// closes without a seam.
		int[] colors = new int[13];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = Color.HSVToColor(new float[] { (i * 30) % 360, 1f, 1f });
		}
		wheelPaint.setShader(new SweepGradient(cx, cy, colors, null));
		canvas.drawCircle(cx, cy, r, wheelPaint);
		// Saturation falls towards the centre.
		whitePaint.setShader(new RadialGradient(cx, cy, r, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
		canvas.drawCircle(cx, cy, r, whitePaint);

		// Angles run clockwise from the positive x axis because screen y grows downward: 90
		// degrees puts the marker below the centre, matching the atan2 used on touch.
		double angle = Math.toRadians(hueAngle);
		// With r = 100, a saturation of 50 places the marker 50 px from the centre.
		float distance = r * saturationValue / 100f;
		float mx = cx + (float) (Math.cos(angle) * distance);
		float my = cy + (float) (Math.sin(angle) * distance);
		// The marker ring is a twelfth of the radius, at least 6 px.
		canvas.drawCircle(mx, my, Math.max(6f, r / 12f), markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		// Down and move are consumed so the release comes back here; nothing changes until the
		// finger lifts.
		case MotionEvent.ACTION_MOVE:
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - getWidth() / 2f;
			float dy = event.getY() - getHeight() / 2f;
			float r = radius();
			double distance = Math.sqrt(dx * dx + dy * dy);
			// A release outside the wheel is consumed without a pick.
			if (r <= 0 || distance > r) {
				return true;
			}
			int picked;
			// With r = 100, releases within 25 px of the centre pick white.
			if (distance <= r * CENTER_RATIO) {
				picked = -1;
				setSaturationValue(0);
			} else {
				// atan2 gives -180..180 degrees; adding 360 and taking the modulo gives 0..360,
				// and rounding can yield 360, which the last % 360 folds to 0. A touch straight
				// above the centre gives -90, so 270.
				picked = (int) Math.round((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360) % 360;
				setHueAngle(picked);
				setSaturationValue(100);
			}
			// Fires the standard click handling, including any click listener and the
			// accessibility click event.
			performClick();
			if (colorListener != null) {
				colorListener.colorChanged(picked);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
