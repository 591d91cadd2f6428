/*
 * Callback contract for reacting when a detail dialog is closed.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel;

public interface DetailDialogCloseListener {

	void onDetailDialogClose();
}
