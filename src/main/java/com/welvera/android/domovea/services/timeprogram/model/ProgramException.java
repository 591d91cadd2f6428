package com.welvera.android.domovea.services.timeprogram.model;

import java.util.Calendar;

/**
 * A rule that overrides the normal schedule on a range of days. Its target is either a week model
 * (that week model applies on those days instead of the calendar's default one), a step or a step
 * action (which then runs, or not, on those days as active says). When several exceptions cover the
 * same day and target, the one with the highest id wins.
 */
public class ProgramException extends TimeProgramItem {

	/** WEEK_MODEL, STEP or STEP_ACTION. */
	public TargetTypeEnum targetType;
	public int targetId;
	/** First day covered; only the date part counts. */
	public Calendar startDate;
	/** Last day covered, inclusive; null when the exception covers startDate only. */
	public Calendar endDate;
	/** For a step or step action target: true if it runs on the covered days, false if not. */
	public boolean active;

	public ProgramException() {
		super(TargetTypeEnum.PROGRAM_EXCEPTION);
	}

	/**
	 * True when the day of the given date lies between startDate and endDate, both included.
	 */
	public boolean covers(Calendar date) {
		if (startDate == null) {
			return false;
		}
		int day = dayKey(date);
		int end = dayKey(endDate != null ? endDate : startDate);
		return dayKey(startDate) <= day && day <= end;
	}

	/**
	 * Orderable key of the date part of a Calendar, for example 20240131.
	 */
	public static int dayKey(Calendar date) {
		return date.get(Calendar.YEAR) * 10000 + (date.get(Calendar.MONTH) + 1) * 100 + date.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public String toString() {
		return "ProgramException{id=" + id + ", targetType=" + targetType + ", targetId=" + targetId
				+ ", startDate=" + (startDate != null ? startDate.getTime() : null)
				+ ", endDate=" + (endDate != null ? endDate.getTime() : null)
				+ ", active=" + active + '}';
	}
}
