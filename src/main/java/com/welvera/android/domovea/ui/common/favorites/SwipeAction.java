/*
 * Pairs a button label id with the Runnable action it triggers.
 */
package com.welvera.android.domovea.ui.common.favorites;

/**
 * Swipe action
 */
public class SwipeAction {

    public int buttonLabelId;

    public Runnable action;

}
