package com.welvera.android.domovea.ui.common.devices.tools;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;

import java.util.List;

/**
 * A status listener which raises resource status change events.
 * 
 * <br>
 * Binders are added with
 * {@link #addStatusChangedBinder(StatusChangedBinder, boolean)}; no
 * asynchronous status request is sent when a binder is added.
 */
public class ResourceSubsetListenerImpl extends AbstractStatusSubsetListener<BaseIdentifier, AbstractStatusObject> {

    /**
     * Constructor based on one data object to listen
     * 
     * @param dataObject The object to listen
     * @param statusService The internal status service
     */
    public ResourceSubsetListenerImpl(final BaseIdentifier dataObject, final StatusService statusService) {
        // The parent wraps the single identifier in a one-element list.
        super(dataObject, statusService);
    }

    /**
     * Constructor based on a list of data objects to listen
     * 
     * @param dataObjectList The list of object to listen
     * @param statusService The internal status service
     */
    public ResourceSubsetListenerImpl(final List<BaseIdentifier> dataObjectList, final StatusService statusService) {
        // A null list is accepted and leaves nothing listened.
        super(dataObjectList, statusService);
    }

    /**
     * Empty body: forceSendAsyncStatus has no effect, so binders here only receive statuses that
     * arrive later through statusChanged.
     */
    @Override
	void sendAsyncDevicesStatus(StatusChangedBinder<BaseIdentifier, ? extends AbstractStatusObject> statusChangedBinder) {
    }

}
