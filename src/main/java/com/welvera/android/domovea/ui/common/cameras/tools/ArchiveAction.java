/*
 * Receives the full archive list and the chosen archive's index.
 */
package com.welvera.android.domovea.ui.common.cameras.tools;

import com.welvera.android.domovea.bo.Archive;

import java.util.List;

public interface ArchiveAction {
	void run(List<Archive> archiveList, int position);
}
