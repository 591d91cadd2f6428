package com.welvera.android.domovea.ui.common.automation.model;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.services.timeprogram.dto.StepActionDto;

import java.util.List;

/**
 * One action row of a step: the action, the object it commands and that object's parent groups.
 */
public class StepActionModel {

	public StepActionDto stepActionDto;
	public DataObject dataObject;
	/** Direct parent groups of the object, ordered; null when it has none. */
	public List<Group> groupsParent;
	/** True for the last action row of its step. */
	public boolean lastAction;
}
