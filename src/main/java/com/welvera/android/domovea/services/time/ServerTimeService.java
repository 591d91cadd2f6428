package com.welvera.android.domovea.services.time;

import java.util.Calendar;

public interface ServerTimeService extends ServerTimeListener {
	/**
	 * @return the current Date adjusted on the server time (given by the server and corrected by the number of milliseconds elapsed from the last call to
	 *         {@link #dateAdjustementReceived(Calendar)}
	 */
	public Calendar getCurrentServerTime();

	/**
	 * test if the year and the day in the year matches to the reference
	 */
	public boolean isToday(final Calendar cal);

	/**
	 * True when cal is strictly later than the current server instant. It is not limited to later
	 * days.
	 */
	public boolean afterToday(final Calendar cal);


}
