package com.welvera.android.domovea.ui.common.favorites;

import com.welvera.android.domovea.bo.DataObject;

/**
 * Swipe action builder
 */
public interface SwipeActionBuilder {

    /**
     * Builder that never creates a swipe action
     */
    SwipeActionBuilder EMPTY = new SwipeActionBuilder() {

        @Override
        public SwipeAction createSwipeAction(DataObject dataObject) {
            // Returning null means no cell ever gets a swipe action, as the interface allows.
            return null;
        }
    };

    /**
     * Create the swipe action of the cell
     *
     * @param dataObject           dataObject to bind to the cell
     * @return swipe action that will be displayed to the user in the cell, if we have to display one; null otherwise
     */
    SwipeAction createSwipeAction(DataObject dataObject);

}
