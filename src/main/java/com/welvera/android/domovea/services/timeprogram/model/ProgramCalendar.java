package com.welvera.android.domovea.services.timeprogram.model;

/**
 * The calendar of the house: the week model that applies on every day no program exception
 * covers.
 */
public class ProgramCalendar extends TimeProgramItem {

	public int defaultWeekModelId;

	public ProgramCalendar() {
		super(TargetTypeEnum.PROGRAM_CALENDAR);
	}

	@Override
	public String toString() {
		return "ProgramCalendar{id=" + id + ", defaultWeekModelId=" + defaultWeekModelId + '}';
	}
}
