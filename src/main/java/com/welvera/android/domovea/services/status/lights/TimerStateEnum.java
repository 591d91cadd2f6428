package com.welvera.android.domovea.services.status.lights;

import android.util.SparseArray;

/**
 * <p/>
 * NOT_RUNNING, RUNNING, ENDED
 */
public enum TimerStateEnum {

    /**
     * Timer is not running
     */
    NOT_RUNNING(0),
    /**
     * Timer is running
     */
    RUNNING(1),
    /**
     * Timer ended
     */
    ENDED(2);

    /**
     * <p>The static <code>SparseArray</code> for linking <code>id</code>s to <code>TimerStateEnum</code>.</p>
     */
    private static SparseArray<TimerStateEnum> byIdMap = new SparseArray<TimerStateEnum>();

    /**
     * <p>Store linked value for the constant.</p>
     */
    public int id;

    /**
     * <p>Links the constant to its <code>id</code>.</p>
     */
    TimerStateEnum(int id) {
        this.id = id;
    }

    /**
     * To initialize the static <code>SparseArray</code> byIdMap.
     */
    static {
        // Enum constructors cannot refer to static fields, so ids are registered here; byIdMap
        // must stay declared above this block or it is still null when the loop runs.
        TimerStateEnum[] values = values();
        for (TimerStateEnum type : values) {
            // Ids must be unique: a repeated id replaces the earlier constant.
            byIdMap.put(type.id, type);
        }
    }

    /**
     * <p>Use this method to obtain a <code>TimerStateEnum</code> associate to a <code>id</code>.</p>
     *
     * @param id Associate to the <code>TimerStateEnum</code> value;
     * @return the <code>TimerStateEnum</code> linked to the <code>id</code>.
     */
    public static TimerStateEnum getById(Integer id) {
        return byIdMap.get(id);
    }

    /**
     * <p>Use this method to obtain a <code>TimerStateEnum</code> associate to a <code>id</code>.</p>
     *
     * @param id Associate to the <code>TimerStateEnum</code> value;
     * @return the <code>TimerStateEnum</code> linked to the <code>id</code>.
     */
    public static TimerStateEnum getById(String id) {
        // Throws NumberFormatException for non-numeric text; an unknown number such as "7" returns
        // null.
        return byIdMap.get(Integer.parseInt(id));
    }

}
