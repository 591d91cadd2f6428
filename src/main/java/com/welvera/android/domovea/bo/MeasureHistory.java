package com.welvera.android.domovea.bo;

/**
 * One day of a measure history (temperature, humidity, ...) of one device property: one row of the
 * measure_history table. Each of the 24 hours holds a fixed value or a min/max pair, see
 * {@link HourValue}; min and max are the day's own extremes.
 */
public class MeasureHistory {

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
	public Double min;
	public Double max;
	/** Values of hours 0 to 23, an entry is null for an hour without data. */
	public HourValue[] hourValues = new HourValue[24];
	/** True for a day that is not over yet (its data will still change). */
	public boolean temporary;
	public Integer fileId;
	/** Day of the year, 1 to 366. */
	public int dayYear;
	/** year * 1000 + day of year, see DbUtils.getAbsoluteDay. */
	public int absoluteDay;

	/**
	 * @return the value of the hour (0 to 23), null when the hour has no data
	 */
	public HourValue getHourValue(int hour) {
		return hourValues[hour];
	}

	/**
	 * Mean of the hours that have data: a fixed value counts as it is, a min/max pair by its middle.
	 * For example hours 10, 12 and (13, 15) give (10 + 12 + 14) / 3 = 12.
	 * 
	 * @return the mean, null when no hour has data
	 */
	public Double getAverage() {
		double sum = 0;
		int count = 0;
		for (HourValue hourValue : hourValues) {
			if (hourValue == null) {
				continue;
			}
			if (hourValue.fixed != null) {
				sum += hourValue.fixed;
				count++;
			} else if (hourValue.min != null && hourValue.max != null) {
				sum += (hourValue.min + hourValue.max) / 2;
				count++;
			}
		}
		return count == 0 ? null : Double.valueOf(sum / count);
	}

	/**
	 * Lowest of the day minimum and of every hour value (fixed or min), so a chart of this day
	 * shows all its values.
	 * 
	 * @return the lowest value, null when the day has no data
	 */
	public Double getCalculatedMin() {
		Double result = min;
		for (HourValue hourValue : hourValues) {
			if (hourValue != null) {
				result = lowest(result, hourValue.fixed);
				result = lowest(result, hourValue.min);
			}
		}
		return result;
	}

	/**
	 * Highest of the day maximum and of every hour value (fixed or max).
	 * 
	 * @return the highest value, null when the day has no data
	 */
	public Double getCalculatedMax() {
		Double result = max;
		for (HourValue hourValue : hourValues) {
			if (hourValue != null) {
				result = highest(result, hourValue.fixed);
				result = highest(result, hourValue.max);
			}
		}
		return result;
	}

	private static Double lowest(Double current, Double value) {
		return (value != null && (current == null || value < current)) ? value : current;
	}

	private static Double highest(Double current, Double value) {
		return (value != null && (current == null || value > current)) ? value : current;
	}
}
