package com.welvera.android.domovea.ui.common.favorites;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.common.CategoryEnum;

import java.util.List;

/**
 * Modify Favorite Model
 */
public class ModifyFavoriteModel {

    /**
     * DataObject target by this model
     */
    public DataObject dataObject;

    /**
     * Direct parents of this model
     */
    public List<Group> directParents;

    /**
     * Category belonging to the model
     */
    public CategoryEnum category;

    /**
     * Is this model a category
     */
    public boolean isCategory;

    /**
     * Command to execute to use this model
     */
    public Runnable command;

    /**
     * Objects whose dataObjectType is 1 use their own objectDescription; every other type builds
     * its text from its direct parents.
     */
    protected String getDescription() {
        return dataObject.dataObjectType == DataObject.TYPE_GROUP ? dataObject.objectDescription : dataObject.getDescription(directParents);
    }

}
