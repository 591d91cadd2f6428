package com.welvera.android.domovea.services.timeprogram.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The time programs that stop running while the house is in one house status.
 */
public class HouseStatusProgram extends TimeProgramItem {

	/** Code of the house status (the id of HouseStatusEnum, "0" to "7", as a number). */
	public int houseStatusId;
	public List<Integer> disabledProgramIdList = new ArrayList<Integer>();

	public HouseStatusProgram() {
		super(TargetTypeEnum.HOUSE_STATUS);
	}

	@Override
	public String toString() {
		return "HouseStatusProgram{id=" + id + ", houseStatusId=" + houseStatusId
				+ ", disabledProgramIdList=" + disabledProgramIdList + '}';
	}
}
