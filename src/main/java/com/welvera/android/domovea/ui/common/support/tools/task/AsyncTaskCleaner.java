/*
 * Collects CleanableTask instances so a caller can clean them all at once with clean, which then
 * empties the list.
 */
package com.welvera.android.domovea.ui.common.support.tools.task;

import java.util.ArrayList;

public class AsyncTaskCleaner {

	private ArrayList<CleanableTask> cleanableTaskArrayList = new ArrayList<CleanableTask>();

	public void bind(CleanableTask cleanableTask) {
		// contains uses equals, so a task already bound is not added twice and is cleaned only
		// once.
		if (!cleanableTaskArrayList.contains(cleanableTask)) {
			cleanableTaskArrayList.add(cleanableTask);
		}
	}

	public void clean() {
		for (CleanableTask cleanableTask : cleanableTaskArrayList) {
			cleanableTask.clean();
		}
		cleanableTaskArrayList.clear();
	}

}
