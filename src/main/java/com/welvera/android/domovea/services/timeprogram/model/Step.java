package com.welvera.android.domovea.services.timeprogram.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One moment of a time program and the commands it sends then.
 */
public class Step extends TimeProgramItem {

	public StepModeEnum mode;
	/** Hour and minute of the day, for the TIME mode. */
	public int hour;
	public int minute;
	/** Minutes after (positive) or before (negative) the sunrise or sunset, for the sun modes. */
	public int offset;
	public List<StepAction> stepActionList = new ArrayList<StepAction>();

	public Step() {
		super(TargetTypeEnum.STEP);
	}

	/**
	 * One command of a step, sent to a device, group, sequence or camera.
	 */
	public static class StepAction extends TimeProgramItem {

		public TargetObjectTypeEnum targetObjectType;
		/** Server identifier (objectId) of the target. */
		public String targetObjectId;
		/** Command name. */
		public String method;
		/** Command parameter, null when the command has none. */
		public String param;

		public StepAction() {
			super(TargetTypeEnum.STEP_ACTION);
		}

		@Override
		public String toString() {
			return "StepAction{id=" + id + ", targetObjectType=" + targetObjectType + ", targetObjectId='"
					+ targetObjectId + "', method='" + method + "', param='" + param + "'}";
		}
	}

	/**
	 * The moment this step runs on the day of the given date. A sun step needs the ephemeride of
	 * that day and gives null without it.
	 */
	public Calendar getTimeOn(Calendar date, EphemerideInfoData ephemeride) {
		Calendar result = (Calendar) date.clone();
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		if (mode == null || mode == StepModeEnum.TIME) {
			result.set(Calendar.HOUR_OF_DAY, hour);
			result.set(Calendar.MINUTE, minute);
			return result;
		}
		if (ephemeride == null) {
			return null;
		}
		Calendar sun = mode == StepModeEnum.SUNRISE ? ephemeride.sunriseTime : ephemeride.sunsetTime;
		if (sun == null) {
			return null;
		}
		result.set(Calendar.HOUR_OF_DAY, sun.get(Calendar.HOUR_OF_DAY));
		result.set(Calendar.MINUTE, sun.get(Calendar.MINUTE));
		result.add(Calendar.MINUTE, offset);
		return result;
	}

	/**
	 * How the step's time is written: "07:30" for the TIME mode, the signed offset such as "+00:15"
	 * or "-01:00" for the sun modes. Together with the mode it names a step of a day.
	 */
	public String getHourStr() {
		if (mode == null || mode == StepModeEnum.TIME) {
			return String.format(Locale.US, "%02d:%02d", hour, minute);
		}
		int abs = Math.abs(offset);
		return String.format(Locale.US, "%s%02d:%02d", offset < 0 ? "-" : "+", abs / 60, abs % 60);
	}

	@Override
	public String toString() {
		return "Step{id=" + id + ", mode=" + mode + ", hour=" + hour + ", minute=" + minute
				+ ", offset=" + offset + ", stepActionList=" + stepActionList + '}';
	}
}
