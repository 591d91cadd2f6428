package com.welvera.android.domovea.services.timeprogram.dto;

import com.welvera.android.domovea.services.timeprogram.model.StepModeEnum;
import com.welvera.open.client.utils.TimeSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of one day that share a mode and an hour, merged into one row: idList holds their
 * ids, stepActionDtoList the actions of all of them.
 */
public class StepDto {

	public List<Integer> idList = new ArrayList<Integer>();
	public StepModeEnum mode;
	/**
	 * The hour as the steps give it: "07:30" for the TIME mode, the signed offset from the sunrise
	 * or sunset ("+00:15") for the sun modes. With the mode and the day it names this row (see
	 * TimeProgramService.getStepDtoByDateModeHour).
	 */
	public String hourStr;
	/** Time of the day the steps run on that day. */
	public TimeSpan timeSpan;
	/** True if at least one of the steps runs that day. */
	public boolean active;
	/** True while the steps can still be switched for that day (they have not run yet). */
	public boolean actionEnable;
	public List<StepActionDto> stepActionDtoList = new ArrayList<StepActionDto>();

	public StepModeEnum getMode() {
		return mode;
	}

	@Override
	public String toString() {
		return "StepDto{idList=" + idList + ", mode=" + mode + ", hourStr='" + hourStr + "', active=" + active
				+ ", actionEnable=" + actionEnable + ", stepActionDtoList=" + stepActionDtoList + '}';
	}
}
