package com.welvera.android.domovea.bo;

/**
 * One change of a subscription's tariff: from the given day and time the tariff costs cost. One
 * row of the subscription table.
 */
public class SubscriptionHistory {

	/** Row id in the local store, null until saved. */
	public Integer id;
	public Integer fkServerId;
	/** Measure family id of the subscription, see MeasureHistoryType. */
	public int subscriptionType;
	public int typeId;
	/** Id of the tariff that changed (column tarif_id). */
	public int tariffId;
	public int tariffYearChanged;
	/** Month as Calendar.MONTH numbers it, 0 to 11. */
	public int tariffMonthChanged;
	public int tariffDayChanged;
	/** Time of day the new cost applies from, in seconds since midnight. */
	public int tariffSecondSinceMidnightChanged;
	/** Time of day the cost stops applying, in seconds since midnight. */
	public int tariffSecondSinceMidnightEnd;
	/** Cost of one unit of energy from that moment. */
	public double cost;
	/** Day of the year of the change, 1 to 366. */
	public int dayYear;
	public int subscriptionId;
}
