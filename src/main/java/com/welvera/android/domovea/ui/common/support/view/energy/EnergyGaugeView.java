package com.welvera.android.domovea.ui.common.support.view.energy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.utils.UnitEnum;

/**
 * A half-dial gauge of an energy meter's instant value (power or flow): a graduated arc from the
 * minimum to the maximum, an optional red zone from a level to the maximum, a needle on the current
 * value, the value with its unit and the energy's icon in the middle.
 */
public class EnergyGaugeView extends View {

	/** INPUT: consumption (the arc fills clockwise in blue); OUTPUT: production (in green). */
	public enum ModeEnum {
		INPUT, OUTPUT
	}

	private static final int INPUT_COLOR = Color.rgb(0x15, 0x65, 0xc0);
	private static final int OUTPUT_COLOR = Color.rgb(0x2e, 0x7d, 0x32);
	private static final int RED_ZONE_COLOR = Color.rgb(0xc6, 0x28, 0x28);

	private float minValue = 0f;
	private float maxValue = 100f;
	private float currentValue = 0f;
	private float redZoneLevel = Float.NaN;
	private boolean redZoneEnabled;
	private int stepsNumber = 10;
	private ModeEnum mode = ModeEnum.INPUT;
	private UnitEnum currentUnit = UnitEnum.WATT;
	private Drawable energyTypeDrawable;

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint stepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();

	public EnergyGaugeView(Context context) {
		super(context);
		initPaints();
	}

	public EnergyGaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public EnergyGaugeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		arcPaint.setStyle(Paint.Style.STROKE);
		stepPaint.setStyle(Paint.Style.STROKE);
		stepPaint.setColor(Color.DKGRAY);
		needlePaint.setStyle(Paint.Style.STROKE);
		needlePaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.BLACK);
	}

	/**
	 * Sets the range, the value, whether the red zone shows and the mode, then redraws.
	 */
	public void init(float minValue, float maxValue, float currentValue, boolean redZoneEnabled, ModeEnum mode) {
		this.minValue = minValue;
		this.maxValue = maxValue > minValue ? maxValue : minValue + 1f;
		this.currentValue = currentValue;
		this.redZoneEnabled = redZoneEnabled;
		this.mode = mode != null ? mode : ModeEnum.INPUT;
		invalidate();
	}

	public float getCurrentValue() {
		return currentValue;
	}

	public float getMinValue() {
		return minValue;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public float getRedZoneLevel() {
		return redZoneLevel;
	}

	public UnitEnum getCurrentUnit() {
		return currentUnit;
	}

	public ModeEnum getMode() {
		return mode;
	}

	/** The value shown by the needle; redraw says whether to redraw now. */
	public void setCurrentValue(float value, boolean redraw) {
		this.currentValue = value;
		if (redraw) {
			invalidate();
		}
	}

	public void setCurrentUnit(UnitEnum unit, boolean redraw) {
		this.currentUnit = unit;
		if (redraw) {
			invalidate();
		}
	}

	/** The level from which the arc is red (the subscribed power, for instance); none at or below the minimum. */
	public void setRedZoneLevel(float level, boolean redraw) {
		this.redZoneLevel = level;
		if (redraw) {
			invalidate();
		}
	}

	/** Number of graduations between the minimum and the maximum. */
	public void setStepsNumber(int stepsNumber, boolean redraw) {
		this.stepsNumber = Math.max(1, stepsNumber);
		if (redraw) {
			invalidate();
		}
	}

	/** The icon of the energy drawn in the middle of the dial. */
	public void setDrawableReferenceEnergyType(int drawableId, boolean redraw) {
		this.energyTypeDrawable = getResources().getDrawable(drawableId);
		if (redraw) {
			invalidate();
		}
	}

	/** Angle (degrees, 180 = left, 360 = right) of a value on the dial, clamped to the range. */
	private float angleOf(float value) {
		float ratio = (value - minValue) / (maxValue - minValue);
		if (Float.isNaN(ratio)) {
			ratio = 0f;
		}
		ratio = Math.max(0f, Math.min(1f, ratio));
		return 180f + 180f * ratio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
			width = (int) (200 * getResources().getDisplayMetrics().density);
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int wanted = width * 2 / 3;
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final float width = getWidth() - getPaddingLeft() - getPaddingRight();
		final float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		final float stroke = Math.max(4f, width / 16f);
		final float radius = Math.min(width / 2f, height * 0.75f) - stroke;
		final float cx = getPaddingLeft() + width / 2f;
		final float cy = getPaddingTop() + stroke + radius;
		arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

		// background arc, then the filled part up to the current value
		arcPaint.setStrokeWidth(stroke);
		arcPaint.setColor(Color.LTGRAY);
		canvas.drawArc(arcRect, 180f, 180f, false, arcPaint);
		arcPaint.setColor(mode == ModeEnum.OUTPUT ? OUTPUT_COLOR : INPUT_COLOR);
		canvas.drawArc(arcRect, 180f, angleOf(currentValue) - 180f, false, arcPaint);

		// red zone
		if (redZoneEnabled && !Float.isNaN(redZoneLevel) && redZoneLevel > minValue && redZoneLevel < maxValue) {
			float start = angleOf(redZoneLevel);
			arcPaint.setColor(RED_ZONE_COLOR);
			arcPaint.setStrokeWidth(stroke / 3f);
			canvas.drawArc(arcRect, start, 360f - start, false, arcPaint);
		}

		// graduations
		stepPaint.setStrokeWidth(Math.max(1f, stroke / 6f));
		for (int step = 0; step <= stepsNumber; step++) {
			double angle = Math.toRadians(180d + 180d * step / stepsNumber);
			float inner = radius - stroke;
			float outer = radius + stroke / 2f;
			canvas.drawLine(cx + (float) (Math.cos(angle) * inner), cy + (float) (Math.sin(angle) * inner),
					cx + (float) (Math.cos(angle) * outer), cy + (float) (Math.sin(angle) * outer), stepPaint);
		}

		// needle
		double needleAngle = Math.toRadians(angleOf(currentValue));
		needlePaint.setStrokeWidth(Math.max(2f, stroke / 4f));
		canvas.drawLine(cx, cy, cx + (float) (Math.cos(needleAngle) * (radius - stroke)),
				cy + (float) (Math.sin(needleAngle) * (radius - stroke)), needlePaint);

		// icon and value
		if (energyTypeDrawable != null) {
			int size = (int) (radius / 2f);
			energyTypeDrawable.setBounds((int) (cx - size / 2f), (int) (cy - radius / 2f - size / 2f), (int) (cx + size / 2f),
					(int) (cy - radius / 2f + size / 2f));
			energyTypeDrawable.draw(canvas);
		}
		textPaint.setTextSize(Math.max(10f, radius / 4f));
		String text = currentUnit != null ? UnitUtils.formatUnit(Double.valueOf(currentValue), currentUnit)
				: String.valueOf(currentValue);
		canvas.drawText(text, cx, Math.min(cy + textPaint.getTextSize(), getHeight() - getPaddingBottom() - 2f), textPaint);
	}
}
