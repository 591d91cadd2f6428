/*
 * Shows a group, either in full or with only its detail part.
 */
package com.welvera.android.domovea.ui.tablet.devices;

import com.welvera.android.domovea.bo.Group;

public interface DevicesMasterDetailHandler {
	public void show(Group group, boolean showDetailOnly);

}
