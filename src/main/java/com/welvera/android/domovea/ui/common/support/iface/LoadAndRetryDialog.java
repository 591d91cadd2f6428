package com.welvera.android.domovea.ui.common.support.iface;

/**
 * Common interface for all the views containing the loading and the retry views
 * 
 */
public interface LoadAndRetryDialog
{

	public void showLoading();

	public void showLoading(final Integer message);

	public void hideLoading();

	/**
	 * Each retry variant takes the message, optionally with a title, as either an int or a String.
	 */
	public void showRetry(final String message);
	
	public void showRetry(final String message, final int title);
	
	public void showRetry(final String message, final String title);
	
	public void showRetry(int message);
	
	public void showRetry(int message, int title);

}
