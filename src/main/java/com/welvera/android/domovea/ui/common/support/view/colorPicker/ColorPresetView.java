/*
 * Draws a filled circle in the preset's colour with a thin grey border, or a thicker blue one in
 * editing mode, and reports taps to a listener as the preset number. A tap neither stores nor
 * reads a colour here; editing mode only changes the border, so the listener decides what a tap
 * does, for example by checking isEditingMode.
 */
package com.welvera.android.domovea.ui.common.support.view.colorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One colour preset of an RGB light: a round swatch. A tap plays the preset, or, in editing mode,
 * stores the current colour in it.
 */
public class ColorPresetView extends View implements View.OnClickListener {

	/**
	 * Told which preset (1-based) was tapped.
	 */
	public interface ColorPresetViewListener {
		void colorPresetDidChose(int presetN);
	}

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ColorPresetViewListener colorPresetListener;
	/**
	 * 0 until setPresetNumber is called; passed to the listener as is.
	 */
	private int presetNumber;
	private int color = Color.WHITE;
	private boolean editingMode = false;

	public ColorPresetView(Context context) {
		super(context);
		init();
	}

	public ColorPresetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorPresetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3f);
		// The view is its own click listener; a setOnClickListener call from outside replaces it
		// and the preset listener is no longer told of taps.
		setOnClickListener(this);
	}

	public void setColorPresetListener(ColorPresetViewListener colorPresetListener) {
		this.colorPresetListener = colorPresetListener;
	}

	public void setPresetNumber(int presetNumber) {
		this.presetNumber = presetNumber;
	}

	public int getPresetNumber() {
		return presetNumber;
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public int getColor() {
		return color;
	}

	/**
	 * In editing mode the swatch shows a highlighted border: the next tap stores a colour.
	 */
	public void setEditingMode(boolean editingMode) {
		this.editingMode = editingMode;
		invalidate();
	}

	public boolean isEditingMode() {
		return editingMode;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabled presets are drawn at 40% opacity.
		setAlpha(enabled ? 1f : 0.4f);
	}

	@Override
	public void onClick(View v) {
		if (isEnabled() && colorPresetListener != null) {
			colorPresetListener.colorPresetDidChose(presetNumber);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the shorter side less 3 px, so the stroke, centred on the circle, is not clipped: a
		// 100 by 80 view gives r = 37, and the 6 px editing stroke reaches exactly the edge.
		float r = Math.min(getWidth(), getHeight()) / 2f - 3f;
		// Views 6 px or smaller have no room for a circle and draw nothing.
		if (r <= 0) {
			return;
		}
		fillPaint.setColor(color);
		canvas.drawCircle(cx, cy, r, fillPaint);
		borderPaint.setColor(editingMode ? 0xff1565c0 : Color.GRAY);
		borderPaint.setStrokeWidth(editingMode ? 6f : 3f);
		canvas.drawCircle(cx, cy, r, borderPaint);
	}
}
