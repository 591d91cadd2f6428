package com.welvera.android.domovea.services.status.sensor;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * <ul>
 * <li>DARK0: Dark.</li>
 * <li>LIGHT_BULB1: Light Bulb.</li>
 * <li>CHANDELIER_LIGHTING2: Chandelier Lighting.</li>
 * <li>NEON_LIGHTNING3: Neon Lighting.</li>
 * <li>SUNLIGHT_ROOM4: Sunlight Room.</li>
 * <li>RAIN5: Rain.</li>
 * <li>CLOUDY6: Cloudy.</li>
 * <li>PARTIALLY_CLOUDY7: Partially Cloudy.</li>
 * <li>FULL_SUN8: Full Sun.</li>
 * </ul>
 */
public enum LuminosityThresholdEnum {

    /**
     * The night, it's dark.
     */
    DARK(0, "Dark"),
    /**
     * Light bulb.
     */
    LIGHT_BULB(1, "LightBulb"),
    /**
     * Chandelier lighting.
     */
    CHANDELIER_LIGHTING(2, "ChandelierLighting"),
    /**
     * Neon lighting.
     */
    NEON_LIGHTNING(3, "NeonLighting"),
    /**
     * Sunlight room.
     */
    SUNLIGHT_ROOM(4, "SunlightRoom"),
    /**
     * Rain.
     */
    RAIN(5, "Rain"),
    /**
     * Cloudy.
     */
    CLOUDY(6, "Cloudy"),
    /**
     * Partially cloudy.
     */
    PARTIALLY_CLOUDY(7, "PartiallyCloudy"),
    /**
     * Full sun.
     */
    FULL_SUN(8, "FullSun");

    /**
     * <p>The static <code>SparseArray</code> for linking <code>id</code>s to <code>LuminosityThresholdEnum</code>.</p>
     */
    private static SparseArray<LuminosityThresholdEnum> byId = new SparseArray<LuminosityThresholdEnum>();

    /**
     * <p>The static <code>Map</code> for linking String values to <code>LuminosityThresholdEnum</code>.</p>
     */
    private static Map<String, LuminosityThresholdEnum> byName = new HashMap<String, LuminosityThresholdEnum>();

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
        // Fills both lookup tables once at class load; ids and names must stay unique because a
        // repeated key overwrites the earlier entry.
        LuminosityThresholdEnum[] values = values();
        for (LuminosityThresholdEnum type : values) {
            // Ids 0 to 8 and their names match the first nine WeatherStationStateEnum constants,
            // e.g. 6 and "Cloudy".
            byId.put(type.id, type);
            byName.put(type.name, type);
        }
    }

    /**
     * <p>Links the constant to its <code>id</code> and <code>name</code>.</p>
     */
    LuminosityThresholdEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * <p>Use this method to obtain a <code>LuminosityThresholdEnum</code> associate to a <code>id</code>.</p>
     *
     * @param id Associate to the <code>LuminosityThresholdEnum</code> value;
     * @return the <code>LuminosityThresholdEnum</code> linked to the <code>id</code>.
     */
    public static LuminosityThresholdEnum getById(Integer id) {
        // Null is checked before the lookup, since unboxing a null Integer would throw
        // NullPointerException; unknown ids also return null.
        return id == null ? null : byId.get(id);
    }

    /**
     * <p>Use this method to obtain a <code>LuminosityThresholdEnum</code> associate to a <code>name</code>.</p>
     *
     * @param name Associate to the <code>LuminosityThresholdEnum</code> value;
     * @return the <code>LuminosityThresholdEnum</code> linked to the <code>name</code>.
     */
    public static LuminosityThresholdEnum getByName(String name) {
        // Matches the name field, so NEON_LIGHTNING answers to "NeonLighting", not its identifier;
        // other spellings return null.
        return byName.get(name);
    }
}
