package com.welvera.android.domovea.ui.common.multienergy.data.dto;

/**
 * If a task is doing work in a thread, the thread must have a mean to know if
 * it should continue.
 * 
 * An EnergyLoadingCanceller defines methods to handle loading cancellation.
 * 
 */
public interface EnergyLoadingCanceller {
	
	/**
	 * Returns true if loading has been cancelled.
	 * 
	 * @return true if cancelled
	 */
	public boolean isLoadingCancelled();

}
