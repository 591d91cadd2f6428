/*
 * Carries a light object record; getKey joins dataObjectType and objectId with an underscore, so
 * type 4 with id "12" gives "4_12".
 */
package com.welvera.android.domovea.services.settings;

public class DataObjectLight {

	public int id;
	public String objectId;
	public String objectName;
	public int dataObjectType;
	/** {@link com.welvera.android.domovea.connector.common.ItemTypeEnum} value */
	public int objectType;

	public String getKey() {
		return dataObjectType + "_" + objectId;
	}

}
