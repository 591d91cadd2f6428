package com.welvera.android.domovea.ui.common.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welvera.android.domovea.R;

/**
 * FrameLayout whose height follows its width with a fixed ratio (attributes aspectRatioWidth and
 * aspectRatioHeight, 1:1 by default), so grid cells keep the shape of the pictures they show.
 */
public class FixedAspectRatioFrameLayout extends FrameLayout {

	private int aspectRatioWidth = 1;
	private int aspectRatioHeight = 1;

	public FixedAspectRatioFrameLayout(Context context) {
		super(context);
	}

	public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);
		aspectRatioWidth = a.getInt(R.styleable.FixedAspectRatioFrameLayout_aspectRatioWidth, 1);
		aspectRatioHeight = a.getInt(R.styleable.FixedAspectRatioFrameLayout_aspectRatioHeight, 1);
		a.recycle();
		// A zero or negative side would give no usable ratio.
		if (aspectRatioWidth <= 0 || aspectRatioHeight <= 0) {
			aspectRatioWidth = 1;
			aspectRatioHeight = 1;
		}
	}

	/**
	 * Sets the ratio width:height and lays the view out again.
	 */
	public void setAspectRatio(int width, int height) {
		if (width > 0 && height > 0) {
			aspectRatioWidth = width;
			aspectRatioHeight = height;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// No width given: the height decides and the width follows.
			int height = MeasureSpec.getSize(heightMeasureSpec);
			width = height * aspectRatioWidth / aspectRatioHeight;
		}
		int height = width * aspectRatioHeight / aspectRatioWidth;
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
