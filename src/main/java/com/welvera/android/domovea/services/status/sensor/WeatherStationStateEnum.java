package com.welvera.android.domovea.services.status.sensor;

import android.util.SparseArray;

import com.welvera.android.domovea.R;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Conditions extracted by combining values from different sensors</p>
 */
public enum WeatherStationStateEnum {

    // Luminosity states
    /**
     * The night, it's dark.
     */
    DARK(0, "Dark", R.drawable.s_weatherclearnight, R.drawable.builtin_s_weatherclearnight),
    /**
     * Light bulb.
     */
    LIGHT_BULB(1, "LightBulb", null, null),
    /**
     * Chandelier lighting.
     */
    CHANDELIER_LIGHTING(2, "ChandelierLighting", null, null),
    /**
     * Neon lighting.
     */
    NEON_LIGHTING(3, "NeonLighting", null, null),
    /**
     * Sunlight room.
     */
    SUN_LIGHT_ROOM(4, "SunlightRoom", null, null),
    /**
     * Rain.
     */
    RAIN(5, "Rain", null, null),
    /**
     * Cloudy.
     */
    CLOUDY(6, "Cloudy", R.drawable.s_weathermostlycloudy, R.drawable.builtin_s_weathermostlycloudy),
    /**
     * Partially cloudy.
     */
    PARTIALLY_CLOUDY(7, "PartiallyCloudy", R.drawable.s_weatherslightlycloudy, R.drawable.builtin_s_weatherslightlycloudy),
    /**
     * Full sun.
     */
    FULL_SUN(8, "FullSun", R.drawable.s_weathersunny, R.drawable.builtin_s_weathersunny),


    // Luminosity states while raining
    /**
     * The night, it's dark, with rain.
     */
    DARK_RAIN(9, "DarkRain", R.drawable.s_weatherrainynight, R.drawable.builtin_s_weatherrainynight),
    /**
     * Light bulb, with rain.
     */
    LIGHT_BULB_RAIN(10, "LightBulbRain", null, null),
    /**
     * Chandelier lighting, with rain.
     */
    CHANDELIER_LIGHTING_RAIN(11, "ChandelierLightingRain", null, null),
    /**
     * Neon lighting, with rain.
     */
    NEON_LIGHTING_RAIN(12, "NeonLightingRain", null, null),
    /**
     * Sunlight room, with rain.
     */
    SUN_LIGHT_ROOM_RAIN(13, "SunlightRoomRain", null, null),
    /**
     * Rain, with rain.
     */
    RAIN_RAIN(14, "RainRain", R.drawable.s_weatherrainy, R.drawable.builtin_s_weatherrainy),
    /**
     * Cloudy, with rain.
     */
    CLOUDY_RAIN(15, "CloudyRain", R.drawable.s_weathermostlycloudyandrainy, R.drawable.builtin_s_weathermostlycloudyandrainy),
    /**
     * Partially cloudy, with rain.
     */
    PARTIALLY_CLOUD_RAIN(16, "PartiallyCloudyRain", null, null),
    /**
     * Full sun, with rain.
     */
    FULL_SUN_RAIN(17, "FullSunRain", R.drawable.s_weatherslightlycloudyandrainy, R.drawable.builtin_s_weatherslightlycloudyandrainy),


    /**
     * None
     */
    NONE(18, "None", null, null);

    /**
     * <p>The static <code>SparseArray</code> for linking <code>id</code>s to <code>WeatherStationStateEnum</code>.</p>
     */
    private static SparseArray<WeatherStationStateEnum> byId = new SparseArray<WeatherStationStateEnum>();

    /**
     * <p>The static <code>Map</code> for linking String values to <code>WeatherStationStateEnum</code>.</p>
     */
    private static Map<String, WeatherStationStateEnum> byName = new HashMap<String, WeatherStationStateEnum>();

    /**
     * <p>Store linked value for the constant.</p>
     */
    public Integer id;

    /**
     * <p>Store linked value for the constant.</p>
     */
    public String name;

    /**
     * Store linked value for the constant
     */
    public Integer imageResourceId;
    /**
     * Both drawable ids are null for states without icons, e.g. LIGHT_BULB, RAIN and NONE; callers
     * must check before use.
     */
    public Integer dashboardResourceId;

    /**
     * To initialize the static <code>SparseArray</code> byId and <code>Map</code> byName.
     */
    static {
        // Runs after every constant is built; a duplicate id or name would replace the earlier
        // constant in its table.
        WeatherStationStateEnum[] values = values();
        for (WeatherStationStateEnum type : values) {
            // id is an Integer and is unboxed here; it is never null because the constructor takes
            // an int.
            byId.put(type.id, type);
            byName.put(type.name, type);
        }
    }

    /**
     * <p>Links the constant to its <code>id</code>, <code>name</code> and drawable resources.</p>
     */
    WeatherStationStateEnum(int id, String name, Integer imageResourceId, Integer dashboardResourceId) {
        // Rain variants sit 9 above their dry state, e.g. CLOUDY 6 becomes CLOUDY_RAIN 15; NONE is
        // 18.
        this.id = id;
        this.name = name;
        // In every constant the two drawable ids are either both set or both null.
        this.imageResourceId = imageResourceId;
        this.dashboardResourceId = dashboardResourceId;
    }

    /**
     * <p>Use this method to obtain a <code>WeatherStationStateEnum</code> associate to a <code>id</code>.</p>
     *
     * @param id Associate to the <code>WeatherStationStateEnum</code> value;
     * @return the <code>WeatherStationStateEnum</code> linked to the <code>id</code>.
     */
    public static WeatherStationStateEnum getById(Integer id) {
        // Null is checked first so unboxing cannot throw; unknown ids such as 19 return null.
        return id == null ? null : byId.get(id);
    }

    /**
     * <p>Use this method to obtain a <code>WeatherStationStateEnum</code> associate to a <code>name</code>.</p>
     *
     * @param name Associate to the <code>WeatherStationStateEnum</code> value;
     * @return the <code>WeatherStationStateEnum</code> linked to the <code>name</code>.
     */
    public static WeatherStationStateEnum getByName(String name) {
        // Matches the name field, not the constant identifier, so "PartiallyCloudyRain" returns
        // PARTIALLY_CLOUD_RAIN.
        return byName.get(name);
    }
}
