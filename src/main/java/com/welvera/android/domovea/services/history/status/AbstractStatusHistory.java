package com.welvera.android.domovea.services.history.status;

import com.welvera.android.domovea.services.status.AbstractPropertyObject;

/**
 * A status pushed by the history service to its subset listeners (see HistorySubsetListener). Its
 * identifier is the id of the history object it concerns, for example a subscription id.
 */
public abstract class AbstractStatusHistory extends AbstractPropertyObject<Integer> {

	protected AbstractStatusHistory(Integer identifier) {
		super(identifier);
	}
}
