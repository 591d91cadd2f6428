package com.welvera.android.domovea.connector.common;

import com.welvera.open.client.utils.ISOParseException;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between Calendar and the ISO 8601 date texts the servers exchange, e.g.
 * "2015-03-02T10:15:30+01:00".
 */
public final class ISO8601Util {

	/**
	 * Date, optional time (seconds and fraction optional), optional zone (Z, +hh, +hhmm, +hh:mm).
	 */
	private static final Pattern ISO_PATTERN = Pattern.compile(
			"(\\d{4})-(\\d{2})-(\\d{2})"
			+ "(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?"
			+ "\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

	private ISO8601Util() {
	}

	/**
	 * Formats the calendar in its own time zone, to the second, with the zone offset
	 * ("Z" for UTC). A null calendar gives null.
	 */
	public static String getDateISO8601(Calendar calendar) {
		if (calendar == null) {
			return null;
		}
		int offsetMinutes = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 60000;
		String zone;
		if (offsetMinutes == 0) {
			zone = "Z";
		} else {
			int abs = Math.abs(offsetMinutes);
			zone = String.format(Locale.US, "%s%02d:%02d", offsetMinutes < 0 ? "-" : "+", abs / 60, abs % 60);
		}
		return String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:%02d%s",
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND),
				zone);
	}

	/**
	 * Parses an ISO 8601 date. A text without zone is read in the default time zone. The result
	 * is a Calendar of the default time zone holding the same instant.
	 *
	 * @throws ISOParseException when the text is null or not an ISO 8601 date
	 */
	public static Calendar parseDateISO8601(String text) throws ISOParseException {
		if (text == null) {
			throw new ISOParseException("Null ISO 8601 date");
		}
		Matcher m = ISO_PATTERN.matcher(text.trim());
		if (!m.matches()) {
			throw new ISOParseException("Not an ISO 8601 date: " + text);
		}
		int month = Integer.parseInt(m.group(2));
		int day = Integer.parseInt(m.group(3));
		int hour = m.group(4) != null ? Integer.parseInt(m.group(4)) : 0;
		int minute = m.group(5) != null ? Integer.parseInt(m.group(5)) : 0;
		int second = m.group(6) != null ? Integer.parseInt(m.group(6)) : 0;
		if (month < 1 || month > 12 || day < 1 || day > 31 || hour > 24 || minute > 59 || second > 60) {
			throw new ISOParseException("Out of range ISO 8601 date: " + text);
		}
		int millis = 0;
		if (m.group(7) != null) {
			// Only the first three digits of the fraction count: ".5" is 500 ms.
			String fraction = (m.group(7) + "00").substring(0, 3);
			millis = Integer.parseInt(fraction);
		}

		TimeZone zone = TimeZone.getDefault();
		String zoneText = m.group(8);
		if (zoneText != null) {
			if ("Z".equals(zoneText)) {
				zone = TimeZone.getTimeZone("UTC");
			} else {
				String digits = zoneText.substring(1).replace(":", "");
				int zoneHours = Integer.parseInt(digits.substring(0, 2));
				int zoneMinutes = digits.length() > 2 ? Integer.parseInt(digits.substring(2)) : 0;
				zone = TimeZone.getTimeZone(String.format(Locale.US, "GMT%c%02d:%02d", zoneText.charAt(0), zoneHours, zoneMinutes));
			}
		}

		Calendar parsed = Calendar.getInstance(zone);
		parsed.clear();
		parsed.setLenient(true);
		parsed.set(Integer.parseInt(m.group(1)), month - 1, day, hour, minute, second);
		parsed.set(Calendar.MILLISECOND, millis);

		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(parsed.getTimeInMillis());
		return result;
	}
}
