/*
 * Contract for popup controllers, which supply a source rectangle as a Rect.
 */
package com.welvera.android.domovea.ui.tablet.devices;

import android.graphics.Rect;

public interface DomoveaTabletActionBarPopupFragmentController {
	Rect getSource();
}
