/*
 * Defines the contract through which a dashboard cell asks its helper to fill in a status
 * description text view.
 */
package com.welvera.android.domovea.ui.common.dashboard.helper;

import android.widget.TextView;

public interface DashboardHelper {
    
    /**
     * A plain holder for the cell's status TextView, which is passed to handleDescriptionStatus.
     */
    public static class DescriptionStatusViewHolder {
        public TextView textStatus;
    }
    
    void handleDescriptionStatus(final DescriptionStatusViewHolder textViewHolder);
}
