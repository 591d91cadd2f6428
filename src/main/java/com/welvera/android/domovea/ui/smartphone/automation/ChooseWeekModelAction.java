/*
 * Callback that receives the week model the user picked.
 */
package com.welvera.android.domovea.ui.smartphone.automation;

import com.welvera.android.domovea.services.timeprogram.model.WeekModel;

public interface ChooseWeekModelAction {
	public void run(WeekModel weekTemplate);
}
