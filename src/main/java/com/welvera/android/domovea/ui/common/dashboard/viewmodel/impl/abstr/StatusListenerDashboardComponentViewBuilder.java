/*
 * Routes component building straight to a state-part hook, so a subclass builds the whole
 * component from the item's stub and no layout is chosen here.
 */
package com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;

public abstract class StatusListenerDashboardComponentViewBuilder extends StandardDashboardComponentViewBuilder {

	protected StatusListenerDashboardComponentViewBuilder(DashboardModel device, ViewBuilderArgs viewBuilderArgs) {
		super(device, viewBuilderArgs);
	}

	@Override
	protected View prepareComponentView(LayoutInflater inflater, ViewStub convertView) {
		// Whatever the hook returns, null included, is returned as the component view.
		return prepareStatePartForComponentView(convertView);
	}

	protected abstract View prepareStatePartForComponentView(ViewStub viewStub) ;
}
