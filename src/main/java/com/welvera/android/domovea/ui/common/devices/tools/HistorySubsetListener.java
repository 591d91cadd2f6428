/*
 * Delivers each non-null history status to every registered binder, whatever its identifier, by
 * posting the work to the handler created in the constructor. Binders are kept in one shared list:
 * additions go straight into it, and the posted task notifies a snapshot of it. Binders whose
 * notification returns false are removed afterwards. No initial status is requested when a binder
 * is added.
 */
package com.welvera.android.domovea.ui.common.devices.tools;

import android.os.Handler;

import com.welvera.android.domovea.services.history.status.AbstractStatusHistory;
import com.welvera.android.domovea.services.status.StatusSubsetListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * A status listener which raises history status change events to all of its
 * binders.
 * 
 * <br>
 * Binders are added with
 * {@link #addStatusChangedBinder(StatusChangedBinder, boolean)} and are
 * notified on the UI thread. A binder whose notification fails is removed.
 */
public class HistorySubsetListener<StatusType extends AbstractStatusHistory> implements StatusSubsetListener<Void, StatusType> {

    /** Registered binders */
    private List<StatusChangedBinder<Void, ? extends StatusType>> statusChangedBinderList = new ArrayList<StatusChangedBinder<Void, ? extends StatusType>>();

    /** The UI handler */
    private final Handler                                           uiHandler;

    /**
     * Builds a history listener.
     */
    public HistorySubsetListener() {
        // The no-argument Handler binds to the looper of the constructing thread, so this must be
        // built on the UI thread for callbacks to run there.
        uiHandler = new Handler();
    }

    @Override
    public List<Void> getListenedBaseIdentifierList() {
        return null;
    }

    @Override
    public void statusChanged(final AbstractStatusHistory status) {
        if (status != null) {
            // The live list is captured, so removals inside the posted task change the registered
            // binders.
            final List<StatusChangedBinder<Void, ? extends StatusType>> binders = statusChangedBinderList;
            if (binders != null && !binders.isEmpty()) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final List<StatusChangedBinder<Void, ? extends StatusType>> deprecatedBinderList = new ArrayList<StatusChangedBinder<Void, ? extends StatusType>>();
                        // Iterating a snapshot keeps the loop valid if a callback adds binders to
                        // the live list.
                        for (StatusChangedBinder statusChangedBinder : new ArrayList<StatusChangedBinder<Void, ? extends StatusType>>(binders)) {
                            final boolean worked = statusChangedBinder.statusChanged(status);
                            if (!worked) {
                                deprecatedBinderList.add(statusChangedBinder);
                            }
                        }
                        // Removal waits until every binder has been notified; with binders A, B
                        // and C where B returns false, A and C remain.
                        for (StatusChangedBinder statusChangedBinder : deprecatedBinderList) {
                            binders.remove(statusChangedBinder);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void addStatusChangedBinder(final StatusChangedBinder<Void, ? extends StatusType> statusChangedBinder, final boolean forceSendAsyncStatus) {
        // forceSendAsyncStatus is ignored, and adding the same binder twice makes it notified
        // twice.
        this.statusChangedBinderList.add(statusChangedBinder);
    }

}
