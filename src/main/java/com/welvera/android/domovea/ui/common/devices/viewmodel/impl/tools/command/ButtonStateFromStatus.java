/*
 * Maps one status object to a button's icon resource, label, enabled flag and click command; a
 * null command leaves the button unclickable.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command;

import com.welvera.android.domovea.services.status.AbstractStatusObject;

public interface ButtonStateFromStatus<StatusType extends AbstractStatusObject> {
	
	int getImageResourceFromStatus(StatusType status);
	String getTextFromStatus(StatusType statusObject);
	boolean isEnableFromStatus(StatusType statusObject);
	Runnable getCommandFromStatus(StatusType statusObject);

}
