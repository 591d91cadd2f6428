package com.welvera.android.domovea.ui.common.multienergy.utils;

import com.welvera.android.domovea.bo.AggregateMeasureEnergy;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.measure.Period;
import com.welvera.android.domovea.utils.CalendarUtils;
import com.welvera.android.domovea.utils.NumericUtils;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class EnergyUtils {

	/**
	 * Gets the MeasureHistoryType matching the energy type of the device
	 *
	 * @param device device to extract the MeasureHistoryType from
	 * @return the extracted MeasureHistoryType or null if no type could be retrieved
	 */
	public static MeasureHistoryType getMeasureHistoryTypeWithSubscription(final Device device) {
		final MeasureHistoryType measurehistoryType;
		final EnergyTypeEnum type = EnergyTypeEnum.getEnergyType(device);
		if (type == EnergyTypeEnum.ELECTRIC) {
			// Production meters count as ELECTRIC but need the production history, so they are
			// tested before the consumption fallback.
			if (device.objectType == ItemTypeEnum.PRODUCTION_ELECTRIC_METER.id) {
				measurehistoryType = MeasureHistoryType.ELECTRICAL_PRODUCTION;
			} else {
				measurehistoryType = MeasureHistoryType.ELECTRICAL_CONSUMPTION;
			}
		} else if (type == EnergyTypeEnum.WATER) {
			measurehistoryType = MeasureHistoryType.WATER;
		} else if (type == EnergyTypeEnum.GAS) {
			measurehistoryType = MeasureHistoryType.GAS;
		} else {
			measurehistoryType = null;
		}
		return measurehistoryType;
	}

    /**
	 * Returns the trend percentage between current consumption(obtained for mainDevice and mainPeriod) and previous period(same duration obtained from referencePeriod).
	 *
	 * @param historyService        history service to use
	 * @param serverTimeService     a serverTimeService
	 * @param unit                  unit to use
	 * @param mainDevice            device used to calculate current consumption
	 * @param mainPeriod            Period to use for current consumption
	 * @param referencePeriod       Period to use for reference consumption
	 * @return a trend percentage, or null if the reference consumption is not valid
	 */
	public static Double getCurrentTrend(final HistoryService historyService, final ServerTimeService serverTimeService,
                                         final MeasureHistoryType measureHistoryType, final UnitEnum unit,
                                         final DataObject mainDevice, final List<Integer> tariffIdList, final Period mainPeriod,
                                         final Period referencePeriod) throws NotConnectedException {

        final Calendar currentServerTime = serverTimeService.getCurrentServerTime();

        //get consumption data from main period
        final Calendar mainPeriodFromDay = fixStartPeriod(mainPeriod.getFromDay());
        final Calendar referencePeriodFromDay = fixStartPeriod(referencePeriod.getFromDay());
        final Calendar mainPeriodToDay = fixEndPeriod(mainPeriod, currentServerTime, serverTimeService);
        // Example: the main period runs Monday 00:00 to Wednesday (today) 14:30. If dayDiff gives
        // 2, the reference ends two days after its own start at 14:30, so both ranges cover the
        // same span.
        final Calendar referencePeriodToDay = fixReferenceEndPeriod(mainPeriodFromDay, mainPeriodToDay, referencePeriod, serverTimeService);

        final AggregateMeasureEnergy mainPeriodAggregateMeasureEnergy = historyService.getEnergyHistoryForDates(measureHistoryType, unit, Collections.singletonList(mainDevice.objectId), mainPeriodFromDay, mainPeriodToDay, tariffIdList);
        final AggregateMeasureEnergy referencePeriodAggregateMeasureEnergy = historyService.getEnergyHistoryForDates(measureHistoryType, unit, Collections.singletonList(mainDevice.objectId), referencePeriodFromDay, referencePeriodToDay, tariffIdList);

        //compare data from main period with referenceperiod data and convert to percent
        final Double currentTrend;
        // Only the reference value has to be valid. An invalid current value counts as 0, so
        // reference 50 gives (0 - 50) * 100 / 50 = -100 %. Current 75 gives 50 %.
        if (NumericUtils.isValueValid(referencePeriodAggregateMeasureEnergy.consumption)) {
            Double currentConsumption = mainPeriodAggregateMeasureEnergy.consumption;
            if (!NumericUtils.isValueValid(currentConsumption)) {
                currentConsumption = 0d;
            }
            double trendValue = (currentConsumption - referencePeriodAggregateMeasureEnergy.consumption) * 100 / referencePeriodAggregateMeasureEnergy.consumption;
            currentTrend = trendValue;
        } else {
            // Null, not NaN, signals an unusable reference here, unlike EnergySynthesis.getTrend.
            currentTrend = null;
        }
        return currentTrend;
    }

    /**
     * Sets end period time to 23:59:59:999 or keep current date depending on current date or same day
     *
     * @param period  period to fix
     * @param cal     the current server time
     * @param serverTimeService a serverTimeService (to get current date)
     * @return a new calendar for the end of the period
     */
    private static Calendar fixEndPeriod(final Period period, final Calendar cal, final ServerTimeService serverTimeService) {
        final Calendar result;
        // A period ending today or containing now (strict before/after) stops at the current
        // server time. Otherwise the range ends at the last millisecond of its final day.
        if (serverTimeService.isToday(period.getToDay()) || (period.getFromDay().before(cal) && period.getToDay().after(cal))) {
            // Cloned so the caller's calendar is never modified.
            result = (Calendar) cal.clone();
        } else {
            result = (Calendar) period.getToDay().clone();
            result.set(Calendar.HOUR_OF_DAY, 23);
            result.set(Calendar.MINUTE, 59);
            result.set(Calendar.SECOND, 59);
            result.set(Calendar.MILLISECOND, 999);
        }
        return result;
    }

    /**
     * Sets reference end period time to 23:59:59:999, or to the same offset as the main period when the main period contains the current date
     *
     * @param mainFromDay  start of the main period
     * @param mainToDay     end of the main period
     * @param referencePeriod Period to use for reference day
     * @param serverTimeService a serverTimeService (to get current date)
     * @return a new calendar for the end of the reference period
     */
    private static Calendar fixReferenceEndPeriod(final Calendar mainFromDay, final Calendar mainToDay, final Period referencePeriod, final ServerTimeService serverTimeService) {
        final Calendar cal = serverTimeService.getCurrentServerTime();

        final Calendar result;
        // Same test as fixEndPeriod, applied to the already fixed main dates with a fresh server
        // time.
        if (serverTimeService.isToday(mainToDay) || (mainFromDay.before(cal) && mainToDay.after(cal))) {
            //we adapt end day to match with referenceperiod
            result = (Calendar)referencePeriod.getFromDay().clone();
            int dayNumberBetweenMainDay = CalendarUtils.dayDiff(mainFromDay, mainToDay);
            // Calendar.add carries across month and year ends, e.g. January 30 + 3 days gives
            // February 2.
            result.add(Calendar.DAY_OF_MONTH, dayNumberBetweenMainDay);
            result.set(Calendar.HOUR_OF_DAY, mainToDay.get(Calendar.HOUR_OF_DAY));
            result.set(Calendar.MINUTE, mainToDay.get(Calendar.MINUTE));
            result.set(Calendar.SECOND, mainToDay.get(Calendar.SECOND));
            result.set(Calendar.MILLISECOND, mainToDay.get(Calendar.MILLISECOND));

        } else {
            result = (Calendar)referencePeriod.getToDay().clone();
            result.set(Calendar.HOUR_OF_DAY, 23);
            result.set(Calendar.MINUTE, 59);
            result.set(Calendar.SECOND, 59);
            result.set(Calendar.MILLISECOND, 999);
        }

        return result;
    }

    /**
     * Reset hour of a day to 00:00:00:000
     * @param cal day
     * @return a new day with time set to midnight
     */
    private static Calendar fixStartPeriod(final Calendar cal) {
        // Works on a clone so the Period's own calendars keep their time of day.
        final Calendar calClone = (Calendar)cal.clone();
        calClone.set(Calendar.HOUR_OF_DAY, 0);
        calClone.set(Calendar.MINUTE, 0);
        calClone.set(Calendar.SECOND, 0);
        calClone.set(Calendar.MILLISECOND, 0);
        return calClone;
    }

}
