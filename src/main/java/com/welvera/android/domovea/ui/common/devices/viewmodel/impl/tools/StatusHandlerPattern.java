package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools;

import android.view.View;
import android.widget.ImageView;

import com.welvera.android.domovea.services.SubsetListenerManager;
import com.welvera.android.domovea.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.services.status.StatusSubsetListener;
import com.welvera.android.domovea.ui.common.devices.tools.AbstractStatusSubsetListener;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

/**
 * this abstract class allows optimized and standard status checking on ViewHolder instances
 */
public abstract class StatusHandlerPattern<StatusType extends AbstractPropertyObject, HolderType, IdentifierType> {

	/**
	 * true only during the first render of a bind that has a view to check. smoothLoadImage reads
	 * it.
	 */
	protected boolean needSmoothOptim = true;

	/**
	 * Bind status handling as an abstract delegate of the current view in order to be handled
	 * @param service
	 * @param statusListener
	 * @param baseIdentifier
	 */
	public void bind(final SubsetListenerManager service, final AbstractStatusSubsetListener statusListener, IdentifierType baseIdentifier) {
		// No recycling view and a null holder: the handlers receive null, and every later status
		// change is rendered.
		bind(service, statusListener, baseIdentifier, null, null);
	}

	/**
	 * Bind status handling as an abstract delegate of the current view in order to be handled
	 * @param service
	 * @param statusListener
	 * @param baseIdentifier
	 * @param viewToCheckRecycling
	 * @param holder
	 */
	@SuppressWarnings("unchecked")
	public void bind(final SubsetListenerManager service, final StatusSubsetListener statusListener, IdentifierType baseIdentifier, View viewToCheckRecycling, HolderType holder) {
		// On for the first render of a recycled row, so images load through the worker. Reset
		// below, so live updates set images directly.
		needSmoothOptim = viewToCheckRecycling != null;
		// Cleared first so a recycled holder drops the previous item's data before the new status
		// is drawn.
		handleHolderRecycling(holder);
		StatusType cachedStatus = (StatusType) service.getSyncDeviceStatus(baseIdentifier);
		if(cachedStatus != null) {
			handleStatus(holder, cachedStatus);
		}
		else {
			// Nothing is cached for this identifier yet, so a neutral rendering is shown until a
			// status arrives.
			handleDefaultStatus(holder);
		}
		needSmoothOptim = false;
		final HolderType finalHolder = holder;
		// The binder retags viewToCheckRecycling with baseIdentifier. Later updates reach
		// finalHolder only while the view still carries this identifier.
		StatusChangedBinder<IdentifierType, ?> statusChangedBinder = new StatusChangedBinder<IdentifierType, StatusType>(viewToCheckRecycling, baseIdentifier) {
			@Override
			protected void statusChangedHandler(StatusType newStatus) {
				handleStatus(finalHolder, newStatus);
			}
		};
		// The flag is true exactly when no cached status was found.
		statusListener.addStatusChangedBinder(statusChangedBinder, cachedStatus == null);
	}


	/**
	 * Allows to handle a view holder so that it no more contains "old" information regarding view holder identifier
	 * @param holder
	 */
	protected abstract void handleHolderRecycling(HolderType holder);

	/**
	 * This method should render a graphical feedback relative to an existing status given by generic type ohject
	 * @param holder
	 * @param statusType
	 */
	protected abstract void handleStatus(HolderType holder, StatusType statusType);
	
	/**
	 * This method should render a graphical feedback relative to the case where no previous data status exists
	 * @param holder
	 */
	protected abstract void handleDefaultStatus(HolderType holder);

	/**
	 * Loads the image through the image worker during the initial bind of a recycled view, otherwise sets it directly
	 * @param imageWorker
	 * @param resourceId
	 * @param imageView
	 */
	protected void smoothLoadImage(InAppBitmapWorker imageWorker, int resourceId, ImageView imageView) {
		// Set by bind, so the result depends on being called from within handleStatus or
		// handleDefaultStatus during the first render.
		if(needSmoothOptim) {
			imageWorker.loadImage(resourceId, imageView); 
		}
		else {
			imageView.setImageResource(resourceId);
		}
	}
}
