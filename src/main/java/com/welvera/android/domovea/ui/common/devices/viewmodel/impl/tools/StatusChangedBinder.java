package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools;

import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.status.AbstractPropertyObject;

/**
 * This class allows to easily render a view based on a device status
 *
 * @param <StatusType>
 * @param <IdentifierType>	if a view to check recycling is provided, the status is only handled while the view is still tagged with this identifier
 */
public abstract class StatusChangedBinder<IdentifierType, StatusType extends AbstractPropertyObject> implements GenericStatusListener<StatusType> {

	/**
	 * A null view means no recycling check, so every status change is handled and true is
	 * returned.
	 */
	private View view;
	public IdentifierType baseIdentifier;

	public StatusChangedBinder(View viewToCheckRecycling, IdentifierType baseIdentifier) {
		this.view = viewToCheckRecycling;
		this.baseIdentifier = baseIdentifier;
		if(view != null) {
			// This tag key is shared with NotificationsHandler. Whichever binder or handler was
			// created last for a view owns it.
			this.view.setTag(R.id.status_check_recycling, this.baseIdentifier);
		}
	}
	
	public StatusChangedBinder(IdentifierType baseIdentifier) {
		this(null, baseIdentifier);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final boolean statusChanged(AbstractPropertyObject newStatus) {
		boolean result = true;
		//checks correctness of device changed
		if(view != null) {
			IdentifierType refBaseIdentifier;
			try {
				refBaseIdentifier = (IdentifierType) view.getTag(R.id.status_check_recycling);
			} catch (ClassCastException e) {
				return false;
			}
			// A mismatch means the view now shows another item. false reports this binder as
			// stale, and the handler is skipped.
			if(baseIdentifier.equals(refBaseIdentifier)) {
				statusChangedHandler((StatusType) newStatus);
			}
			else {
				result = false;
			}
		}
		//no recycling check
		else {
			statusChangedHandler((StatusType) newStatus);
		}
		return result;
	}

	/**
	 * Programmer should specify handling of status change
	 * @param newStatus
	 */
	protected abstract void statusChangedHandler(StatusType newStatus);

	/**
	 * This method allows to tell whether the Binder is bound to a resource or not
	 * @return
	 */
	public boolean isBoundToResource() {
		// Always false here; subclasses may override it.
		return false;
	}

}
