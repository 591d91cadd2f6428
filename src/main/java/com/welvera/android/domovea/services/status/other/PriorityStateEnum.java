package com.welvera.android.domovea.services.status.other;

import android.util.SparseArray;

import com.welvera.android.domovea.connector.common.StatusEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * END_PRIORITY, BEGIN_PRIORITY_ON_OR_DOWN, BEGIN_PRIORITY_OFF_OR_UP
 */
public enum PriorityStateEnum implements StatusEnum {

    /**
     * End priority
     */
    END_PRIORITY(0, "EndPriority"),
    /**
     * Begin priority ON or down
     */
    BEGIN_PRIORITY_ON_OR_DOWN(1, "BeginPriorityOnOrDown"),
    /**
     * Begin priority OFF or up
     */
    BEGIN_PRIORITY_OFF_OR_UP(2, "BeginPriorityOffOrUp");

    /**
     * <p>The static <code>SparseArray</code> for linking <code>id</code>s to <code>PriorityStateEnum</code>.</p>
     */
    private static SparseArray<PriorityStateEnum> byId = new SparseArray<PriorityStateEnum>();

    /**
     * <p>The static <code>Map</code> for linking String values to <code>PriorityStateEnum</code>.</p>
     */
    private static Map<String, PriorityStateEnum> byName = new HashMap<String, PriorityStateEnum>();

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
        // Runs after all constants are built; ids and names must each be unique, since a repeated
        // key replaces the earlier constant in its table.
        PriorityStateEnum[] values = values();
        for (PriorityStateEnum value : values) {
            byId.put(value.id, value);
            byName.put(value.name, value);
        }
    }

    /**
     * <p>Links the constant to its <code>id</code> and <code>name</code>.</p>
     */
    PriorityStateEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * <p>Use this method to obtain a <code>PriorityStateEnum</code> associate to a <code>int</code>.</p>
     *
     * @param id Associate to the <code>PriorityStateEnum</code> value;
     * @return the <code>PriorityStateEnum</code> linked to the <code>id</code>.
     */
    public static PriorityStateEnum getById(int id) {
        // Returns null for an id outside 0 to 2.
        return byId.get(id);
    }

    /**
     * <p>Use this method to obtain a <code>PriorityStateEnum</code> associate to a <code>id</code>.</p>
     *
     * @param id Associate to the <code>PriorityStateEnum</code> value;
     * @return the <code>PriorityStateEnum</code> linked to the <code>id</code>.
     */
    public static PriorityStateEnum getById(String id) {
        // Parses decimal text, so "1" gives BEGIN_PRIORITY_ON_OR_DOWN; non-numeric text throws
        // NumberFormatException.
        return byId.get(Integer.parseInt(id));
    }

    /**
     * <p>Use this method to obtain a <code>PriorityStateEnum</code> associate to a <code>name</code>.</p>
     *
     * @param name Associate to the <code>PriorityStateEnum</code> value;
     * @return the <code>PriorityStateEnum</code> linked to the <code>name</code>.
     */
    public static PriorityStateEnum getByName(String name) {
        // Exact, case-sensitive match on the name field, such as "EndPriority"; anything else
        // returns null.
        return byName.get(name);
    }

    @Override
    public String getLocalName() {
        // Local form is the id as decimal text, e.g. "2" for BEGIN_PRIORITY_OFF_OR_UP, which
        // getById(String) maps back to the same constant.
        return Integer.toString(id);
    }

    @Override
    public String getRemoteName() {
        // Remote form is the name field, which getByName maps back to the same constant.
        return name;
    }
}
