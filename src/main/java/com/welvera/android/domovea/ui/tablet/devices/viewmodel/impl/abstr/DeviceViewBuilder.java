/*
 * Fixes the data object type of BasicDataObjectViewBuilder to Device and passes the device and
 * arguments straight through; TAG holds this class's simple name for logging.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;

public abstract class DeviceViewBuilder extends BasicDataObjectViewBuilder<Device> {
    public static final String TAG = DeviceViewBuilder.class.getSimpleName();

    public DeviceViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
    }
}
