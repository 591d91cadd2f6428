package com.welvera.android.domovea.ui.common.devices.tools;

import android.os.Handler;

import com.welvera.android.domovea.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.StatusSubsetListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A status listener which raises status change events for a subset of devices.
 * 
 * <br>
 * Binders are added with
 * {@link #addStatusChangedBinder(StatusChangedBinder, boolean)} and are
 * notified on the UI thread. A binder whose notification fails is removed.
 */
public abstract class AbstractStatusSubsetListener<IdentifierType, StatusType extends AbstractPropertyObject> implements StatusSubsetListener<IdentifierType, StatusType> {

    private static final String TAG = AbstractStatusSubsetListener.class.getSimpleName();

    /** Internal status service */
    protected StatusService                            statusService;

    /** Binders mapped on baseIdentifier */
    private Map<IdentifierType, List<StatusChangedBinder<IdentifierType, ? extends StatusType>>> statusChangedBinderList = new HashMap<IdentifierType, List<StatusChangedBinder<IdentifierType, ? extends StatusType>>>();

    /** List of base identifiers which should be listened */
    private final List<IdentifierType>                       listenedObjects = new ArrayList<IdentifierType>();

    /** The UI handler */
    private final Handler                                    uiHandler;

    /**
     * Constructor based on one data object to listen
     * 
     * @param dataObject The object to listen
     * @param statusService The internal status service
     */
    public AbstractStatusSubsetListener(final IdentifierType dataObject, final StatusService statusService) {
        // The single identifier is wrapped in a one-element list; the other constructor copies it,
        // so the listened list stays modifiable.
        this(Collections.singletonList(dataObject), statusService);
    }

    /**
     * Constructor based on a list of data objects to listen
     * 
     * @param dataObjectList The list of object to listen
     * @param statusService The internal status service
     */
    public AbstractStatusSubsetListener(final List<IdentifierType> dataObjectList, final StatusService statusService) {
        this.statusService = statusService;
	// A null list is accepted and leaves nothing listened.
	if (dataObjectList != null) {
	    this.listenedObjects.addAll(dataObjectList);
	}
        // A Handler built without a Looper posts to the constructing thread's looper, so this
        // listener must be created on the UI thread for binders to run there.
        uiHandler = new Handler();
    }

    /**
     * @return the listenedObjects
     */
    @Override
    public List<IdentifierType> getListenedBaseIdentifierList() {
        // This is the live internal list, not a copy; changes made by the caller change what is
        // listened.
        return listenedObjects;
    }

    @Override
    public void statusChanged(final AbstractPropertyObject status) {
        if (status != null) {
            // Statuses are matched to binders by HashMap key, so the status identifier must equal
            // the binder's baseIdentifier; statuses with no registered binder are dropped.
            final List<StatusChangedBinder<IdentifierType, ? extends StatusType>> binders = statusChangedBinderList.get(status.identifier);
            if (binders != null && !binders.isEmpty()) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final List<StatusChangedBinder<IdentifierType, ? extends StatusType>> deprecatedBinderList = new ArrayList<StatusChangedBinder<IdentifierType, ? extends StatusType>>();
                        // Iterating a copy lets a callback add a binder for the same identifier
                        // without disturbing this loop.
                        for (StatusChangedBinder<IdentifierType, ? extends StatusType> binder : new ArrayList<StatusChangedBinder<IdentifierType, ? extends StatusType>>(binders)) {
                            final boolean worked = binder.statusChanged(status);
                            // A false result marks the binder as no longer usable; it is removed
                            // after the loop, not during it.
                            if (!worked) {
                                deprecatedBinderList.add(binder);
                            }
                        }
                        for (StatusChangedBinder<IdentifierType, ? extends StatusType> binder : deprecatedBinderList) {
                            binders.remove(binder);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void addStatusChangedBinder(final StatusChangedBinder<IdentifierType, ? extends StatusType> statusChangedBinder, final boolean forceSendAsyncStatus) {
        // Binders are grouped by baseIdentifier; adding the same binder twice keeps both entries,
        // so it is notified twice.
        if (statusChangedBinderList.containsKey(statusChangedBinder.baseIdentifier)) {
            final List<StatusChangedBinder<IdentifierType, ? extends StatusType>> binders = statusChangedBinderList.get(statusChangedBinder.baseIdentifier);
            binders.add(statusChangedBinder);
        } else {
            final ArrayList<StatusChangedBinder<IdentifierType, ? extends StatusType>> binders = new ArrayList<StatusChangedBinder<IdentifierType, ? extends StatusType>>();
            binders.add(statusChangedBinder);
            statusChangedBinderList.put(statusChangedBinder.baseIdentifier, binders);
        }

        // When requested, the subclass asks for the current status so a new binder does not wait
        // for the next change.
        if (forceSendAsyncStatus) {
            sendAsyncDevicesStatus(statusChangedBinder);
        }
    }

    /**
     * Requests asynchronously the status of the binder's object.
     */
    abstract void sendAsyncDevicesStatus(final StatusChangedBinder<IdentifierType, ? extends StatusType> statusChangedBinder);

}
