/*
 * Extracts a slider position from a status; returning null leaves the slider unchanged.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command;

import com.welvera.android.domovea.services.status.AbstractStatusObject;

public interface ProgressFromStatus<StatusType extends AbstractStatusObject> {
	
	Integer getProgressFromStatus(StatusType statusObject);

}
