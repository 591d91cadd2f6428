package com.welvera.android.domovea.connector.data;

/**
 * The mapper fills only houseId and houseName, so online stays false.
 */
public class HouseData {

    /** House identifier (hboxId). */
    public String houseId;

    /** House name. */
    public String houseName;

    /** Indicates if house is online. */
    public boolean online;

}
