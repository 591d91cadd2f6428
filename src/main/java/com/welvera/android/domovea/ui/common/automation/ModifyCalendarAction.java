/*
 * Callback receiving a day, an initial date and a week model.
 */
package com.welvera.android.domovea.ui.common.automation;

import com.welvera.android.domovea.services.timeprogram.model.WeekModel;

import java.util.Calendar;

public interface ModifyCalendarAction {
	void run(Calendar day, Calendar initialDate, WeekModel weekModel);
}
