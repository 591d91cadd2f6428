package com.welvera.android.domovea.ui.common.support.view.colorPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A 0 to 100 percent bar for one colour channel. The listener hears of values the user sets (when
 * the finger is lifted), not of values set by code.
 */
public class PercentColorSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Told of the percentage the user set on a bar.
	 */
	public interface PercentColorSeekBarListener {
		void percentHasChanged(PercentColorSeekBar percentColorSeekBar, int percent);
	}

	private PercentColorSeekBarListener percentColorSeekBarListener;
	private boolean tracking = false;

	public PercentColorSeekBar(Context context) {
		super(context);
		init();
	}

	public PercentColorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PercentColorSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setMax(100);
		super.setOnSeekBarChangeListener(this);
	}

	public void setPercentColorSeekBarListener(PercentColorSeekBarListener percentColorSeekBarListener) {
		this.percentColorSeekBarListener = percentColorSeekBarListener;
	}

	public int getPercentageInt() {
		return getProgress();
	}

	/**
	 * Shows the percentage (clamped to 0..100); ignored while the user is moving the bar.
	 */
	public void setPercentageInt(int percentage) {
		if (!tracking) {
			setProgress(Math.max(0, Math.min(100, percentage)));
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Taps without a drag are reported here only; drags are reported when they end.
		if (fromUser && !tracking && percentColorSeekBarListener != null) {
			percentColorSeekBarListener.percentHasChanged(this, progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		tracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		tracking = false;
		if (percentColorSeekBarListener != null) {
			percentColorSeekBarListener.percentHasChanged(this, getProgress());
		}
	}
}
