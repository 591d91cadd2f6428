package com.welvera.android.domovea.services.status.sensor;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * <ul>
 * <li>GREEN1: Green1.</li>
 * <li>GREEN2: Green2.</li>
 * <li>ORANGE: Orange.</li>
 * <li>RED1: Red1.</li>
 * <li>RED2: Red2.</li>
 * </ul>
 */
public enum CO2ThresholdEnum {

    /**
     * CO2 values is OK.
     */
    GREEN1(0, "Green1"),
    /**
     * CO2 values is OK.
     */
    GREEN2(1, "Green2"),
    /**
     * CO2 values is a little high.
     */
    ORANGE(2, "Orange"),
    /**
     * CO2 values is high.
     */
    RED1(3, "Red1"),
    /**
     * CO2 values is above the maximum safe value.
     */
    RED2(4, "Red2");

    /**
     * <p>The static <code>SparseArray</code> for linking <code>id</code>s to <code>CO2ThresholdEnum</code>.</p>
     */
    private static SparseArray<CO2ThresholdEnum> byId = new SparseArray<CO2ThresholdEnum>();

    /**
     * <p>The static <code>Map</code> for linking String values to <code>CO2ThresholdEnum</code>.</p>
     */
    private static Map<String, CO2ThresholdEnum> byName = new HashMap<String, CO2ThresholdEnum>();

    /**
     * <p>Store linked value for the constant.</p>
     */
    public int id;

    /**
     * <p>Store linked value for the constant.</p>
     */
    public String name;

    /**
     * To initialize the static <code>SparseArray</code> byId and <code>Map</code> byName.
     */
    static {
        // Registers each constant under both its id and its name; both must be unique or the later
        // constant replaces the earlier one.
        CO2ThresholdEnum[] values = values();
        for (CO2ThresholdEnum type : values) {
            byId.put(type.id, type);
            byName.put(type.name, type);
        }
    }

    /**
     * <p>Links the constant to its <code>id</code> and <code>name</code>.</p>
     */
    CO2ThresholdEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * <p>Use this method to obtain a <code>CO2ThresholdEnum</code> associate to a <code>id</code>.</p>
     *
     * @param id Associate to the <code>CO2ThresholdEnum</code> value;
     * @return the <code>CO2ThresholdEnum</code> linked to the <code>id</code>.
     */
    public static CO2ThresholdEnum getById(int id) {
        // Ids run from GREEN1 at 0 to RED2 at 4; anything else returns null.
        return byId.get(id);
    }

    /**
     * <p>Use this method to obtain a <code>CO2ThresholdEnum</code> associate to a <code>name</code>.</p>
     *
     * @param name Associate to the <code>CO2ThresholdEnum</code> value;
     * @return the <code>CO2ThresholdEnum</code> linked to the <code>name</code>.
     */
    public static CO2ThresholdEnum getByName(String name) {
        // Matches the name field exactly, e.g. "Red1" gives RED1 but "RED1" or "red1" gives null.
        return byName.get(name);
    }
}
