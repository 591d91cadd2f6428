package com.welvera.android.domovea.ui.common.dashboard.viewmodel;

import android.view.LayoutInflater;
import android.view.View;

import com.welvera.android.domovea.ui.common.dashboard.view.abstr.DashboardItemView;

/**
 * Interface for all dashboard component viewmodel builder
 * It gives one ables to build the dashboard Componentpart based on a list of dashboard component
 */
public interface DashboardComponentViewBuilder {
	/**
	 * Builds the component part of one dashboard item inside the given item view and returns the
	 * inflated component view.
	 */
	View prepareDashboardComponentView(LayoutInflater inflater, DashboardItemView dashboardItemView);
}
