/*
 * Energy version of the chart-data engine. It fetches DailyMeasureEnergyHistory from the
 * HistoryService, with or without a tariff list, and turns it into EnergyChartDetail points. A
 * point holds consumption and cost for an hour, a day or a summed month. When there is no history,
 * a point keeps the 0.0 value and cost set by its constructor. It also forwards a date-range query
 * for several devices straight to the service.
 */
package com.welvera.android.domovea.ui.common.measure.data.impl;

import com.welvera.android.domovea.bo.AggregateMeasureEnergy;
import com.welvera.android.domovea.bo.DailyMeasureEnergyHistory;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.common.measure.data.MeasureDataEngine;
import com.welvera.android.domovea.utils.UnitEnum;
import com.welvera.android.domovea.utils.list.ListHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class EnergyDataEngine extends MeasureDataEngine<EnergyChartDetail,DailyMeasureEnergyHistory> {

    private static final String TAG = EnergyDataEngine.class.getSimpleName();


    public EnergyDataEngine(MeasureHistoryType measureHistoryType, HistoryService historyService) {
        super(measureHistoryType, historyService);
    }

    @Override
    protected  DailyMeasureEnergyHistory getHistory(final MeasureHistoryType measureHistoryType,
                                                   final UnitEnum unit, final Device dataObject, final Calendar calendar, final ArrayList<Integer> displayedTariffs)
            throws NotConnectedException {

        // A null tariff list selects the service overload without tariffs. Otherwise the list is
        // converted to an int array and passed on.
        return (displayedTariffs == null) ? historyService.getEnergyHistory(measureHistoryType, unit, dataObject, calendar) :
                historyService.getEnergyHistory(measureHistoryType, unit, dataObject, calendar, ListHelper.toIntArray(displayedTariffs));
    }

    @Override
    protected EnergyChartDetail createChartDetailFromMeasureHistory(final DailyMeasureEnergyHistory measureHistory,int currentHour) {

        final EnergyChartDetail chartDetailDay = new EnergyChartDetail();

        // With no history for the day, the point keeps value 0.0 and cost 0.0 rather than becoming
        // empty.
        if (measureHistory != null) {
            chartDetailDay.value = measureHistory.getHourValue(currentHour);
            chartDetailDay.cost = measureHistory.getCost(currentHour);

        }
        return chartDetailDay;
    }

    @Override
    protected HashMap<Integer, DailyMeasureEnergyHistory> getHistory(final MeasureHistoryType measureHistoryType,
                                                                    final UnitEnum unit, final Device dataObject, final Calendar fromCalendar, final Calendar toCalendar, final ArrayList<Integer> displayedTariffs) throws NotConnectedException {
        // Same choice as the single-day overload: null means no tariff argument is passed.
        return (displayedTariffs == null) ? historyService.getEnergyHistory(measureHistoryType, unit, dataObject, fromCalendar, toCalendar) : historyService
                .getEnergyHistory(measureHistoryType, unit, dataObject, fromCalendar, toCalendar, ListHelper.toIntArray(displayedTariffs));
    }

    @Override
    protected EnergyChartDetail createChartDetailDayFromMeasureHistory(DailyMeasureEnergyHistory measureHistory) {
        final EnergyChartDetail chartDetailDay = new EnergyChartDetail();

        if (measureHistory != null) {
            chartDetailDay.value = measureHistory.consumpPerDay;
            chartDetailDay.cost = measureHistory.costPerDay;
        }
        return chartDetailDay;
    }

    @Override
    protected EnergyChartDetail createChartDetailMonthFromMeasureHistory(List<DailyMeasureEnergyHistory> monthMeasureHistoryList) {
        // The sums start as null so that a month with no consumption values can be told apart from
        // a month whose values add up to zero. For example, 2.5, null and 1.0 give 3.5, while all
        // nulls leave sum null.
        Double sum = null;
        Double costSum = null;

        if (monthMeasureHistoryList != null) {
            for (final DailyMeasureEnergyHistory measureHistory : monthMeasureHistoryList) {
                final Double value = measureHistory.consumpPerDay;
                final Double cost = measureHistory.costPerDay;
                if (value != null) {
                    if (sum == null) {
                        sum = 0.0;
                    }
                    sum += value;
                }
                if (cost != null) {
                    if (costSum == null) {
                        costSum = 0.0;
                    }
                    costSum += cost;
                }
            }
        }

        final EnergyChartDetail chartDetailDay = new EnergyChartDetail();

        // Cost is copied only when some consumption exists. If a month has values but every cost
        // is null, cost becomes null instead of 0.0.
        if (sum != null) {
            chartDetailDay.value = sum;
            chartDetailDay.cost = costSum;

        }
        return chartDetailDay;
    }

    @Override
    protected HashMap<Integer, List<DailyMeasureEnergyHistory>> aggregateMeasureHistoryByMonth(HashMap<Integer, DailyMeasureEnergyHistory> measureHistoryMap) {
        // 12 and 31 are only initial capacities. The maps and lists grow if needed.
        final HashMap<Integer, List<DailyMeasureEnergyHistory>> monthMap = new HashMap<Integer, List<DailyMeasureEnergyHistory>>(12);

        for (final DailyMeasureEnergyHistory measureHistory : measureHistoryMap.values()) {
            // Days are grouped by each history's month field. The iteration order of values() is
            // not fixed, so the days in a month's list are not in date order. The sums built from
            // these lists do not depend on that order.
            if (!monthMap.containsKey(measureHistory.month)) {
                monthMap.put(measureHistory.month, new ArrayList<DailyMeasureEnergyHistory>(31));
            }
            monthMap.get(measureHistory.month).add(measureHistory);
        }
        return monthMap;
    }

    public AggregateMeasureEnergy getHistoryBetweenDates(final MeasureZoomMode zoom, final MeasureHistoryType monthTariffHistory, final UnitEnum unit, final List<String> deviceIDList, final Calendar fromCal,
                                                                final Calendar toCal) throws NotConnectedException {
        // Passes the device id list and dates straight to the service's date-range query, with
        // null as the final argument.
        return historyService.getEnergyHistoryForDates(monthTariffHistory, unit, deviceIDList, fromCal, toCal, null);
    }
}
