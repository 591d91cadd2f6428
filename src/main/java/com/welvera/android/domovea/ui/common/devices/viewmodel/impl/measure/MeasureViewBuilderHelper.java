/*
 * Holds the device and fragment manager given at construction in protected final fields for
 * subclasses to use, and has no behaviour of its own.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.measure;

import android.support.v4.app.FragmentManager;

import com.welvera.android.domovea.bo.Device;

public class MeasureViewBuilderHelper {

    protected final Device dataObject;
    protected final FragmentManager fragmentManager;

    public MeasureViewBuilderHelper(Device dataObject, FragmentManager fragmentManager) {
        this.dataObject = dataObject;
        this.fragmentManager = fragmentManager;


    }
}
