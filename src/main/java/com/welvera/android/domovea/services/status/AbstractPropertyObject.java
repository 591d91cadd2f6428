/*
 * Shared base for status and favorite objects: an identifier fixed at construction, plus a
 * metadata-changed flag and a metadata map from metadata id to value, which is null until set.
 */
package com.welvera.android.domovea.services.status;

import java.util.Map;

public abstract class AbstractPropertyObject<IdentifierType> {

	public final IdentifierType	    identifier;
	public          boolean         metadatasChanged = false;
	public          Map<Integer, String> newMetadata = null;

	public AbstractPropertyObject(IdentifierType identifier) {
		this.identifier = identifier;
	}

}
