package com.welvera.android.domovea.ui.tablet.security;

/**
 * Interface for handling keyboards.
 */
public interface CodeKeyboardHandler {

    /**
     * The fragment needs to be closed.
     */
    void closeRequested();
}
