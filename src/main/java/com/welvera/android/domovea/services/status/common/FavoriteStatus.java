/*
 * Wraps a list of FavoriteIdentifier values. It passes null to the superclass constructor, so no
 * single identifier is attached, and it stores the list reference as given.
 */
package com.welvera.android.domovea.services.status.common;

import com.welvera.android.domovea.bo.FavoriteIdentifier;
import com.welvera.android.domovea.services.status.AbstractFavoriteObject;

import java.util.List;

public class FavoriteStatus extends AbstractFavoriteObject {
    
    public List<FavoriteIdentifier> favoriteIdentifiers;

    public FavoriteStatus(List<FavoriteIdentifier> favoriteIdentifiers) {
        super(null);
        
        this.favoriteIdentifiers = favoriteIdentifiers;
    }
}
