/*
 * Describes one measure history period for a device property: its device URN, property id, measure
 * type, subscription, and a start date, with an end date that is set afterwards. The date checks
 * decide whether a given date falls in the period. A date on the start day always counts, the end
 * bound is open or closed depending on the method, and a null end date leaves the period
 * open-ended.
 */
package com.welvera.android.domovea.services.history;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperty;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory;

import com.welvera.android.domovea.connector.common.ISO8601Util;
import com.welvera.android.domovea.utils.CalendarUtils;
import com.welvera.open.client.utils.ISOParseException;

import java.util.Calendar;

public class MeasureHistoryHeader {
	public final String deviceUrn;
	public final int propertyId;
	/**
	 * Set to -1 by the constructor without a MeasureHistory, which also leaves startDate null.
	 */
	public final int id;
	public final Calendar startDate;
	public Calendar endDate;
	public MeasureHistoryType type;
	public final int subscriptionId;

	public MeasureHistoryHeader(MeasureHistory history, DeviceProperty deviceProperty) throws ISOParseException {
		this.id = history.Id;
		this.startDate = ISO8601Util.parseDateISO8601(history.HistoryDate);
		this.deviceUrn = deviceProperty.DeviceUrn;
		this.propertyId = deviceProperty.Id;
		// getById returns null for a PropertyDataType with no matching MeasureHistoryType, so type
		// may be null.
		this.type = MeasureHistoryType.getById(deviceProperty.PropertyDataType);
		this.subscriptionId = deviceProperty.SubscriptionId;
	}

	public MeasureHistoryHeader(DeviceProperty deviceProperty) {
		this.id = -1;
		this.startDate = null;
		this.deviceUrn = deviceProperty.DeviceUrn;
		this.propertyId = deviceProperty.Id;
		this.type = MeasureHistoryType.getById(deviceProperty.PropertyDataType);
		this.subscriptionId = deviceProperty.SubscriptionId;
	}

	/**
	 * Test if the date is between the history start date (inclusive, same day
	 * counts) and the history end date (exclusive)
	 * 
	 * @param date
	 * @return true if the date is contained in this history interval
	 */
	public boolean containsDate(Calendar date) {
		return ((date.after(startDate) || CalendarUtils.sameDay(date, startDate)) && (endDate == null || date.before(endDate)));
	}

	/**
	 * Differs from containsDate on the end day. With endDate at midnight on the 10th, a date at
	 * noon on the 10th is rejected by containsDate, because it is not before endDate, but is
	 * accepted here because it is on the same day.
	 */
	public boolean containsDateInclusive(Calendar date) {
		return ((date.after(startDate) || CalendarUtils.sameDay(date, startDate))
				&& (endDate == null || date.before(endDate) || CalendarUtils.sameDay(date, endDate)));
	}

	/**
	 * All four comparisons are strict, so a period starting exactly at intervalStart or ending
	 * exactly at intervalEnd is not contained.
	 */
	public boolean isContained(Calendar intervalStart, Calendar intervalEnd) {
		return startDate.after(intervalStart) && startDate.before(intervalEnd) && endDate.after(intervalStart)
				&& endDate.before(intervalEnd);
	}

	public void setEndDate(Calendar end) {
		this.endDate = end;
	}
}
