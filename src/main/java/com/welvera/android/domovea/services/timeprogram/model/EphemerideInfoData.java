package com.welvera.android.domovea.services.timeprogram.model;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset of one day at the house, in the time zone of the day they were computed for.
 */
public class EphemerideInfoData {

	/** Zenith of the sun at sunrise and sunset, in degrees, refraction included. */
	private static final double ZENITH = 90.833;

	public Calendar sunriseTime;
	public Calendar sunsetTime;

	/**
	 * Ephemeride of the day of date at the given GPS position, as the house info gives it
	 * (decimal degrees, point or comma). Null when a coordinate is missing or unreadable, or when
	 * the sun does not rise or set that day.
	 */
	public static EphemerideInfoData compute(Calendar date, String latitude, String longitude) {
		Double lat = parseCoordinate(latitude);
		Double lon = parseCoordinate(longitude);
		if (lat == null || lon == null) {
			return null;
		}
		return compute(date, lat, lon);
	}

	/**
	 * Ephemeride of the day of date at latitude/longitude (decimal degrees, east and north
	 * positive). Null when the sun does not rise or set that day.
	 */
	public static EphemerideInfoData compute(Calendar date, double latitude, double longitude) {
		Calendar sunrise = sunEvent(date, latitude, longitude, true);
		Calendar sunset = sunEvent(date, latitude, longitude, false);
		if (sunrise == null || sunset == null) {
			return null;
		}
		EphemerideInfoData data = new EphemerideInfoData();
		data.sunriseTime = sunrise;
		data.sunsetTime = sunset;
		return data;
	}

	private static Double parseCoordinate(String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		try {
			return Double.valueOf(value.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Sunrise or sunset by the almanac method: solar mean anomaly, true longitude, right
	 * ascension and declination, then the local hour angle at the given zenith.
	 */
	private static Calendar sunEvent(Calendar date, double latitude, double longitude, boolean rise) {
		double lngHour = longitude / 15.0;
		double t = date.get(Calendar.DAY_OF_YEAR) + ((rise ? 6.0 : 18.0) - lngHour) / 24.0;
		double meanAnomaly = 0.9856 * t - 3.289;
		double trueLongitude = normalize(meanAnomaly + 1.916 * sin(meanAnomaly) + 0.020 * sin(2 * meanAnomaly) + 282.634, 360.0);
		double rightAscension = normalize(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(trueLongitude)))), 360.0);
		// same quadrant as the true longitude
		rightAscension += Math.floor(trueLongitude / 90.0) * 90.0 - Math.floor(rightAscension / 90.0) * 90.0;
		rightAscension /= 15.0;
		double sinDec = 0.39782 * sin(trueLongitude);
		double cosDec = Math.cos(Math.asin(sinDec));
		double cosH = (cos(ZENITH) - sinDec * sin(latitude)) / (cosDec * cos(latitude));
		if (cosH > 1 || cosH < -1) {
			return null;
		}
		double hourAngle = Math.toDegrees(Math.acos(cosH));
		if (rise) {
			hourAngle = 360.0 - hourAngle;
		}
		double localMeanTime = hourAngle / 15.0 + rightAscension - 0.06571 * t - 6.622;
		double universalTime = normalize(localMeanTime - lngHour, 24.0);

		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		utc.add(Calendar.MILLISECOND, (int) Math.round(universalTime * 3600000.0));

		Calendar result = Calendar.getInstance(date.getTimeZone());
		result.setTimeInMillis(utc.getTimeInMillis());
		// The universal time may fall on the day before or after the local day asked for.
		int resultDay = ProgramException.dayKey(result);
		int askedDay = ProgramException.dayKey(date);
		if (resultDay > askedDay) {
			result.add(Calendar.DAY_OF_MONTH, -1);
		} else if (resultDay < askedDay) {
			result.add(Calendar.DAY_OF_MONTH, 1);
		}
		return result;
	}

	private static double normalize(double value, double range) {
		double result = value % range;
		return result < 0 ? result + range : result;
	}

	private static double sin(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	private static double cos(double degrees) {
		return Math.cos(Math.toRadians(degrees));
	}

	@Override
	public String toString() {
		return "EphemerideInfoData{sunriseTime=" + (sunriseTime != null ? sunriseTime.getTime() : null)
				+ ", sunsetTime=" + (sunsetTime != null ? sunsetTime.getTime() : null) + '}';
	}
}
