package com.welvera.android.domovea.bo;

import java.util.HashMap;

/**
 * One day of energy history (consumption and cost) of one device property: one row of the
 * measure_energy_history table. Hourly consumption and hourly cost sit side by side, with the day
 * totals.
 */
public class DailyMeasureEnergyHistory {

	/** Row id in the local store, null until saved. */
	public Integer id;
	public Integer fkServerId;
	public String deviceUrn;
	public int devicePropertyId;
	/** Measure family id, see MeasureHistoryType. */
	public int devicePropertyType;
	public int year;
	/** Month as Calendar.MONTH numbers it, 0 to 11. */
	public int month;
	/** Day of the month, 1 to 31. */
	public int day;
	/** Consumption of hours 0 to 23, an entry is null for an hour without data. */
	public Double[] hourValues = new Double[24];
	/** Cost of hours 0 to 23, an entry is null for an hour without data. */
	public Double[] hourCosts = new Double[24];
	public Double costPerDay;
	public Double consumpPerDay;
	/** True for a day that is not over yet (its data will still change). */
	public boolean temporary;
	public Integer fileId;
	/** Day of the year, 1 to 366. */
	public int dayYear;
	public Integer tariffId;
	/** Hourly consumption (24 entries) per tariff id, as the server sent it. */
	public HashMap<Integer, Double[]> rawConsumptionData;
	/** Hourly cost (24 entries) per tariff id, as the server sent it. */
	public HashMap<Integer, Double[]> rawCostData;
	/** year * 1000 + day of year, see DbUtils.getAbsoluteDay. */
	public int absoluteDay;

	/**
	 * @return the consumption of the hour (0 to 23), null when the hour has no data
	 */
	public Double getHourValue(int hour) {
		return hourValues[hour];
	}

	/**
	 * @return the cost of the hour (0 to 23), null when the hour has no data
	 */
	public Double getCost(int hour) {
		return hourCosts[hour];
	}
}
