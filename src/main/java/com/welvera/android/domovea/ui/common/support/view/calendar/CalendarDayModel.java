package com.welvera.android.domovea.ui.common.support.view.calendar;

import android.view.View;

import java.util.Date;

/**
 * One cell of the calendar grid: its day, the colour of the week model it follows, its
 * background, whether it is the picked day and what a click on it does (null: not clickable).
 */
public class CalendarDayModel {

	public Date date;
	public int color;
	public boolean isSelected;
	public int backgroundResourceId;
	public View.OnClickListener cellOnClickListener;
}
