package com.welvera.android.domovea.services.history;

import android.util.SparseArray;

import com.welvera.android.domovea.connector.common.MetadataEnum;

public enum MeasureHistoryType {
    /**
     * Not a measure family
     */
    NONE(0, null),

    /**
     * Measure family for electrical consumption
     */
    ELECTRICAL_CONSUMPTION(1, MetadataEnum.MEASURE_ELECTRICAL_CONSUMPTION_ID),

    /**
     * Measure family for electrical production
     */
    ELECTRICAL_PRODUCTION(2, MetadataEnum.MEASURE_ELECTRICAL_PRODUCTION_ID),

    /**
     * Measure family for temperature
     */
    TEMPERATURE(3, MetadataEnum.MEASURE_TEMPERATURE_ID),

    /**
     * Measure family for humidity
     */
    HUMIDITY(4, MetadataEnum.MEASURE_HUMIDITY_ID),

    /**
     * Measure family for luminosity
     */
    LUMINOSITY(5, MetadataEnum.MEASURE_LUMINOSITY_ID),

    /**
     * Measure family for Co2
     */
    CO2(6, MetadataEnum.MEASURE_CO2_ID),

    /**
     * Measure family for wind speed
     */
    WIND_SPEED(7, MetadataEnum.MEASURE_WIND_SPEED_ID),

    /**
     * Measure family for water consumption
     */
    WATER(8, MetadataEnum.MEASURE_WATER_ID),

    /**
     * Measure family for gas consumption
     */
    GAS(9, MetadataEnum.MEASURE_GAS_ID);

    /**
     * Ids must stay unique, because a duplicate would overwrite the earlier constant in
     * byIdSparse.
     */
    public int id;
    public MetadataEnum metadata;

    /**
     * Declared before the static block that fills it; static initializers run in source order.
     */
    private static SparseArray<MeasureHistoryType> byIdSparse = new SparseArray<MeasureHistoryType>();
    static {
        MeasureHistoryType[] values = values();
        for (MeasureHistoryType enumVal : values) {
            byIdSparse.put(enumVal.id, enumVal);
        }

    }

    MeasureHistoryType(int id, MetadataEnum metadata) {
        this.id = id;
        this.metadata = metadata;
    }

    /**
     * Returns null for ids not listed, for example 10; MeasureHistoryHeader passes the server
     * value straight in, so its type can be null.
     */
    public static MeasureHistoryType getById(int id) {
        return byIdSparse.get(id);
    }

	public boolean isTemperature() {
		return this.equals(TEMPERATURE);
	}
}
