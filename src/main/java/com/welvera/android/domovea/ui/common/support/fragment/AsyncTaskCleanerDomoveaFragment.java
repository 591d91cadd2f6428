/*
 * Gives subclasses one AsyncTaskCleaner, created with the fragment, and calls its clean() at every
 * onStop before the image workers and base fragment handle the stop.
 */
package com.welvera.android.domovea.ui.common.support.fragment;

import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;

public abstract class AsyncTaskCleanerDomoveaFragment extends ImageWorkerDomoveaFragment {
	
	protected AsyncTaskCleaner asyncTaskCleaner = new AsyncTaskCleaner();
	
	
	@Override
	public void onStop() {
		asyncTaskCleaner.clean();
		super.onStop();
	}
}
