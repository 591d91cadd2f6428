/*
 * Turns measure history into chart points for a day, a period, a month or a year. Each prepare
 * method fetches history through an abstract getHistory, then builds one point per slot with an
 * abstract factory method and stores the points in a SparseArray keyed by slot index. A subclass
 * supplies the history type M, the point type T, the fetching and the month grouping. If the
 * history service reports it is not connected, the exception is logged and an empty array is
 * returned.
 */
package com.welvera.android.domovea.ui.common.measure.data;

import android.util.Log;
import android.util.SparseArray;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.ui.common.measure.Period;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public abstract class MeasureDataEngine<T extends ChartDetail,M> {


    private static final String TAG = MeasureDataEngine.class.getSimpleName();
    /**
     * Passed unchanged to every getHistory call, so one engine instance always asks for the same
     * kind of history.
     */
    protected final MeasureHistoryType measureHistoryType;

    protected final HistoryService historyService;

    public MeasureDataEngine(MeasureHistoryType measureHistoryType, final HistoryService historyService) {

        this.measureHistoryType = measureHistoryType;
        this.historyService = historyService;

    }

    /**
     * Builds 24 hourly points from one day's history, keyed 0 to 23. dataObject must be a Device;
     * the cast is outside the catch, so any other type throws ClassCastException to the caller.
     */
    public SparseArray<T> prepareDayDetailMap(final UnitEnum unit, final DataObject dataObject, final Period period, final ArrayList<Integer> displayedTariffs) {

        final SparseArray<T> detailMap = new SparseArray<T>();

        try {
            // The only call here that throws NotConnectedException. If it fails, nothing has been
            // stored yet, so the array comes back empty.
            final M measureHistory = getHistory(measureHistoryType, unit, (Device) dataObject, period.selectedDate, displayedTariffs);

            for (int k = 0; k < 24; k++) {
                final T chartDetailDay = createChartDetailFromMeasureHistory(measureHistory, k);
                detailMap.put(k, chartDetailDay);
            }

        } catch (final NotConnectedException e) {
            Log.w(TAG, "NotConnected exception ignored", e);
        }

        return detailMap;
    }

    /**
     * Builds one point per day from period.getFromDay() to period.getToDay(). The slots are
     * numbered 0, 1, 2 … in date order, and each day's history is looked up by its day-of-year
     * number. A day that is missing from the history map is passed to the factory as null.
     */
    public SparseArray<T> preparePeriodDetailMap(final UnitEnum unit, final DataObject dataObject, final Period period,
                                                             final ArrayList<Integer> displayedTariffs) {

        final SparseArray<T> detailMap = new SparseArray<T>();

        try {
            final Calendar firstDayCalendar = period.getFromDay();
            final Calendar lastDayCalendar = period.getToDay();
            final HashMap<Integer, M> measureHistoryMap = getHistory(measureHistoryType, unit, (Device) dataObject, firstDayCalendar, lastDayCalendar,
                    displayedTariffs);

            // Positions are compared by day of year, so a start day later than the end day means
            // the period crosses a year end. The code handles at most one such crossing.
            int currentDay = firstDayCalendar.get(Calendar.DAY_OF_YEAR);
            int nb = 0;
            final int lastDay = lastDayCalendar.get(Calendar.DAY_OF_YEAR);

            // period spans the end of the year: fill up to the year end, then restart from the first day
            if (currentDay > lastDay) {
                // The year-end run covers days up to the last day of the first year (365 or 366).
                // Example: in a 365-day year, from day 364 to day 2 fills slots 0 and 1 with days
                // 364 and 365, then slots 2 and 3 with days 1 and 2.
                final int yearEndDay = firstDayCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
                for (; currentDay <= yearEndDay; currentDay++) {
                    final T chartDetailDay = createChartDetailDayFromMeasureHistory(measureHistoryMap.get(currentDay));
                    detailMap.put(nb, chartDetailDay);
                    nb++;
                }

                // The next loop then continues in the following year. nb is not reset, so the
                // slots stay contiguous.
                currentDay = 1;
            }

            // For a period inside one year, this is the only loop. For example, days 10 to 12 fill
            // slots 0, 1 and 2.
            for (; currentDay <= lastDay; currentDay++) {
                final T chartDetailDay = createChartDetailDayFromMeasureHistory(measureHistoryMap.get(currentDay));
                detailMap.put(nb, chartDetailDay);
                nb++;
            }

        } catch (final NotConnectedException e) {
            Log.w(TAG, "NotConnected exception ignored", e);
        }

        return detailMap;
    }

    /**
     * A month is handled as a period from its first day to its last day, so its slots are the days
     * of the month, starting at 0.
     */
    public SparseArray<T> prepareMonthDetailMap(final UnitEnum unit, final DataObject dataObject, final Period period,
                                                            final ArrayList<Integer> displayedTariffs) {

        // prepare history for every day of the month
        return preparePeriodDetailMap(unit, dataObject, period, displayedTariffs);
    }

    /**
     * Builds 12 monthly points from the history between period.getFromDay() and period.getToDay().
     * Days are grouped by month, and each group is reduced to one point.
     */
    public SparseArray<T> prepareYearDetailMap(final UnitEnum unit, final DataObject dataObject, final Period period,
                                                           final ArrayList<Integer> displayedTariffs) {

        final SparseArray<T> detailMap = new SparseArray<T>();

        try {
            final HashMap<Integer, M> measureHistoryMap = getHistory(measureHistoryType, unit, (Device) dataObject, period.getFromDay(), period.getToDay(),
                    displayedTariffs);

            final HashMap<Integer, List<M>> monthMap = aggregateMeasureHistoryByMonth(measureHistoryMap);

            // Only keys 0 to 11 are read, so aggregateMeasureHistoryByMonth must key months in
            // that range. A month with no entry is passed to the factory as null.
            for (int i = 0; i < 12; i++) {
                final T chartDetailMonth = createChartDetailMonthFromMeasureHistory(monthMap.get(i));
                detailMap.put(i, chartDetailMonth);
            }

        } catch (final NotConnectedException e) {
            Log.w(TAG, "NotConnected exception ignored", e);
        }

        return detailMap;

    }

    /**
     * Groups the day-keyed history into lists keyed by month, for prepareYearDetailMap.
     */
    protected abstract HashMap<Integer, List<M>> aggregateMeasureHistoryByMonth(HashMap<Integer, M> measureHistoryMap);

    protected abstract T createChartDetailDayFromMeasureHistory(M measureHistory);

    /**
     * Builds the point for hour currentHour, from 0 to 23, of one day's history.
     */
    protected abstract T createChartDetailFromMeasureHistory(M measureHistory,int currentHour);

    protected abstract T createChartDetailMonthFromMeasureHistory(List<M> monthMeasureHistoryList);

    protected abstract M getHistory( MeasureHistoryType measureHistoryType,  UnitEnum unit,  Device dataObject,  Calendar selectedDate, ArrayList<Integer> displayedTariffs) throws NotConnectedException;

    /**
     * Returns the history between the two dates, keyed by day of year, as preparePeriodDetailMap
     * reads it.
     */
    protected abstract HashMap<Integer, M> getHistory( MeasureHistoryType measureHistoryType,  UnitEnum unit,  Device dataObject,  Calendar firstDayCalendar,  Calendar lastDayCalendar, ArrayList<Integer> displayedTariffs)
            throws NotConnectedException;
}
