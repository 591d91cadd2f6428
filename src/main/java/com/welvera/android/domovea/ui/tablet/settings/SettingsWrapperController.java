/*
 * Popup controller that the settings wrapper also calls when its popup is cancelled.
 */
package com.welvera.android.domovea.ui.tablet.settings;

import com.welvera.android.domovea.ui.tablet.devices.DomoveaTabletActionBarPopupFragmentController;

public interface SettingsWrapperController extends DomoveaTabletActionBarPopupFragmentController {

    void onPopupClosed();

}
