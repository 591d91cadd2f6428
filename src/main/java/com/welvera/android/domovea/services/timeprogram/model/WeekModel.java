/*
 * Holds one week model: its display fields, its colour and its list of ProgramIdsByDay. It is
 * tagged WEEK_MODEL. A shared comparator orders week models by name using locale-aware rules.
 */
package com.welvera.android.domovea.services.timeprogram.model;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WeekModel extends TimeProgramItem {

	/**
	 * The Collator is taken once, for the default locale at class load. Names are compared by
	 * locale rules rather than by raw character codes.
	 */
	public static Comparator<WeekModel> standardComparator = new Comparator<WeekModel>() {
		
		private Collator collator;

		{
			collator = Collator.getInstance();
		}

		@Override
		public int compare(WeekModel lhs, WeekModel rhs) {
			return collator.compare(lhs.name, rhs.name);
		}
	};

	public String description;
	public String name;
	public int weekColor;
	public List<ProgramIdsByDay> programIdsByDayList;

	public WeekModel() {
		super(TargetTypeEnum.WEEK_MODEL);
	}

	@Override
	public String toString() {
		return "WeekModel{" +
				"id='" + id + "\'" +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", weekColor=" + weekColor +
                ", programIdsByDayList="+ programIdsByDayList +  
                '}';
	}

	/**
	 * Sorts the caller's list in place by name.
	 */
	public static void orderWeekList(List<WeekModel> weekModelList) {
		Collections.sort(weekModelList, standardComparator);
	}
}
