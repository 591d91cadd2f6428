/*
 * Turns measure history from the history service into sparse arrays of ChartDetail keyed by chart
 * slot, with one method per chart scale: hours of a day, days of a period or month, and months of
 * a year. Each method makes one history request for the configured measure type, unit and device.
 * It then walks a fixed range of slots, filling a detail from the history where there is one and
 * leaving a blank detail otherwise. A NotConnectedException is logged rather than thrown, and
 * since the request comes before any slot is filled, the caller then gets an empty array.
 */
package com.welvera.android.domovea.ui.tablet.measures.data;

import android.util.Log;
import android.util.SparseArray;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.HourValue;
import com.welvera.android.domovea.bo.MeasureHistory;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.ui.common.measure.Period;
import com.welvera.android.domovea.ui.tablet.measures.data.dto.ChartDetail;
import com.welvera.android.domovea.ui.tablet.measures.data.dto.DailyChartDetail;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data used to feed all chart types
 * and the measure drawer
 */
public class DataEngine {

	private static final String TAG = DataEngine.class.getSimpleName();

	/**
	 * Measure type sent with every history request, fixed for the life of the engine.
	 */
	private final MeasureHistoryType measureHistoryType;

	private final HistoryService historyService;

	public DataEngine(final MeasureHistoryType measureHistoryType, final HistoryService historyService) {
		this.measureHistoryType = measureHistoryType;
		this.historyService = historyService;
	}
	
	/**
	 * Prepares the data for day charts: one entry per hour, indexes 0 to 23.
	 * Hours without data get an empty detail.
	 */
	public SparseArray<ChartDetail> prepareDayDetailMap(UnitEnum unit, DataObject dataObject, Period selectedPeriod) {
		SparseArray<ChartDetail> valueMap = new SparseArray<ChartDetail>();

		try {
			// The data object is cast to Device here; a ClassCastException from any other type is
			// not caught.
			MeasureHistory dayMeasureHistory = this.historyService.getHistory(measureHistoryType, unit, (Device)dataObject, selectedPeriod.selectedDate);
			if (dayMeasureHistory != null) {
				//min and max
				Double visibleMin = dayMeasureHistory.getCalculatedMin();
				Double visibleMax = dayMeasureHistory.getCalculatedMax();
				
				ChartDetail currentChartDetail;
				for (int hour = 0; hour < 24; hour++) {
					final HourValue hourValue = dayMeasureHistory.getHourValue(hour);
					
					// Units flagged isHourMinMaxData get the hour's own min and max. Other units
					// get a DailyChartDetail holding the hour's fixed value plus the whole day's
					// average, min and max, so every filled hour repeats the same day-level
					// figures.
					if (unit.isHourMinMaxData) {
						
						if(hourValue != null){
							currentChartDetail = new ChartDetail();
							currentChartDetail.setmin(hourValue.min);
							currentChartDetail.setmax(hourValue.max);
						} else {
							currentChartDetail = new ChartDetail();
						}
						
					}
					else {
						
						if(hourValue != null) {
							final DailyChartDetail dailyChartDetail = new DailyChartDetail();
							currentChartDetail = dailyChartDetail;
							dailyChartDetail.value = hourValue.fixed;
							dailyChartDetail.dailyAverage = dayMeasureHistory.getAverage();
							dailyChartDetail.setmin(dayMeasureHistory.min);
							dailyChartDetail.setmax(dayMeasureHistory.max);
						} else{
							currentChartDetail = new DailyChartDetail();
						}
					}
					
					// Set on every slot, blank or filled, so an hour without data still carries
					// the day's scale.
					currentChartDetail.visibleMin = visibleMin;
					currentChartDetail.visibleMax = visibleMax;
						
					valueMap.put(hour, currentChartDetail);
				}
			} else {
				//fill in with empty
				for (int hour = 0; hour < 24; hour++) {
					
					ChartDetail currentChartDetail;
					
					if (unit.isHourMinMaxData) {
						currentChartDetail = new ChartDetail();
					}
					else {
						currentChartDetail = new DailyChartDetail();
					}
					
					valueMap.put(hour, currentChartDetail);
				}
			}
		}
		catch (final NotConnectedException exc) {
			Log.w(TAG, "NotConnected exception ignored", exc);
		}

		return valueMap;
	}

	/**
	 * Prepares the data for period charts: one entry per day of the period,
	 * indexed from 0. The period may go over the end of the year.
	 */
	public SparseArray<ChartDetail> preparePeriodDetailMap(UnitEnum unit, DataObject dataObject, Period selectedPeriod) {
		SparseArray<ChartDetail> valueMap = new SparseArray<ChartDetail>();

		try {
			Calendar fromDay = selectedPeriod.getFromDay();
			Calendar toDay = selectedPeriod.getToDay();
			
			// Keyed by day of year, as the lookups below expect.
			HashMap<Integer, MeasureHistory> rangeHistory =  this.historyService.getHistory(measureHistoryType, unit, (Device)dataObject, fromDay, toDay);
			
			// Days are compared as day-of-year numbers. For example, 28 Dec to 3 Jan in a non-leap
			// year gives 362 and 3, so currentDay > finalDay marks a period that crosses the new
			// year.
			int currentDay = fromDay.get(Calendar.DAY_OF_YEAR);
			int finalDay = toDay.get(Calendar.DAY_OF_YEAR);
			
			// Slot index shared by both loops, so slots stay contiguous from 0 across the year
			// change.
			int cpt = 0;
			//Period goes over the 31 Dec - otherwise => normal case
			if(currentDay > finalDay){
				//finish filling up to the end of the year
				for (; currentDay<=fromDay.getActualMaximum(Calendar.DAY_OF_YEAR);currentDay++) {
					
					// A day with no key gets a blank detail; a key mapped to null also ends up
					// blank, through the null check below.
					if(rangeHistory.containsKey(currentDay)) {
						ChartDetail detail = new ChartDetail();
						final MeasureHistory dayHistory = rangeHistory.get(currentDay);
						
						if (dayHistory != null) {
							detail.value = dayHistory.getAverage();
							detail.setmin(dayHistory.min);
							detail.setmax(dayHistory.max);
							
							detail.visibleMin = dayHistory.getCalculatedMin();
							detail.visibleMax = dayHistory.getCalculatedMax();
						}
						
						//index of the inserted element starts from 0
						valueMap.put(cpt++, detail);
					} else {
						valueMap.put(cpt++, new ChartDetail());
					}
				}
				
				//then start from 01/01 the year
				currentDay = 1;
			}
			
			// In the normal case, for instance days 10 to 16, this loop alone fills slots 0 to 6.
			// Days without history get a blank detail with no visible range.
			for (; currentDay<=finalDay;currentDay++) {
				ChartDetail detail = new ChartDetail();
				final MeasureHistory dayHistory = rangeHistory.get(currentDay);
				
				if (dayHistory != null) {
					detail.value = dayHistory.getAverage();
					detail.setmin(dayHistory.min);
					detail.setmax(dayHistory.max);
					
					detail.visibleMin = dayHistory.getCalculatedMin();
					detail.visibleMax = dayHistory.getCalculatedMax();
				}
				
				valueMap.put(cpt++, detail);
			}
		}
		catch (final NotConnectedException exc) {
			Log.w(TAG, "NotConnected exception ignored", exc);
		}

		return valueMap;
	}
	
	/**
	 * Prepares the data for month charts: one entry per day of the period,
	 * indexed from 0.
	 */	
	public SparseArray<ChartDetail> prepareMonthDetailMap(UnitEnum unit, DataObject dataObject, Period selectedPeriod) {
		SparseArray<ChartDetail> valueMap = new SparseArray<ChartDetail>();

		try {
			Calendar fromDay = selectedPeriod.getFromDay();
			Calendar toDay = selectedPeriod.getToDay();
			
			HashMap<Integer, MeasureHistory> rangeHistory =  this.historyService.getHistory(measureHistoryType, unit, (Device)dataObject, fromDay, toDay);
			
			// No year wrap is handled here. When fromDay's day of year is above toDay's, the loop
			// never runs and the array stays empty.
			int currentDay = fromDay.get(Calendar.DAY_OF_YEAR);
			int finalDay = toDay.get(Calendar.DAY_OF_YEAR);
			
			int cpt = 0;
			// For example, 1 to 30 April in a non-leap year is days 91 to 120, which fill slots 0
			// to 29.
			for (; currentDay<=finalDay;currentDay++) {
				ChartDetail detail = new ChartDetail();
				final MeasureHistory dayHistory = rangeHistory.get(currentDay);
				
				if (dayHistory != null) {
					detail.value = dayHistory.getAverage();
					detail.setmin(dayHistory.min);
					detail.setmax(dayHistory.max);
					
					detail.visibleMin = dayHistory.getCalculatedMin();
					detail.visibleMax = dayHistory.getCalculatedMax();
				}
				
				valueMap.put(cpt++, detail);
			}
		}
		catch (final NotConnectedException exc) {
			Log.w(TAG, "NotConnected exception ignored", exc);
		}

		return valueMap;
	}

	/**
	 * Prepares the data for year charts: one entry per month, indexes 0 to 11,
	 * holding the mean of the daily averages and the month min and max.
	 */
	public SparseArray<ChartDetail> prepareYearDetailMap(UnitEnum unit, DataObject dataObject, Period selectedPeriod) {
		SparseArray<ChartDetail> valueMap = new SparseArray<ChartDetail>();

		try {
			// Only the values of this map are used; months come from each history's own month
			// field.
			final Map<Integer, MeasureHistory> measureHistories = this.historyService.getHistory(measureHistoryType, unit, (Device)dataObject, selectedPeriod.getFromDay(), selectedPeriod.getToDay());

			// Daily histories are grouped by month. They are looked up with 0 to 11 below, so a
			// month value outside that range is grouped but never charted.
			final HashMap<Integer, List<MeasureHistory>> month2Map = new HashMap<Integer, List<MeasureHistory>>(12);

			// Get Min and Max - min and max from all months
			Double totalMin = null;
			Double totalMax = null;

			for (MeasureHistory dayHistory : measureHistories.values()) {
				if(!month2Map.containsKey(dayHistory.month)) {
					month2Map.put(dayHistory.month, new ArrayList<MeasureHistory>(31));
				}
				month2Map.get(dayHistory.month).add(dayHistory);

				Double tmin = dayHistory.getCalculatedMin();
				Double tmax = dayHistory.getCalculatedMax();
				if(tmin != null && (totalMin == null ||  tmin < totalMin)) {
					totalMin = tmin;
				}
				if(tmax != null && (totalMax == null ||  tmax > totalMax)) {
					totalMax = tmax;
				}
			}

				// Each month gets the mean of its non-null daily averages, the lowest day min and
				// the highest day max.
				for (int month = 0; month < 12; month++) {

					Double monthTotal = null;
					// number of days of the month having a value
					int monthDayCount = 0;

					// sum up total and number of days
					// then calculate the mean of the value of the month
					Double monthMin =null;
					Double monthMax = null;

					List<MeasureHistory> thisMonth = month2Map.get(month);
					if(thisMonth != null) {
						for (MeasureHistory dayHistory : thisMonth) {
							final Double value = dayHistory.getAverage();

							if (value != null) {
								// monthTotal stays null until some day has an average, which keeps
								// "no data" apart from a total of zero. For example, averages
								// 10.0, null and 14.0 give a total of 24.0 over 2 days, so the
								// value is 12.0.
								if (monthTotal == null) {
									monthTotal = 0.0d;
								}

								monthTotal += value;
								monthDayCount++;
							}

							//Min
							if (dayHistory.min != null && (monthMin == null || monthMin.compareTo(dayHistory.min) > 0)) {
								monthMin = dayHistory.min;
							}

							//Max
							if (dayHistory.max != null && (monthMax == null || monthMax.compareTo(dayHistory.max) < 0)) {
								monthMax = dayHistory.max;
							}

						}
					}

					Double monthValue = null;
					if (monthTotal != null) {
						// monthTotal is non-null only after at least one day was counted, so
						// monthDayCount is never zero here.
						monthValue = monthTotal / monthDayCount;
					}

					ChartDetail chartDetail = new ChartDetail();
					// A month with a min or max but no average stays blank, including its visible
					// range.
					if (monthValue != null) {
						chartDetail.value = monthValue;
						chartDetail.setmin(monthMin);
						chartDetail.setmax(monthMax);

						chartDetail.visibleMin = totalMin;
						chartDetail.visibleMax = totalMax;

					}

					valueMap.put(month, chartDetail);

				}
		}
		catch (final NotConnectedException exc) {
			Log.w(TAG, "NotConnected exception ignored", exc);
		}

		return valueMap;
	}
	
}
