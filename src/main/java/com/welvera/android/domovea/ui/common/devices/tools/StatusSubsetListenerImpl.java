package com.welvera.android.domovea.ui.common.devices.tools;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;

import java.util.Collections;
import java.util.List;

/**
 * A status listener which raises device status change events.
 * 
 * <br>Binders are added with {@link #addStatusChangedBinder(StatusChangedBinder, boolean)};
 * the status of the binder's device may then be requested asynchronously from the status service.
 */
public class StatusSubsetListenerImpl extends AbstractStatusSubsetListener<BaseIdentifier, AbstractStatusObject> {

    /**
     * Constructor based on one data object to listen
     * 
     * @param dataObject The object to listen
     * @param statusService The internal status service
     */
    public StatusSubsetListenerImpl(final BaseIdentifier dataObject, final StatusService statusService) {
	// The parent wraps the single identifier in a one-element list.
	super(dataObject, statusService);
    }

	/**
	 * Constructor based on a list of data objects to listen
	 * 
	 * @param dataObjectList
	 *            The list of object to listen
	 * @param statusService
	 *            The internal status service
	 */
	public StatusSubsetListenerImpl(final List<BaseIdentifier> dataObjectList,
			final StatusService statusService) {
		// A null list is accepted and leaves nothing listened.
		super(dataObjectList, statusService);
	}

	@Override
	void sendAsyncDevicesStatus(
			StatusChangedBinder<BaseIdentifier, ? extends AbstractStatusObject> statusChangedBinder) {
		// Only the added binder's identifier is requested, not the whole listened list, so adding
		// several binders sends one request each; the identifier is not checked against the
		// listened list.
		statusService.getAsyncDevicesStatus(Collections
				.singletonList(statusChangedBinder.baseIdentifier));
	}

}
