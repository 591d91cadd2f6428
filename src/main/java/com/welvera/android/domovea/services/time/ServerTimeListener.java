/*
 * Callback receiving a server time reading, from which the implementation derives a clock offset.
 */
package com.welvera.android.domovea.services.time;

import java.util.Calendar;

public interface ServerTimeListener {

	public void dateAdjustementReceived(final Calendar serverTime);


}
