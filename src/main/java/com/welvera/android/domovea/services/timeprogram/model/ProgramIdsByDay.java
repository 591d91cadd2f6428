package com.welvera.android.domovea.services.timeprogram.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The time programs a week model runs on one day of the week.
 */
public class ProgramIdsByDay {

	/** Day of the week, ISO numbering: 1 is Monday and 7 is Sunday. */
	public int day;
	public List<Integer> programIdList = new ArrayList<Integer>();

	/**
	 * ISO day of the week of a date, the numbering used by {@link #day}.
	 */
	public static int getDay(Calendar date) {
		int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
		return dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
	}

	@Override
	public String toString() {
		return "ProgramIdsByDay{day=" + day + ", programIdList=" + programIdList + '}';
	}
}
