/*
 * Callback that receives the recomputed list of upcoming sequence occurrences each time
 * StatusServiceImpl notifies it.
 */
package com.welvera.android.domovea.services.status;

import com.welvera.android.domovea.services.status.automation.SequenceOccurence;

import java.util.List;

public interface NextSequenceOccurenceListener {

	void nextSequenceOccurenceChanged(List<SequenceOccurence> sequenceOccurenceList);

}
