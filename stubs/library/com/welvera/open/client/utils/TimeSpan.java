// Stand-in for the house-server maker's client library (com.welvera.open.client), which no
// registry serves: a small replacement written from its callers in this project.
package com.welvera.open.client.utils;

/**
 * A time of day or a duration, held as a number of seconds. Ordered by length.
 */
public class TimeSpan implements Comparable<TimeSpan> {

	private final long totalSeconds;

	public TimeSpan(int hours, int minutes, int seconds) {
		this.totalSeconds = hours * 3600L + minutes * 60L + seconds;
	}

	/** Whole hours of the span. */
	public int getHours() {
		return (int) (totalSeconds / 3600);
	}

	/** Minutes left once the whole hours are taken out (0 to 59). */
	public int getMinutes() {
		return (int) ((totalSeconds / 60) % 60);
	}

	@Override
	public int compareTo(TimeSpan other) {
		return totalSeconds < other.totalSeconds ? -1 : (totalSeconds == other.totalSeconds ? 0 : 1);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TimeSpan && ((TimeSpan) o).totalSeconds == totalSeconds;
	}

	@Override
	public int hashCode() {
		return (int) (totalSeconds ^ (totalSeconds >>> 32));
	}
}
