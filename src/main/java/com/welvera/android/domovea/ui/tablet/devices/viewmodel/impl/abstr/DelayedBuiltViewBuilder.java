/*
 * Declares a single no-argument hook, rebuildUIIfNeeded, for implementing builders.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr;

public interface DelayedBuiltViewBuilder {

    void rebuildUIIfNeeded();
}
