/*
 * Shows a trend as an arrow or a "-" placeholder next to its formatted value, inflated into this
 * FrameLayout. setTrendValue takes the arrow image from TrendViewUtil.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.utils.UnitEnum;

public class TrendView extends FrameLayout {

	private ImageView arrow;
	private TextView value;
	private LayoutInflater inflater;
	private TextView trendArrowNullTextView;

	public TrendView(Context context) {
		super(context);
		initView(context, null);
	}

	public TrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public TrendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.mobile_common_device_viewmodel_impl_energy_trendview, null);

		arrow = (ImageView) v.findViewById(R.id.trend_arrow);
		trendArrowNullTextView = (TextView) v.findViewById(R.id.trend_arrow_null);
		value = (TextView) v.findViewById(R.id.value);

		addView(v);
	}

	/**
	 * A null value hides the arrow and shows "-" in its place. Otherwise the arrow is shown with
	 * an image picked by TrendViewUtil, where inverted swaps its colours. The value text is
	 * formatted in both cases, null included.
	 */
	public void setTrendValue(final Double valueDouble, final UnitEnum unitEnum, boolean inverted) {
		if (valueDouble == null) {
			arrow.setVisibility(View.GONE);
			trendArrowNullTextView.setVisibility(View.VISIBLE);
			trendArrowNullTextView.setText("-");
		} else {
			arrow.setVisibility(View.VISIBLE);
			trendArrowNullTextView.setVisibility(View.GONE);
			arrow.setImageResource(TrendViewUtil.getTrendImage(valueDouble, unitEnum, inverted));
		}
		value.setText(UnitUtils.formatUnit(valueDouble, unitEnum));
	}
}
