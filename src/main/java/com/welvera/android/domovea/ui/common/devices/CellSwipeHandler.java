package com.welvera.android.domovea.ui.common.devices;

import android.view.View;

/**
 * Interface used to handle swipe or click on cells
 *
 */
public interface CellSwipeHandler {


    void handleCellSwipe(int position);
    void handleCellClick(View view, int position);
    int getCurrentSwipedItemPosition();
    /**
     * Value of getCurrentSwipedItemPosition when no cell is swiped.
     */
    int NO_SELECTION = -1;
}
