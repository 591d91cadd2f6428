/*
 * A scanner that can be started with a delay and item types, stopped, restarted or fired at once.
 */
package com.welvera.android.domovea.connector.ws;

import com.welvera.android.domovea.connector.common.ItemTypeEnum;

import java.util.List;

/**
 * Web status scanner interface.
 * 
 */
public interface WebStatusScanner {

    public void startWithDelay(int delay, List<ItemTypeEnum> types);

    public void stop();

    public void restart();

    public void fire();

}
