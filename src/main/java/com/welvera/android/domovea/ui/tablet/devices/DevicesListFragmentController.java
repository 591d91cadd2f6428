/*
 * Callback that receives the devices list once it has been loaded.
 */
package com.welvera.android.domovea.ui.tablet.devices;

import com.welvera.android.domovea.bo.DataObject;

import java.util.List;

public interface DevicesListFragmentController {

	void onDevicesListLoaded(List<DataObject> devicesList);
}
