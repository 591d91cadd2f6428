package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools;

import com.welvera.android.domovea.services.status.AbstractPropertyObject;

/**
 * This interface allows to register a basic listener using status check recycling
 * @param <E>
 */
public interface GenericStatusListener<E extends AbstractPropertyObject> {

	/**
	 * Allow to fire to any listener the fact that a device status has been changed
	 * @param statusChanged device that has been changed
	 * @return true if the listener was valid and callback has been done, else false
	 */
	public boolean statusChanged(E statusChanged);
}
