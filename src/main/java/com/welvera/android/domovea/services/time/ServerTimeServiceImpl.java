package com.welvera.android.domovea.services.time;

import java.util.Calendar;

public class ServerTimeServiceImpl implements ServerTimeService {


	
	private static final String TAG = ServerTimeServiceImpl.class.getSimpleName();

	/**
	 * Server time minus local time, in ms. Example: the server reads 10:00:05 when local is
	 * 10:00:00, so the diff is +5000. Later, local 10:30:00 gives 10:30:05. It stays 0 until the
	 * first adjustment.
	 */
	private long millisecondDiffBetweenSeverAndLocalTime = 0L;

	public ServerTimeServiceImpl() {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.welvera.android.domovea.services.time.ServerTimeService#dateAdjustementReceived(java.util.Calendar)
	 */
	@Override
	public void dateAdjustementReceived(final Calendar serverTime) {
		// Guards the offset that getCurrentServerTime reads from other threads.
		synchronized (lock) {
			this.millisecondDiffBetweenSeverAndLocalTime = serverTime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
		}

	}

	/**
	 * @return the current Date adjusted on the server time (given by the server and corrected by the number of milliseconds elapsed from the last call to
	 *         {@link #dateAdjustementReceived(Calendar)}
	 */
	@Override
	public Calendar getCurrentServerTime() {
		synchronized (lock) {
			Calendar currentServerTime = Calendar.getInstance();
			long timeInMillis = currentServerTime.getTimeInMillis();
			timeInMillis += millisecondDiffBetweenSeverAndLocalTime;
			currentServerTime.setTimeInMillis(timeInMillis);
			return currentServerTime;
		}

	}

	

	/**
	 * Declared after the methods but still set before any call, since field initializers run at
	 * construction.
	 */
	private final Object lock = new Object();

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.welvera.android.domovea.services.time.ServerTimeService#isToday(java.util.Calendar)
	 */
	@Override
	public boolean isToday(final Calendar cal) {
		Calendar serverTime = getCurrentServerTime();
		// YEAR and DAY_OF_YEAR are read in each calendar's own time zone.
		return serverTime.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && serverTime.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.welvera.android.domovea.services.time.ServerTimeService#afterToday(java.util.Calendar)
	 */
	@Override
	public boolean afterToday(final Calendar cal) {
		return cal.after(getCurrentServerTime());

	}

}
