package com.welvera.android.domovea.services.timeprogram.dto;

/**
 * One command of a step, as shown for a given day.
 */
public class StepActionDto {

	/** Step action id, the one setStepActionRules takes. */
	public int id;
	/** Server identifier (objectId) of the target and its DataObject type (DataObject.TYPE_*). */
	public String dataObjectId;
	public int dataObjectType;
	/** Command name and parameter (null when the command has none). */
	public String method;
	public String param;
	/** True if the action runs that day. */
	public boolean active;
	/** True while the action can still be switched for that day (its step has not run yet). */
	public boolean actionEnable;

	@Override
	public String toString() {
		return "StepActionDto{id=" + id + ", dataObjectId='" + dataObjectId + "', dataObjectType=" + dataObjectType
				+ ", method='" + method + "', param='" + param + "', active=" + active
				+ ", actionEnable=" + actionEnable + '}';
	}
}
