// Stand-in for the house server and the remote portal (the box that commands the devices): not the
// real thing. Test-side code only; date helpers of the stand-in.
package com.welvera.standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * ISO 8601 texts as the protocol uses them ("2025-03-02T10:15:30+01:00", "Z" for UTC) and
 * "yyyy-MM-dd" days, in the house's time zone (the one of this JVM, which the app shares in tests).
 */
final class Dates {

	static final ZoneId ZONE = ZoneId.systemDefault();
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

	private Dates() {
	}

	static String iso(long millis) {
		return ISO.format(Instant.ofEpochMilli(millis).atZone(ZONE).truncatedTo(ChronoUnit.SECONDS));
	}

	static String iso(ZonedDateTime time) {
		return ISO.format(time.withZoneSameInstant(ZONE).truncatedTo(ChronoUnit.SECONDS));
	}

	static String iso(LocalDate day) {
		return iso(day.atStartOfDay(ZONE));
	}

	/**
	 * Parses an ISO text with or without zone (a text without zone is in the house zone), or a
	 * bare "yyyy-MM-dd" day; null for null, empty or unreadable texts.
	 */
	static ZonedDateTime parse(String text) {
		if (text == null) {
			return null;
		}
		String t = text.trim();
		if (t.isEmpty() || "null".equals(t)) {
			return null;
		}
		try {
			if (t.length() == 10) {
				return LocalDate.parse(t).atStartOfDay(ZONE);
			}
			t = t.replace(' ', 'T');
			char last = t.charAt(t.length() - 1);
			boolean zoned = last == 'Z' || t.lastIndexOf('+') > 10 || t.lastIndexOf('-') > 10;
			if (zoned) {
				// "+01" and "+0100" offsets become "+01:00"
				int sign = Math.max(t.lastIndexOf('+'), t.lastIndexOf('-'));
				if (last != 'Z' && sign > 10) {
					String offset = t.substring(sign + 1).replace(":", "");
					if (offset.length() == 2) {
						offset = offset + "00";
					}
					t = t.substring(0, sign + 1) + offset.substring(0, 2) + ":" + offset.substring(2);
				}
				return OffsetDateTime.parse(t).atZoneSameInstant(ZONE);
			}
			return LocalDateTime.parse(t).atZone(ZONE);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The house day of an ISO text, null when unreadable. */
	static LocalDate day(String text) {
		ZonedDateTime time = parse(text);
		return time == null ? null : time.toLocalDate();
	}

	static LocalDate today() {
		return LocalDate.now(ZONE);
	}

	static ZonedDateTime now() {
		return ZonedDateTime.now(ZONE);
	}
}
