package com.welvera.android.domovea.ui.common.support.tools.task;

/**
 * Something AsyncTaskCleaner can cancel and release with one call.
 */
public interface CleanableTask {

	/**
	 * Clean task associated.
	 */
	public void clean();

}
