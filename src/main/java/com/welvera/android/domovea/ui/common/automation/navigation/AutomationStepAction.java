package com.welvera.android.domovea.ui.common.automation.navigation;

import com.welvera.android.domovea.services.timeprogram.dto.StepDto;

/**
 * Run when the user switches a step of the timeline (derogation) or opens it.
 */
public interface AutomationStepAction {
	void run(StepDto step);
}
