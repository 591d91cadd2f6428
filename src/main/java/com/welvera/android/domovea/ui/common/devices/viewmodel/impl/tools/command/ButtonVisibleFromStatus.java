/*
 * Decides from one status object whether a button's layout is shown; false makes it invisible
 * while keeping its space.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command;

import com.welvera.android.domovea.services.status.AbstractStatusObject;

/**
 * Button visible status feedback
 *
 * @param <StatusType>
 */
public interface ButtonVisibleFromStatus<StatusType extends AbstractStatusObject> {

    boolean isVisible(StatusType status);

}
