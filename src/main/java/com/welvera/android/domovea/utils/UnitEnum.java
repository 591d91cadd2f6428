/*
 * Holds the fixed table of measurement units and their display and rounding settings, each
 * constant identified by a numeric id and optionally by a string key. A static initializer indexes
 * every constant into two lookup maps after all constants exist, and getById and getByKey read
 * only from those maps. Several constants form chains through keyOfMoreUnitLinked, which holds the
 * id of the next constant.
 */
package com.welvera.android.domovea.utils;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum UnitEnum {
    /**
     * Arguments in order: id, key, unit text, needSpaceBetweenMeasureAndUnit, absolute min,
     * absolute max, digits after the decimal point, rounding type, isHourMinMaxData, then
     * optionally maxBoundary, linked unit id, factorConvert and boundary type.
     */
    CELSIUS (0, "Celsius", "°C", false, null, null, 1, RoundType.ROUND, false),
    FAHRENHEIT (1, "Fahrenheit", "°F", false, null, null, 1, RoundType.ROUND, false),
    METER_PER_SECOND (2, "MS", "m/s", true, 0 , null, 0, RoundType.ROUND, true),
    KILOMETER_PER_HOUR(3, "Kmh", "km/h", true, 0, null, 0, RoundType.ROUND, true),
    LUX (4, null, "lux", true, 0, 200000, 0, RoundType.ROUND, true),
    PART_PER_MILLION (5, null, "ppm", true, 0, null, 0, RoundType.ROUND, true),
    PERCENTAGE (6, null, "%", false, 0, 100, 0, RoundType.ROUND, true),
    /**
     * Example chain: WATT links to id 8 (WATT_ROUNDED) with maxBoundary 20, WATT_ROUNDED links to
     * id 9 (KILO_WATT) with maxBoundary 3000 and factorConvert 1000, and KILO_WATT ends the chain
     * with maxBoundary 0 and no linked id.
     */
    WATT (7, "W", "W", true, 0, null, 1, RoundType.ROUND_TO_SEMI, true, 20, 8),
    WATT_ROUNDED (8, null, "W", true, 0, null, 0, RoundType.ROUND, true, 3000, 9, 1000),
    KILO_WATT (9, "KW", "kW", true, 0, null, 1, RoundType.TRUNCATE, true),
    WATT_HOUR (10, "Wh", "Wh", true, 0, null, 0, RoundType.ROUND, true, 500, 11, 1000),
    KILO_WATT_HOUR (11, "kWh", "kWh", true, 0, null, 1, RoundType.TRUNCATE, true, 10, 12),
    KILO_WATT_HOUR_50000 (12, null, "kWh", true, 0, null, 1, RoundType.ROUND_TO_SEMI, true, 50, 13),
    KILO_WATT_HOUR_INFINI (13, null, "kWh", true, 0, null, 0, RoundType.ROUND, true),
    /**
     * Unlike the other links declared before CURRENCY, this one passes BoundaryType.EXCLUDED
     * explicitly; the shorter constructors default to INCLUDED.
     */
    LITER (14, "Liter", "L", true, 0, null, 0, RoundType.ROUND, true, 1000, 15, 1000, BoundaryType.EXCLUDED),
    CUBIC_METER (15, "M3", "m³", true, 0, null, 1, RoundType.TRUNCATE, true, 10, 16),
    CUBIC_METER_50000 (16, null, "m³", true, 0, null, 1, RoundType.ROUND_TO_SEMI, true, 50, 17),
    CUBIC_METER_INFINI (17, null, "m³", true, 0, null, 0, RoundType.ROUND, true),
    GAS_CUBIC_METER (18, null, "m³", true, 0, null, 1, RoundType.TRUNCATE, true, 10, 19),
    GAS_CUBIC_METER_50 (19, null, "m³", true, 0, null, 1, RoundType.ROUND_TO_SEMI, true, 50, 20),
    GAS_CUBIC_METER_INFINI (20, null, "m³", true, 0, null, 0, RoundType.ROUND, true),
    /**
     * CURRENCY, CURRENCY_100 and CURRENCY_INFINI all use the key "", so byKey keeps only the last
     * one put, CURRENCY_INFINI, under that key.
     */
    CURRENCY (24, "", "", true, 0, null, 2, RoundType.TRUNCATE, true, 50, 25, null, BoundaryType.EXCLUDED),
    CURRENCY_100 (25, "", "", true, 0, null, 1, RoundType.ROUND_TO_SEMI, true, 100, 26, null, BoundaryType.EXCLUDED),
    CURRENCY_INFINI (26, "", "", true, 0, null, 0, RoundType.ROUND, true),
    LITER_PER_SECOND (27, "L/s", "L/s", true, 0, null, 2, RoundType.TRUNCATE, true, 10, 28),
    LITER_PER_SECOND_INFINI (28, null, "L/s", true, 0, null, 1, RoundType.TRUNCATE, true),
    GAS_CUBIC_METER_PER_HOUR (29, null, "m³/h", true, 0, null, 1, RoundType.TRUNCATE, true);

    public enum RoundType {
        TRUNCATE(0),
        ROUND(1),
        ROUND_TO_SEMI(2);

        public int id;

        RoundType(int id) {
            this.id = id;
        }
    }

    public enum BoundaryType {
        INCLUDED(0),
        EXCLUDED(1);

        public int id;

        BoundaryType(int id) {
            this.id = id;
        }
    }

    /**
     * Keyed by id; ids need not be contiguous (21 to 23 are unused), which SparseArray handles
     * without empty slots.
     */
    private static SparseArray<UnitEnum> byId = new SparseArray<>();
    private static Map<String, UnitEnum> byKey = new HashMap<>();

    final public int id;
    final public String key;
    final public boolean needSpaceBetweenMeasureAndUnit;
    final public String unit;
    /**
     * Not final, so assigning it changes the value for every user of that constant for the rest of
     * the process.
     */
    public int digitsAfterDecimalPoint;
    final public boolean isHourMinMaxData;
    final public Integer factorConvert;
    final public RoundType roundType;
    final public Integer absoluteMinValue;
    final public Integer absoluteMaxValue;
    final public int maxBoundary;
    /**
     * Holds an id, not a key, so resolve it with getById rather than getByKey.
     */
    final public Integer keyOfMoreUnitLinked;
    final public BoundaryType boundaryType;

    UnitEnum(int id, String key, String unit, boolean needSpaceBetweenMeasureAndUnit, Integer absoluteMinValue,
             Integer absoluteMaxValue, int digitsAfterDecimalPoint, RoundType roundType, boolean isHourMinMaxData,
             int maxBoundary, Integer keyOfMoreUnitLinked, Integer factorConvert, BoundaryType boundaryType) {
        this.id = id;
        this.key = key;
        this.unit = unit;
        this.needSpaceBetweenMeasureAndUnit = needSpaceBetweenMeasureAndUnit;
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.digitsAfterDecimalPoint = digitsAfterDecimalPoint;
        this.roundType = roundType;
        this.isHourMinMaxData = isHourMinMaxData;
        this.factorConvert = factorConvert;
        this.maxBoundary = maxBoundary;
        this.keyOfMoreUnitLinked = keyOfMoreUnitLinked;
        this.boundaryType = boundaryType;
    }

    /**
     * Same as the full constructor but boundaryType defaults to INCLUDED.
     */
    UnitEnum(int id, String key, String unit, boolean needSpaceBetweenMeasureAndUnit, Integer absoluteMinValue,
             Integer absoluteMaxValue, int digitsAfterDecimalPoint, RoundType roundType, boolean isHourMinMaxData,
             int maxBoundary, Integer keyOfMoreUnitLinked, Integer factorConvert) {
        this.id = id;
        this.key = key;
        this.unit = unit;
        this.needSpaceBetweenMeasureAndUnit = needSpaceBetweenMeasureAndUnit;
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.digitsAfterDecimalPoint = digitsAfterDecimalPoint;
        this.roundType = roundType;
        this.isHourMinMaxData = isHourMinMaxData;
        this.factorConvert = factorConvert;
        this.maxBoundary = maxBoundary;
        this.keyOfMoreUnitLinked = keyOfMoreUnitLinked;
        this.boundaryType = BoundaryType.INCLUDED;
    }

    /**
     * Also sets factorConvert to null and boundaryType to INCLUDED.
     */
    UnitEnum(int id, String key, String unit, boolean needSpaceBetweenMeasureAndUnit, Integer absoluteMinValue,
             Integer absoluteMaxValue, int digitsAfterDecimalPoint, RoundType roundType, boolean isHourMinMaxData,
             int maxBoundary, Integer keyOfMoreUnitLinked) {
        this.id = id;
        this.key = key;
        this.unit = unit;
        this.needSpaceBetweenMeasureAndUnit = needSpaceBetweenMeasureAndUnit;
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.digitsAfterDecimalPoint = digitsAfterDecimalPoint;
        this.roundType = roundType;
        this.isHourMinMaxData = isHourMinMaxData;
        this.factorConvert = null;
        this.maxBoundary = maxBoundary;
        this.keyOfMoreUnitLinked = keyOfMoreUnitLinked;
        this.boundaryType = BoundaryType.INCLUDED;
    }

    /**
     * For units outside any chain or at the end of one: maxBoundary is 0 and keyOfMoreUnitLinked
     * and factorConvert are null.
     */
    UnitEnum(int id, String key, String unit, boolean needSpaceBetweenMeasureAndUnit, Integer absoluteMinValue,
             Integer absoluteMaxValue, int digitsAfterDecimalPoint, RoundType roundType, boolean isHourMinMaxData) {
        this.id = id;
        this.key = key;
        this.unit = unit;
        this.needSpaceBetweenMeasureAndUnit = needSpaceBetweenMeasureAndUnit;
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.digitsAfterDecimalPoint = digitsAfterDecimalPoint;
        this.roundType = roundType;
        this.isHourMinMaxData = isHourMinMaxData;
        this.factorConvert = null;
        this.maxBoundary = 0;
        this.keyOfMoreUnitLinked = null;
        this.boundaryType = BoundaryType.INCLUDED;
    }

    static {
        // The maps are filled here rather than in the constructors because enum constants are
        // constructed before the enum's static fields are initialized.
        for (UnitEnum e : values()) {
            byId.put(e.id, e);
            // Constants with a null key are reachable only by id; a repeated key overwrites the
            // earlier entry.
            if (e.key != null) {
                byKey.put(e.key, e);
            }
        }
    }

    public static UnitEnum getById(Integer id) {
        // A null id returns null without touching the map, and an id with no constant also yields
        // null from SparseArray.get.
        return id == null ? null : byId.get(id);
    }

    public static UnitEnum getByKey(String key) {
        // Returns null for an unknown key and for null, since no null key is ever stored.
        return byKey.get(key);
    }
}
