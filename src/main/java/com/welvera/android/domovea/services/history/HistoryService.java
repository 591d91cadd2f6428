/*
 * Declares the history service: lifecycle calls, measure and energy history queries for a device
 * on one day or over a date range, measure configuration, tariffs, subscriptions, and a held
 * multi-energy synthesis. It also receives history change events as a HistoryListener, and it lets
 * status listeners subscribe by Integer identifier as a SubsetListenerManager. Every history,
 * configuration and tariff method declares NotConnectedException, the same exception
 * FavoritesServiceImpl throws when no house is selected.
 */
package com.welvera.android.domovea.services.history;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;

import android.util.SparseArray;

import com.welvera.android.domovea.bo.AggregateMeasureEnergy;
import com.welvera.android.domovea.bo.DailyMeasureEnergyHistory;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.MeasureConfiguration;
import com.welvera.android.domovea.bo.MeasureHistory;
import com.welvera.android.domovea.bo.SubscriptionHistory;
import com.welvera.android.domovea.bo.Tariff;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.SubsetListenerManager;
import com.welvera.android.domovea.services.history.status.AbstractStatusHistory;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public interface HistoryService extends HistoryListener, SubsetListenerManager<Integer,AbstractStatusHistory> {
	
	void init();
	
	void clear();

	void checkInit();

	/**
	 * Single-day query: one MeasureHistory for the day given by the Calendar, with values asked
	 * for in requestedUnit.
	 */
	MeasureHistory getHistory(MeasureHistoryType historyType,
			UnitEnum requestedUnit, Device device, Calendar day)
			throws NotConnectedException;

	DailyMeasureEnergyHistory getEnergyHistory(MeasureHistoryType historyType,
			UnitEnum requestedUnit, Device device, Calendar day)
			throws NotConnectedException;

	/**
	 * A call with no extra ints resolves to the four-argument overload above, because Java tries
	 * non-varargs methods first; this one is only reached with at least one value or an explicit
	 * array.
	 */
	DailyMeasureEnergyHistory getEnergyHistory(MeasureHistoryType historyType,
			UnitEnum requestedUnit, Device device, Calendar day,
			int... propertyEnumValues) throws NotConnectedException;

	/**
	 * Range queries take a start and an end Calendar and return a HashMap of histories keyed by
	 * Integer instead of a single history.
	 */
	HashMap<Integer, MeasureHistory> getHistory(MeasureHistoryType historyType,
			UnitEnum requestedUnit, Device device, Calendar startDate,
			Calendar endDate) throws NotConnectedException;

	HashMap<Integer, DailyMeasureEnergyHistory> getEnergyHistory(
			MeasureHistoryType historyType, UnitEnum requestedUnit,
			Device device, Calendar startDate, Calendar endDate)
			throws NotConnectedException;

	/**
	 * The same overload rule applies here: without extra ints, the call goes to the five-argument
	 * range method above.
	 */
	HashMap<Integer, DailyMeasureEnergyHistory> getEnergyHistory(
			MeasureHistoryType historyType, UnitEnum requestedUnit,
			Device device, Calendar startDate, Calendar endDate,
			int... propertyEnumValues) throws NotConnectedException;

	AggregateMeasureEnergy getPartialEnergyHistory(
			MeasureHistoryType historyType, UnitEnum unitEnum, Device device,
			Calendar day) throws NotConnectedException;

	/**
	 * Unlike the device-based queries, this one takes a list of device URN strings and a list of
	 * property ids, and returns one AggregateMeasureEnergy.
	 */
	AggregateMeasureEnergy getEnergyHistoryForDates(
			MeasureHistoryType historyType, UnitEnum unitEnum,
			List<String> urnList, Calendar startDate, Calendar endDate,
			List<Integer> myPropertyIdList) throws NotConnectedException;

	void setMeasureConfiguration(MeasureHistoryType historyType,
			MeasureConfiguration measureConfiguration)
			throws NotConnectedException;

	MeasureConfiguration getMeasureConfiguration(
			MeasureHistoryType historyType, DataObject item)
			throws NotConnectedException;

	/**
	 * This Tariff is the bo type, while HistoryListener's tariff callbacks receive the ContractsV2
	 * Tariff; the two are distinct classes with the same simple name.
	 */
	Tariff getTariffById(int tariffId) throws NotConnectedException;

	List<Tariff> getTariffList() throws NotConnectedException;

	Tariff getTariff(Device device) throws NotConnectedException;

	List<Tariff> getTariffList(Device device) throws NotConnectedException;

	Tariff getDeviceFirstTariff(Device device) throws NotConnectedException;

	/**
	 * SparseArray.get returns null for an absent int key, so callers must expect null rather than
	 * an exception.
	 */
	SparseArray<List<Tariff>> getTariffIdListByHour(Device device, Calendar date)
			throws NotConnectedException;

	void updateTariffCost(int tariffId, double tariffContent, Calendar calendar) throws NotConnectedException;

	/**
	 * Returns the ContractsV2 Subscription type and, unlike its neighbours, declares no
	 * NotConnectedException.
	 */
	Subscription getSubscriptionForDevice(Device selectedDevice);

	List<SubscriptionHistory> getSubscriptionHistoriesById(
			Device selectedDevice) throws NotConnectedException;

	boolean isInitialized();

	/**
	 * A setter and getter pair for a MultiEnergySynthesis DTO; the interface states nothing about
	 * what the getter returns before the first set.
	 */
	void setLastEnergySynthesis(MultiEnergySynthesis dto);

	MultiEnergySynthesis getLastEnergySynthesis();

}
