/*
 * Controller for the command popup; it adds nothing to the popup controller contract.
 */
package com.welvera.android.domovea.ui.tablet.devices;

public interface DevicesCommandController extends DomoveaTabletActionBarPopupFragmentController {
}
