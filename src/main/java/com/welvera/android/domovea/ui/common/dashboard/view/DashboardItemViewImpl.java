/*
 * Plain dashboard item: the base constructor inflates the common_dashboard_itemview layout
 * returned here and takes the component view stub from it.
 */
package com.welvera.android.domovea.ui.common.dashboard.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.dashboard.view.abstr.DashboardItemView;

/**
 * View used in the dashboard.
 */
public class DashboardItemViewImpl extends DashboardItemView {

    public DashboardItemViewImpl(Context context) {
        super(context);
    }

    public DashboardItemViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DashboardItemViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	protected int getDashboardItemLayoutid() {
		
		return R.layout.common_dashboard_itemview;
	}

}
