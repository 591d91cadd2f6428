/*
 * Holds one time program: its display fields, its StateEnum state and the ids of its steps. It is
 * tagged TIME_PROGRAM through the base constructor, so equality depends on id and that type.
 */
package com.welvera.android.domovea.services.timeprogram.model;

import java.util.List;

public class TimeProgram extends TimeProgramItem {

	public String description;
	public String name;
	public String icon;
	public StateEnum state;
    public List<Integer> stepIdList;

	public TimeProgram() {
		super(TargetTypeEnum.TIME_PROGRAM);
	}

	@Override
	public String toString() {
		return "TimeProgram{" +
				"id=" + id +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", state=" + state +
                ", stepIdList="+stepIdList+
                '}';
	}
}
