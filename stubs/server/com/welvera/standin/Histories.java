// Stand-in for the house server and the remote portal (the box that commands the devices): not the
// real thing. Test-side code only; it computes the measure and energy histories it serves.
package com.welvera.standin;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZonedDateTime;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Measure and energy histories of the house, computed from the curve or energy profile that
 * house.json gives each measured property: the same day always gives the same values (a
 * deterministic pseudo-random wobble), hours of today after the current hour have no data yet, an
 * hour is one fixed value for a curve marked fixedHours (temperatures) and a min/max pair otherwise, and
 * costs follow the tariff periods of the property's subscription and the tariff costs in force
 * that day (so a tariff change made through updateTariffCost shows in the costs).
 */
final class Histories {

	private Histories() {
	}

	static LocalDate firstDay(JSONObject property) {
		return Dates.today().minusDays(Math.max(0, property.optInt("days", 7) - 1));
	}

	/** The history headers of a property: one history starting on its first day. */
	static JSONArray headers(JSONObject property) {
		JSONArray histories = new JSONArray();
		JSONObject header = new JSONObject();
		House.put(header, "Id", property.optInt("Id") * 1000 + 1);
		House.put(header, "HistoryDate", Dates.iso(firstDay(property)));
		histories.put(header);
		return histories;
	}

	/** The days from..to (both included) of a measure property; days without data left out. */
	static JSONArray measureDays(JSONObject property, LocalDate from, LocalDate to) {
		JSONArray days = new JSONArray();
		JSONObject curve = property.optJSONObject("curve");
		if (curve == null || from == null || to == null) {
			return days;
		}
		ZonedDateTime now = Dates.now();
		LocalDate first = firstDay(property);
		int decimals = curve.optInt("decimals", 1);
		boolean fixed = curve.optBoolean("fixedHours");
		for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
			if (day.isBefore(first) || day.isAfter(now.toLocalDate())) {
				continue;
			}
			int lastHour = day.equals(now.toLocalDate()) ? now.getHour() : 23;
			JSONArray hours = new JSONArray();
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;
			for (int hour = 0; hour < 24; hour++) {
				if (hour > lastHour) {
					hours.put(JSONObject.NULL);
					continue;
				}
				double value = curveValue(property.optInt("Id"), curve, day, hour);
				double spread = fixed ? 0 : curve.optDouble("noise", 0) * 0.5 * Math.abs(noise(property.optInt("Id") + 7, day, hour));
				double low = round(value - spread, decimals);
				double high = round(value + spread, decimals);
				if (curve.has("min")) {
					low = Math.max(low, curve.optDouble("min"));
				}
				JSONObject entry = new JSONObject();
				if (fixed) {
					House.put(entry, "fixed", low);
				} else {
					House.put(entry, "min", low);
					House.put(entry, "max", high);
				}
				hours.put(entry);
				min = Math.min(min, low);
				max = Math.max(max, high);
			}
			JSONObject result = new JSONObject();
			House.put(result, "year", day.getYear());
			House.put(result, "month", day.getMonthValue() - 1);
			House.put(result, "day", day.getDayOfMonth());
			House.put(result, "min", min);
			House.put(result, "max", max);
			House.put(result, "hours", hours);
			days.put(result);
		}
		return days;
	}

	private static double curveValue(int propertyId, JSONObject curve, LocalDate day, int hour) {
		double base = curve.optDouble("base", 0);
		double amplitude = curve.optDouble("amplitude", 0);
		int peak = curve.optInt("peakHour", 12);
		double value = base + amplitude * Math.cos(2 * Math.PI * (hour - peak) / 24.0)
				+ curve.optDouble("noise", 0) * noise(propertyId, day, hour)
				// a slow drift from day to day
				+ amplitude * 0.3 * noise(propertyId + 13, day, -1);
		if (curve.has("min")) {
			value = Math.max(curve.optDouble("min"), value);
		}
		return round(value, curve.optInt("decimals", 1));
	}

	/** The days from..to of an energy property: hourly consumption and cost per tariff. */
	static JSONArray energyDays(House house, JSONObject property, LocalDate from, LocalDate to) {
		JSONArray days = new JSONArray();
		JSONObject energy = property.optJSONObject("energy");
		if (energy == null || from == null || to == null) {
			return days;
		}
		ZonedDateTime now = Dates.now();
		LocalDate first = firstDay(property);
		int subscriptionId = property.optInt("SubscriptionId");
		double unitDivisor = property.optInt("PropertyDataType") <= 2 ? 1000.0 : 1.0;
		for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
			if (day.isBefore(first) || day.isAfter(now.toLocalDate())) {
				continue;
			}
			int lastHour = day.equals(now.toLocalDate()) ? now.getHour() : 23;
			double[] values = hourly(property.optInt("Id"), energy, day);
			JSONObject consumption = new JSONObject();
			JSONObject cost = new JSONObject();
			for (int hour = 0; hour < 24; hour++) {
				int tariffId = house.tariffAt(subscriptionId, hour * 3600);
				String key = Integer.toString(tariffId);
				if (!consumption.has(key)) {
					House.put(consumption, key, nulls());
					House.put(cost, key, nulls());
				}
				if (hour > lastHour) {
					continue;
				}
				double value = round(values[hour], energy.optDouble("dailyTotal", 0) < 100 ? 3 : 1);
				put(consumption.optJSONArray(key), hour, value);
				put(cost.optJSONArray(key), hour, round(value / unitDivisor * house.costOn(tariffId, day), 4));
			}
			JSONObject result = new JSONObject();
			House.put(result, "year", day.getYear());
			House.put(result, "month", day.getMonthValue() - 1);
			House.put(result, "day", day.getDayOfMonth());
			House.put(result, "consumption", consumption);
			House.put(result, "cost", cost);
			days.put(result);
		}
		return days;
	}

	/** 24 hourly amounts of a day, adding up to about the daily total of the profile. */
	private static double[] hourly(int propertyId, JSONObject energy, LocalDate day) {
		String profile = energy.optString("profile", "home");
		double[] weights = new double[24];
		for (int hour = 0; hour < 24; hour++) {
			double w;
			switch (profile) {
				case "solar":
					w = hour >= 7 && hour <= 19 ? Math.sin(Math.PI * (hour - 6.5) / 13.0) : 0;
					break;
				case "night":
					w = hour < 6 ? 1.0 : hour == 6 ? 0.3 : 0.02;
					break;
				default:
					w = 0.4 + (hour >= 6 && hour <= 8 ? 1.4 : 0) + (hour >= 11 && hour <= 13 ? 0.8 : 0)
							+ (hour >= 18 && hour <= 21 ? 2.0 : 0) + (hour < 6 ? -0.2 : 0);
					break;
			}
			weights[hour] = Math.max(0, w * (1 + 0.25 * noise(propertyId, day, hour)));
		}
		double sum = 0;
		for (double w : weights) {
			sum += w;
		}
		boolean weekend = day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
		double total = energy.optDouble("dailyTotal", 0) * (1 + 0.15 * noise(propertyId + 31, day, -1))
				* ("solar".equals(profile) ? 1 + 0.4 * noise(propertyId + 57, day, -2) : weekend ? 1.2 : 1);
		double[] result = new double[24];
		for (int hour = 0; hour < 24; hour++) {
			result[hour] = sum == 0 ? 0 : total * weights[hour] / sum;
		}
		return result;
	}

	private static JSONArray nulls() {
		JSONArray array = new JSONArray();
		for (int i = 0; i < 24; i++) {
			array.put(JSONObject.NULL);
		}
		return array;
	}

	private static void put(JSONArray array, int index, double value) {
		try {
			array.put(index, value);
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A repeatable value in -1..1 for a property, day and hour. */
	static double noise(int seed, LocalDate day, int hour) {
		long x = seed * 0x9E3779B97F4A7C15L + day.toEpochDay() * 0xBF58476D1CE4E5B9L + hour * 0x94D049BB133111EBL;
		x ^= x >>> 30;
		x *= 0xBF58476D1CE4E5B9L;
		x ^= x >>> 27;
		x *= 0x94D049BB133111EBL;
		x ^= x >>> 31;
		return ((x >>> 11) / (double) (1L << 53)) * 2 - 1;
	}

	static double round(double value, int decimals) {
		double factor = Math.pow(10, decimals);
		return Math.round(value * factor) / factor;
	}
}
