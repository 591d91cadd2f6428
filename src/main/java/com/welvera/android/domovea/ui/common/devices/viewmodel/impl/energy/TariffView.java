/*
 * Shows a tariff indicator as a clip drawable drawn over a background in an inflated image view.
 * Construction reads the two drawables from the TariffView styleable, or they are set later
 * through setTariffDrawables. setTariffNumber then clips the foreground so the revealed part grows
 * with the tariff index.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.tools.CompatibilityHelper;

public class TariffView extends FrameLayout {

	private static final String TAG = TariffView.class.getSimpleName();
	private ImageView tariffDrawable;

	public TariffView(Context context) {
		super(context);
		initView(context, null, 0);
	}

	public TariffView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public TariffView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	private void initView(Context context, AttributeSet attrs, int defStyle) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root drops the root's layout params, and the view is then added to
		// this FrameLayout by hand.
		View v = li.inflate(R.layout.common_device_viewmodel_impl_energy_tariffview, null);
		tariffDrawable = (ImageView) v.findViewById(R.id.tariff_image);
		addView(v);

		// set the default image from the attr
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TariffView, defStyle, 0);

		if (a != null) {
			// Index 0 is read as the background and index 1 as the foreground of the styleable.
			Drawable backDrawable = a.getDrawable(0);
			Drawable frontDrawable = a.getDrawable(1);

			// Nothing is applied unless both drawables are given, and a foreground that is not a
			// ClipDrawable is only logged.
			if (backDrawable != null && frontDrawable != null) {
				if (!(frontDrawable instanceof ClipDrawable)) {
					Log.w(TAG, "TariffView front drawable must be a ClipDrawable");
				} else {
					setTariffDrawables(backDrawable, (ClipDrawable) frontDrawable);
				}
			}
			// Recycled after both reads because the TypedArray must not be used once returned.
			a.recycle();
		}

	}

	/**
	 * The image drawable must already be a ClipDrawable. ClipDrawable levels run from 0 to 10000,
	 * so index 1 of 4 gives 1 * 10000 / 4 = 2500, a quarter shown. Integer division truncates, and
	 * zero tariffs throws ArithmeticException.
	 */
	public void setTariffNumber(int tariffIndex, int numberOfTariffs) {
		ClipDrawable drawable = (ClipDrawable) tariffDrawable.getDrawable();
		drawable.setLevel((tariffIndex) * 10000 / numberOfTariffs);
	}

	public void setTariffDrawables(Drawable backgroundDrawable, ClipDrawable foregroundDrawable) {
		// The background goes behind the image, and the clip drawable is its image, so clipping
		// reveals the background underneath.
		CompatibilityHelper.setBackground(tariffDrawable, backgroundDrawable);

		tariffDrawable.setImageDrawable(foregroundDrawable);
	}
}
