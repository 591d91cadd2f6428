/*
 * Contract for a per-item builder that renders a list cell and its detail view and keeps its own
 * selection state; AlarmZoneListAdapter asks each builder for its view type and cell and routes
 * selection changes to it.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

public interface ModelViewBuilder {

	// ------------------------------- Type -------------------------------

	// Cell View

	public int getViewModelType();

	// Cell View

	public View prepareCellView(LayoutInflater inflater, View view, boolean isFirst, boolean isLast);

	public void setCellSwiped();

	// Cell View : Selection Feature

	public boolean handleVisibleToggleSelection(View view, ListView listView);

	public void handleVisibleUnselection(View view, ListView listView);

	public void setSelected();

	/**
	 * Called when the unselected cell is off screen, so there is no view to update.
	 */
	public void handleInvisibleUnselection();

	// Swipe Buttons

	public void setSwipeButtonVisibility(View cellView, boolean isSwiped, boolean handleButtonsToShow);

	// Detail View : construction

	public View prepareDetailView(LayoutInflater inflater, ViewStub detailStub, Runnable onInflated);
}
