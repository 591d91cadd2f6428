package com.welvera.android.domovea.ui.common.measure.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A titled part of the measure settings: a title and a settings part that the subclass
 * inflates. Disabling the container greys it out and tells the subclass.
 */
public abstract class MeasureSettingsContainer extends LinearLayout {

	protected Context ctx;
	protected TextView titleView;
	protected View settingsView;

	public MeasureSettingsContainer(Context context) {
		super(context);
		init(context);
	}

	public MeasureSettingsContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MeasureSettingsContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.ctx = context;
		setOrientation(VERTICAL);
		titleView = new TextView(context);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setText(getMeasureContainerTitleId());
		addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ViewStub stub = new ViewStub(context);
		addView(stub, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		settingsView = prepareSettingsPart(stub);
	}

	/**
	 * @return the string resource of the title
	 */
	protected abstract int getMeasureContainerTitleId();

	/**
	 * Inflates the settings part into the given stub.
	 *
	 * @return the inflated view
	 */
	protected abstract View prepareSettingsPart(View settingsPart);

	/**
	 * Enables or disables the subclass's own controls.
	 */
	protected abstract void setEnabledSettings(boolean activatedState);

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.5f);
		setEnabledSettings(enabled);
	}

	/** A disabled container keeps the touches from its controls. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !isEnabled() || super.onInterceptTouchEvent(ev);
	}
}
