/*
 * Declares the contract for chart touch handling: each MotionEvent goes to handleTouch, which
 * reports a boolean result, and pan and zoom listeners can be added and removed separately.
 */
package com.welvera.android.domovea.utils.achartengine;

import android.view.MotionEvent;

import com.welvera.android.domovea.utils.achartengine.tools.PanListener;
import com.welvera.android.domovea.utils.achartengine.tools.ZoomListener;

public interface ITouchHandler {
    boolean handleTouch(MotionEvent event);

    void addPanListener(PanListener panListener);

    void removePanListener(PanListener panListener);

    void addZoomListener(ZoomListener zoomListener);

    void removeZoomListener(ZoomListener zoomListener);
}
