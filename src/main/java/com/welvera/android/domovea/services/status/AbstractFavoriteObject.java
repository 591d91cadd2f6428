/*
 * Base for favorite objects; it fixes the property object's identifier type to BaseIdentifier and
 * only forwards it.
 */
package com.welvera.android.domovea.services.status;

import com.welvera.android.domovea.connector.data.BaseIdentifier;

public abstract class AbstractFavoriteObject extends
		AbstractPropertyObject<BaseIdentifier> {

	protected AbstractFavoriteObject(BaseIdentifier identifier) {
		super(identifier);
	}

}
