package com.welvera.android.domovea.ui.common.devices;

import android.view.MotionEvent;
import android.view.View;

/**
 * Listener used for touch and swipe event in a Devices items list
 */
public class CellTouchListener implements View.OnTouchListener {

    /**
     * Measured in the pixel units of MotionEvent.getX.
     */
    private static final int MIN_DISTANCE = 40; // distinguish between click and swipe action
    private boolean swipping;
    private float downX;
    private float downY;
    private final CellSwipeHandler cellSwipeHandler;
    private int position;

    public CellTouchListener(CellSwipeHandler cellSwipeHandler, int position) {
        this.cellSwipeHandler = cellSwipeHandler;
        this.position = position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();

                //only a cell other than the swiped one starts tracking a swipe or click
                if (position != cellSwipeHandler.getCurrentSwipedItemPosition()) {
                    swipping = true;
                }
                //if a cell has been swiped and if user touch the screen, previous item has to retrieve its previous position
                if (cellSwipeHandler.getCurrentSwipedItemPosition() != CellSwipeHandler.NO_SELECTION) {
                    cellSwipeHandler.handleCellSwipe(CellSwipeHandler.NO_SELECTION);
                }
                v.setPressed(true);
                // Consuming ACTION_DOWN is what makes the view receive the later UP or CANCEL for
                // this gesture.
                return true;
            // A cancelled gesture is judged the same way as a release.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (swipping) {
                    swipping = false;
                    float upX = event.getX();
                    float deltaX = downX - upX;
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        // Both directions lead to the same handleCellSwipe call.
                        if (deltaX < 0f) {
                            cellSwipeHandler.handleCellSwipe(position);
                            v.setPressed(false); //reset pressed state after a swipe
                            return true;
                        }
                        if (deltaX > 0f) {
                            cellSwipeHandler.handleCellSwipe(position);
                            v.setPressed(false); //reset pressed state after a swipe
                            return true;
                        }
                    } else {
                        final float upY = event.getY();
                        final float deltaY = downY - upY;

                        v.setPressed(false);
                        // a vertical move of 5 or more cancels the click
                        if (Math.abs(deltaY) < 5) {
                            cellSwipeHandler.handleCellClick(v, position);
                            return true;
                        }
                    }
                }
            // An UP or CANCEL that was neither a swipe nor a click falls through to here and
            // returns false.
            default:
                return false;
        }
    }

}
