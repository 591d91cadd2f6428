/*
 * Identifies a configuration item by its string id together with its ItemTypeEnum. Equality and
 * hashing use both parts, so the same id under two types gives two distinct identifiers when used
 * as a map key or in a set. parse turns a DataObject into an identifier by looking up the numeric
 * objectType through ItemTypeEnum.getById. extractBaseIdentiferList applies parse to each element
 * of a list.
 */
package com.welvera.android.domovea.connector.data;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class BaseIdentifier {

    /**
     * A shared constant with a fixed id and the OTHER type. Its fields are set in the static block
     * below, which runs once when the class loads.
     */
    public static final BaseIdentifier SECURITY_STATUS_IDENTIFIER = new BaseIdentifier();

    public String objectIdentifier;
    public ItemTypeEnum teItemType;

    static {
        SECURITY_STATUS_IDENTIFIER.objectIdentifier = "SecurityStatus";
        SECURITY_STATUS_IDENTIFIER.teItemType = ItemTypeEnum.OTHER;
    }

    public BaseIdentifier() {
    }

    public BaseIdentifier(String identifier, ItemTypeEnum itemType) {
        this.objectIdentifier = identifier;
        this.teItemType = itemType;
    }

    /**
     * Maps the numeric type id through ItemTypeEnum.getById, so the caller passes the id rather
     * than the enum constant.
     */
    public void setTeItemType(int itemTypeId) {
        this.teItemType = ItemTypeEnum.getById(itemTypeId);
    }

    public static BaseIdentifier parse(DataObject dataObject) {
        BaseIdentifier baseIdentifier = new BaseIdentifier();
        baseIdentifier.objectIdentifier = dataObject.objectId;
        baseIdentifier.teItemType = ItemTypeEnum.getById(dataObject.objectType);

        return baseIdentifier;

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines the id hash (0 when the id is null) with the numeric type id. Two identifiers
        // that are equal under equals have the same id string and the same enum constant, so they
        // get the same hash.
        result = prime * result + ((objectIdentifier == null) ? 0 : objectIdentifier.hashCode());
        result = prime * result + teItemType.id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BaseIdentifier other = (BaseIdentifier) obj;
        if (objectIdentifier == null) {
            if (other.objectIdentifier != null)
                return false;
        } else if (!objectIdentifier.equals(other.objectIdentifier))
            return false;
        // Enum constants are singletons, so a reference comparison is enough to tell whether both
        // identifiers have the same type.
        if (teItemType != other.teItemType)
            return false;
        return true;
    }

    /**
     * Builds one identifier per data object, in list order. An empty input list gives an empty
     * result list.
     */
    public static List<BaseIdentifier> extractBaseIdentiferList(List<DataObject> dataObjectList) {
        List<BaseIdentifier> baseIdentifierList = new ArrayList<BaseIdentifier>();

        for (DataObject dataObject : dataObjectList) {
            baseIdentifierList.add(parse(dataObject));
        }

        return baseIdentifierList;
    }

}
