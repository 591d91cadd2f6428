/*
 * Base for status objects keyed by BaseIdentifier; it also defines UNKNOWN_VALUE, the shared "---"
 * string for unknown values.
 */
package com.welvera.android.domovea.services.status;

import com.welvera.android.domovea.connector.data.BaseIdentifier;

public abstract class AbstractStatusObject extends AbstractPropertyObject<BaseIdentifier> {
	public static final String	UNKNOWN_VALUE	= "---";

	protected AbstractStatusObject(BaseIdentifier identifier){
		super(identifier);
	}
}
