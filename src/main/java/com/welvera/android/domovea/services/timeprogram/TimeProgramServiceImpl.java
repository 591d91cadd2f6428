/*
 * Keeps the time program data the connector delivers in id-keyed maps and rebuilds the day views
 * from it. The connector's onXxx callbacks add or remove items under the single lock and then
 * notify the UI listeners after the lock is released. Each read goes the same way: the week model
 * of a day (a WEEK_MODEL exception, else the calendar's default), then that model's enabled
 * programs for the weekday, then their steps, with STEP and STEP_ACTION exceptions deciding what
 * runs. init must run after the current connector and house are set. Writes go to the server and
 * throw NotConnectedException when the connector rejects them.
 */
package com.welvera.android.domovea.services.timeprogram;

import android.content.Context;
import android.util.Log;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.connector.ServerConnector;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.timeprogram.dto.StepActionDto;
import com.welvera.android.domovea.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.services.timeprogram.model.EphemerideInfoData;
import com.welvera.android.domovea.services.timeprogram.model.HouseStatusProgram;
import com.welvera.android.domovea.services.timeprogram.model.NextTimeProgram;
import com.welvera.android.domovea.services.timeprogram.model.ProgramCalendar;
import com.welvera.android.domovea.services.timeprogram.model.ProgramException;
import com.welvera.android.domovea.services.timeprogram.model.ProgramIdsByDay;
import com.welvera.android.domovea.services.timeprogram.model.StateEnum;
import com.welvera.android.domovea.services.timeprogram.model.Step;
import com.welvera.android.domovea.services.timeprogram.model.StepModeEnum;
import com.welvera.android.domovea.services.timeprogram.model.TargetObjectTypeEnum;
import com.welvera.android.domovea.services.timeprogram.model.TargetTypeEnum;
import com.welvera.android.domovea.services.timeprogram.model.TimeProgram;
import com.welvera.android.domovea.services.timeprogram.model.TimeProgramInteractionsWithHouseStatus;
import com.welvera.android.domovea.services.timeprogram.model.TimeProgramItem;
import com.welvera.android.domovea.services.timeprogram.model.WeekModel;
import com.welvera.open.client.utils.TimeSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the time program data the connector pushes (week models, programs, steps, calendar,
 * exceptions, house status programs) in memory and computes from it the steps of a day, the week
 * model of a day and the coming programs. Changes are sent to the server, which pushes back the
 * resulting data. The connector thread and the UI threads share the data under one lock.
 */
public class TimeProgramServiceImpl implements TimeProgramService {

	private static final String TAG = TimeProgramServiceImpl.class.getSimpleName();

	/** Days looked ahead, today included, for the coming programs. */
	private static final int NEXT_PROGRAM_DAYS = 7;
	/** Number of coming moments getNextPrograms returns at most. */
	private static final int NEXT_PROGRAM_COUNT = 3;

	private final Context context;
	/**
	 * Guards every map and houseStatusInteractions. Methods ending in Locked read them without
	 * locking, so callers must already hold this lock.
	 */
	private final Object lock = new Object();

	/**
	 * Each map is keyed by the item's id, so an item pushed again with the same id replaces the
	 * earlier one.
	 */
	private final Map<Integer, WeekModel> weekModels = new HashMap<Integer, WeekModel>();
	private final Map<Integer, TimeProgram> timePrograms = new HashMap<Integer, TimeProgram>();
	private final Map<Integer, HouseStatusProgram> houseStatusPrograms = new HashMap<Integer, HouseStatusProgram>();
	private final Map<Integer, ProgramException> programExceptions = new HashMap<Integer, ProgramException>();
	private final Map<Integer, Step> steps = new HashMap<Integer, Step>();
	private final Map<Integer, ProgramCalendar> programCalendars = new HashMap<Integer, ProgramCalendar>();
	/**
	 * Never changed in place: it is replaced as a whole by clear and by
	 * rebuildHouseStatusInteractionsLocked, so it always matches the house status programs at the
	 * last rebuild.
	 */
	private TimeProgramInteractionsWithHouseStatus houseStatusInteractions = new TimeProgramInteractionsWithHouseStatus();

	/** Ephemeride by day (ProgramException.dayKey) for the current house. */
	private final Map<Integer, EphemerideInfoData> ephemerideCache = new HashMap<Integer, EphemerideInfoData>();

	/**
	 * CopyOnWriteArrayList lets the fire methods iterate without the lock while listeners add or
	 * remove themselves; each loop walks a snapshot of the list.
	 */
	private final List<UiTimeProgramListener> uiListeners = new CopyOnWriteArrayList<UiTimeProgramListener>();

	public TimeProgramServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public void init() throws NotConnectedException {
		// Both are required; the house GUID names the server whose programs are loaded.
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server house = ServicesContext.getInstance().currentHouse;
		if (connector == null || house == null) {
			throw new NotConnectedException();
		}
		// Cleared before loading so that data of a previously selected house never mixes with the
		// new pushes.
		clear();
		// The connector pushes the data back through the TimeProgramListener callbacks.
		if (!connector.loadTimePrograms(house.serverGUID)) {
			Log.w(TAG, "Time programs could not be loaded");
			// A failed load is reported like a lost connection, and the maps stay empty.
			throw new NotConnectedException();
		}
	}

	@Override
	public void clear() {
		// Fires no listener. The ephemeride cache is emptied too because its key is only the day,
		// so entries computed for another house's position would otherwise be reused.
		synchronized (lock) {
			weekModels.clear();
			timePrograms.clear();
			houseStatusPrograms.clear();
			programExceptions.clear();
			steps.clear();
			programCalendars.clear();
			houseStatusInteractions = new TimeProgramInteractionsWithHouseStatus();
			ephemerideCache.clear();
		}
	}

	// Reading

	@Override
	public List<WeekModel> getWeekModelList() {
		synchronized (lock) {
			// Returns a copy so callers can iterate while the connector changes the map; the order
			// is whatever the HashMap gives.
			return new ArrayList<WeekModel>(weekModels.values());
		}
	}

	@Override
	public WeekModel getWeekModelById(Integer distantWeekModelId) {
		// A null id returns null without taking the lock.
		if (distantWeekModelId == null) {
			return null;
		}
		synchronized (lock) {
			return weekModels.get(distantWeekModelId);
		}
	}

	@Override
	public WeekModel getDefaultWeekModel() {
		synchronized (lock) {
			return getDefaultWeekModelLocked();
		}
	}

	@Override
	public WeekModel getWeekModelByDate(Calendar date) {
		synchronized (lock) {
			return getWeekModelByDateLocked(date);
		}
	}

	@Override
	public boolean hasTimePrograms() {
		synchronized (lock) {
			return !timePrograms.isEmpty();
		}
	}

	@Override
	public List<StepDto> getStepDtoListByDate(Calendar date) throws NotConnectedException {
		Server house = ServicesContext.getInstance().currentHouse;
		if (house == null) {
			throw new NotConnectedException();
		}
		// Unlike getStepDtoByDateModeHour, this refuses to work without a house.
		return buildStepDtoList(date, house);
	}

	@Override
	public StepDto getStepDtoByDateModeHour(Calendar date, StepModeEnum mode, String hour) {
		Server house = ServicesContext.getInstance().currentHouse;
		// Here house may be null; getEphemeride then returns null and the list is built without
		// sunrise or sunset instead of throwing.
		for (StepDto stepDto : buildStepDtoList(date, house)) {
			// Matches on the same mode and hour that buildStepDtoList uses to merge steps.
			if (stepDto.mode == mode && stepDto.hourStr.equals(hour)) {
				return stepDto;
			}
		}
		Log.w(TAG, "No step at " + hour + " (" + mode + ") on " + date.getTime());
		// The caller gets null when no merged step matches.
		return null;
	}

	@Override
	public Map<NextTimeProgram, List<String>> getNextPrograms() {
		Server house = ServicesContext.getInstance().currentHouse;
		// Taken once so that every step is compared against the same instant.
		Calendar now = Calendar.getInstance();
		// moment (ms) -> names of the programs running then, and whether a house status can stop one
		TreeMap<Long, List<String>> namesByMoment = new TreeMap<Long, List<String>>();
		Map<Long, Boolean> impactByMoment = new HashMap<Long, Boolean>();

		// The scan starts at today's midnight, and steps earlier today are dropped by the
		// after(now) test.
		Calendar day = startOfDay(now);
		// The size test runs only before each day, so one day can add several moments. For
		// example, 2 moments from day 1 and 4 from day 2 leave 6 entries, which the result loop
		// cuts to 3.
		for (int i = 0; i < NEXT_PROGRAM_DAYS && namesByMoment.size() < NEXT_PROGRAM_COUNT; i++) {
			// Fetched before taking the lock because getEphemeride locks briefly on its own and
			// may compute outside it.
			EphemerideInfoData ephemeride = getEphemeride(day, house);
			synchronized (lock) {
				WeekModel weekModel = getWeekModelByDateLocked(day);
				for (TimeProgram timeProgram : getProgramsOfDayLocked(weekModel, day)) {
					// Program ids are looked up as strings because
					// rebuildHouseStatusInteractionsLocked registers them that way.
					boolean impacted = houseStatusInteractions.isHouseStatusCouldDisableProgram(String.valueOf(timeProgram.id));
					for (Step step : getStepsLocked(timeProgram)) {
						Calendar time = step.getTimeOn(day, ephemeride);
						// Skips a step with no time on that day, one at or before now, one
						// switched off by an exception, and one whose actions are all off or
						// missing.
						if (time == null || !time.after(now) || !isStepActiveLocked(step, day)
								|| !hasActiveActionLocked(step, day)) {
							continue;
						}
						// Programs with steps at the same millisecond share one entry.
						Long moment = time.getTimeInMillis();
						List<String> names = namesByMoment.get(moment);
						if (names == null) {
							names = new ArrayList<String>();
							namesByMoment.put(moment, names);
							// An entry starts as not impacted; one impacted program at that moment
							// makes it true, and it stays true.
							impactByMoment.put(moment, Boolean.FALSE);
						}
						// Names are deduplicated and null names are not added, so a moment can end
						// up with an empty list.
						if (timeProgram.name != null && !names.contains(timeProgram.name)) {
							names.add(timeProgram.name);
						}
						if (impacted) {
							impactByMoment.put(moment, Boolean.TRUE);
						}
					}
				}
			}
			// Moves the date after the lock is released; Calendar handles the month and year
			// rollover.
			day.add(Calendar.DAY_OF_MONTH, 1);
		}

		// LinkedHashMap keeps the TreeMap's ascending order of moments.
		Map<NextTimeProgram, List<String>> result = new LinkedHashMap<NextTimeProgram, List<String>>();
		for (Map.Entry<Long, List<String>> entry : namesByMoment.entrySet()) {
			if (result.size() >= NEXT_PROGRAM_COUNT) {
				break;
			}
			Calendar date = Calendar.getInstance();
			date.setTimeInMillis(entry.getKey());
			// impactByMoment always has the key, since it is filled together with namesByMoment.
			// An empty name list is returned as null.
			result.put(new NextTimeProgram(date, impactByMoment.get(entry.getKey())),
					entry.getValue().isEmpty() ? null : entry.getValue());
		}
		return result;
	}

	@Override
	public boolean isSomeHouseStatusCouldDisabledTimeProgram(int houseStatusId) {
		return isSomeProgramDisabledBy(houseStatusId, false);
	}

	@Override
	public boolean isSomeHouseStatusCouldDisabledTimeProgramWithStepAction(int houseStatusId) {
		return isSomeProgramDisabledBy(houseStatusId, true);
	}

	/**
	 * True when the house status stops a known time program; with withStepAction, only a program
	 * that has at least one step with an action counts.
	 */
	private boolean isSomeProgramDisabledBy(int houseStatusId, boolean withStepAction) {
		synchronized (lock) {
			for (HouseStatusProgram houseStatusProgram : houseStatusPrograms.values()) {
				// Several entries may carry the same houseStatusId; every one is checked.
				if (houseStatusProgram.houseStatusId != houseStatusId || houseStatusProgram.disabledProgramIdList == null) {
					continue;
				}
				for (Integer programId : houseStatusProgram.disabledProgramIdList) {
					// Disabled program ids that have no known program are ignored.
					TimeProgram timeProgram = timePrograms.get(programId);
					if (timeProgram == null) {
						continue;
					}
					if (!withStepAction) {
						return true;
					}
					// Only steps already known count, because getStepsLocked skips unknown ids.
					for (Step step : getStepsLocked(timeProgram)) {
						if (step.stepActionList != null && !step.stepActionList.isEmpty()) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}

	// Changes sent to the server

	@Override
	public void setWeekModelRules(WeekModel model, Calendar from, Calendar to) throws NotConnectedException {
		ServerConnector connector = getConnector();
		// Nothing local changes here; the result comes back through the connector callbacks.
		if (!connector.setWeekModelRules(getHouseGuid(), model.id, from, to)) {
			Log.w(TAG, "Week model " + model.id + " could not be set");
			throw new NotConnectedException();
		}
	}

	/**
	 * computeTodayRules is the state the steps have now: true switches them off for that day,
	 * false switches them on.
	 */
	@Override
	public void setStepRules(Calendar date, List<Integer> stepIDs, boolean computeTodayRules) throws NotConnectedException {
		ServerConnector connector = getConnector();
		// A copy of the caller's list is passed to the connector.
		if (!connector.setStepRules(getHouseGuid(), date, new ArrayList<Integer>(stepIDs), !computeTodayRules)) {
			Log.w(TAG, "Steps " + stepIDs + " could not be set");
			throw new NotConnectedException();
		}
	}

	/**
	 * computeTodayRules is the state the action has now: true switches it off for that day, false
	 * switches it on.
	 */
	@Override
	public void setStepActionRules(Calendar from, Integer stepActionId, boolean computeTodayRules) throws NotConnectedException {
		ServerConnector connector = getConnector();
		if (!connector.setStepActionRules(getHouseGuid(), from, stepActionId, !computeTodayRules)) {
			Log.w(TAG, "Step action " + stepActionId + " could not be set");
			throw new NotConnectedException();
		}
	}

	private ServerConnector getConnector() throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		// Both must be set, so a write fails before reaching the server when no house is selected.
		if (connector == null || ServicesContext.getInstance().currentHouse == null) {
			throw new NotConnectedException();
		}
		return connector;
	}

	private String getHouseGuid() throws NotConnectedException {
		Server house = ServicesContext.getInstance().currentHouse;
		if (house == null) {
			throw new NotConnectedException();
		}
		return house.serverGUID;
	}

	// UI listeners

	@Override
	public boolean addUiTimeProgramListener(UiTimeProgramListener uiListener) {
		// null and already-registered listeners are refused with false, so a listener is never
		// called twice for one event.
		if (uiListener == null || uiListeners.contains(uiListener)) {
			return false;
		}
		return uiListeners.add(uiListener);
	}

	@Override
	public boolean removeUiTimeProgramListener(UiTimeProgramListener uiListener) {
		return uiListeners.remove(uiListener);
	}

	/**
	 * Listeners run on the thread that delivered the connector callback, after the lock has been
	 * released.
	 */
	private void fireWeekModelChanged() {
		for (UiTimeProgramListener listener : uiListeners) {
			listener.onWeekModelChanged();
		}
	}

	private void fireCalendarChanged() {
		for (UiTimeProgramListener listener : uiListeners) {
			listener.onCalendarChanged();
		}
	}

	private void fireTimeProgramChanged() {
		for (UiTimeProgramListener listener : uiListeners) {
			listener.onTimeProgramChanged();
		}
	}

	// Data pushed by the connector

	@Override
	public void onWeekModelsAdded(List<WeekModel> weekModels) {
		// put takes the lock itself. Listeners are notified only after the map is updated, so they
		// read the new data.
		put(this.weekModels, weekModels);
		// The week models decide the colours of the calendar and the steps of each day.
		fireWeekModelChanged();
		fireCalendarChanged();
		fireTimeProgramChanged();
	}

	@Override
	public void onWeekModelsRemoved(List<WeekModel> weekModels) {
		remove(this.weekModels, weekModels);
		fireWeekModelChanged();
		fireCalendarChanged();
		fireTimeProgramChanged();
	}

	@Override
	public void onWeekModelsUpdated(List<WeekModel> weekModels) {
		// Updates reuse add because put replaces items by id.
		onWeekModelsAdded(weekModels);
	}

	@Override
	public void onTimeProgramsAdded(List<TimeProgram> timePrograms) {
		put(this.timePrograms, timePrograms);
		fireTimeProgramChanged();
	}

	@Override
	public void onTimeProgramsRemoved(List<TimeProgram> timePrograms) {
		remove(this.timePrograms, timePrograms);
		fireTimeProgramChanged();
	}

	@Override
	public void onTimeProgramsUpdated(List<TimeProgram> timePrograms) {
		onTimeProgramsAdded(timePrograms);
	}

	@Override
	public void onHouseStatusProgramsAdded(List<HouseStatusProgram> housePrograms) {
		// put re-enters the lock it already holds, and the rebuild happens in the same hold, so no
		// reader sees the programs and the interactions out of step.
		synchronized (lock) {
			put(houseStatusPrograms, housePrograms);
			rebuildHouseStatusInteractionsLocked();
		}
		fireTimeProgramChanged();
	}

	@Override
	public void onHouseStatusProgramsRemoved(List<HouseStatusProgram> housePrograms) {
		synchronized (lock) {
			remove(houseStatusPrograms, housePrograms);
			rebuildHouseStatusInteractionsLocked();
		}
		fireTimeProgramChanged();
	}

	@Override
	public void onHouseStatusProgramsUpdated(List<HouseStatusProgram> housePrograms) {
		onHouseStatusProgramsAdded(housePrograms);
	}

	@Override
	public void onProgramExceptionsAdded(List<ProgramException> programExceptions) {
		put(this.programExceptions, programExceptions);
		// Passes the changed exceptions so that only WEEK_MODEL exceptions trigger a calendar
		// refresh.
		fireProgramExceptionsChanged(programExceptions);
	}

	@Override
	public void onProgramExceptionsRemoved(List<ProgramException> programExceptions) {
		remove(this.programExceptions, programExceptions);
		fireProgramExceptionsChanged(programExceptions);
	}

	private void fireProgramExceptionsChanged(List<ProgramException> programExceptions) {
		boolean calendarChanged = false;
		if (programExceptions != null) {
			for (ProgramException programException : programExceptions) {
				// Any single WEEK_MODEL exception is enough to refresh the calendar.
				if (programException.targetType == TargetTypeEnum.WEEK_MODEL) {
					calendarChanged = true;
				}
			}
		}
		if (calendarChanged) {
			fireCalendarChanged();
		}
		// Step and step-action exceptions change the day's steps, so this listener is notified in
		// every case.
		fireTimeProgramChanged();
	}

	@Override
	public void onStepsAdded(List<Step> steps) {
		put(this.steps, steps);
		fireTimeProgramChanged();
	}

	@Override
	public void onStepsRemoved(List<Step> steps) {
		remove(this.steps, steps);
		fireTimeProgramChanged();
	}

	@Override
	public void onStepsUpdated(List<Step> steps) {
		onStepsAdded(steps);
	}

	@Override
	public void onProgramCalendarsUpdated(List<ProgramCalendar> programCalendars) {
		put(this.programCalendars, programCalendars);
		fireCalendarChanged();
		fireTimeProgramChanged();
	}

	/**
	 * Adds or replaces the items by id.
	 */
	private <T extends TimeProgramItem> void put(Map<Integer, T> map, List<T> items) {
		// A null list changes nothing, and null items inside it are skipped.
		if (items == null) {
			return;
		}
		synchronized (lock) {
			for (T item : items) {
				if (item != null) {
					map.put(item.id, item);
				}
			}
		}
	}

	private <T extends TimeProgramItem> void remove(Map<Integer, T> map, List<T> items) {
		if (items == null) {
			return;
		}
		synchronized (lock) {
			for (T item : items) {
				if (item != null) {
					map.remove(item.id);
				}
			}
		}
	}

	/**
	 * Builds a new object rather than editing the old one, so house statuses that no longer have a
	 * program leave no trace.
	 */
	private void rebuildHouseStatusInteractionsLocked() {
		TimeProgramInteractionsWithHouseStatus interactions = new TimeProgramInteractionsWithHouseStatus();
		for (HouseStatusProgram houseStatusProgram : houseStatusPrograms.values()) {
			if (houseStatusProgram.disabledProgramIdList == null) {
				continue;
			}
			List<String> programIds = new ArrayList<String>();
			for (Integer programId : houseStatusProgram.disabledProgramIdList) {
				// Ids are stored as strings, the form getNextPrograms looks them up in.
				programIds.add(String.valueOf(programId));
			}
			interactions.disableTimeProgramsForHouseStatus(programIds, String.valueOf(houseStatusProgram.houseStatusId));
		}
		houseStatusInteractions = interactions;
	}

	// Computing

	/**
	 * The steps of the day of date, merged by mode and hour and ordered by time. Sun steps are
	 * left out when the house position is unknown.
	 */
	private List<StepDto> buildStepDtoList(Calendar date, Server house) {
		// The day is normalised to midnight so that exceptions, the week model and step times all
		// refer to the same date.
		Calendar day = startOfDay(date);
		Calendar now = Calendar.getInstance();
		EphemerideInfoData ephemeride = getEphemeride(day, house);
		// Steps are merged by key in first-seen order. For mode id 1 at hour 08:30 the key is
		// 1|08:30, so steps at the same hour in different modes stay apart.
		Map<String, StepDto> stepDtoByKey = new LinkedHashMap<String, StepDto>();
		// Holds the time of the step that created each entry; the sort compares these times.
		final Map<StepDto, Calendar> timeByStepDto = new HashMap<StepDto, Calendar>();

		synchronized (lock) {
			WeekModel weekModel = getWeekModelByDateLocked(day);
			for (TimeProgram timeProgram : getProgramsOfDayLocked(weekModel, day)) {
				for (Step step : getStepsLocked(timeProgram)) {
					Calendar time = step.getTimeOn(day, ephemeride);
					if (time == null) {
						continue;
					}
					String hourStr = step.getHourStr();
					// A step without a mode is handled as a TIME step.
					StepModeEnum mode = step.mode != null ? step.mode : StepModeEnum.TIME;
					String key = mode.id + "|" + hourStr;
					StepDto stepDto = stepDtoByKey.get(key);
					if (stepDto == null) {
						stepDto = new StepDto();
						stepDto.mode = mode;
						stepDto.hourStr = hourStr;
						// The displayed time comes from the first step that created the entry;
						// seconds are dropped.
						stepDto.timeSpan = new TimeSpan(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), 0);
						stepDtoByKey.put(key, stepDto);
						timeByStepDto.put(stepDto, time);
					}
					// A step shared by two programs of the day is listed once.
					if (stepDto.idList.contains(step.id)) {
						continue;
					}
					// Merged flags are OR-ed: the entry counts as active if any of its steps is
					// active, and as actionable if any has not run yet.
					boolean stepActive = isStepActiveLocked(step, day);
					boolean notRunYet = time.after(now);
					stepDto.idList.add(step.id);
					stepDto.active |= stepActive;
					stepDto.actionEnable |= notRunYet;
					if (step.stepActionList == null) {
						continue;
					}
					for (Step.StepAction stepAction : step.stepActionList) {
						// A missing or NONE target type gives no data object type, and so does a
						// type getCorrespondingDataObjectType cannot map. Such actions are left
						// out.
						Integer dataObjectType = stepAction.targetObjectType != null
								&& stepAction.targetObjectType != TargetObjectTypeEnum.NONE
								? TargetObjectTypeEnum.getCorrespondingDataObjectType(stepAction.targetObjectType) : null;
						if (dataObjectType == null) {
							Log.w(TAG, "Step action " + stepAction.id + " has no target type");
							continue;
						}
						StepActionDto stepActionDto = new StepActionDto();
						stepActionDto.id = stepAction.id;
						stepActionDto.dataObjectId = stepAction.targetObjectId;
						stepActionDto.dataObjectType = dataObjectType;
						stepActionDto.method = stepAction.method;
						stepActionDto.param = stepAction.param;
						// An action shows as active only when both its step and the action itself
						// are on for the day.
						stepActionDto.active = stepActive && isItemActiveLocked(TargetTypeEnum.STEP_ACTION, stepAction.id, day);
						// Unlike the entry-level flag, an action can be changed only if its step
						// is both still to come and active.
						stepActionDto.actionEnable = notRunYet && stepActive;
						stepDto.stepActionDtoList.add(stepActionDto);
					}
				}
			}
		}

		List<StepDto> result = new ArrayList<StepDto>(stepDtoByKey.values());
		Collections.sort(result, new Comparator<StepDto>() {
			@Override
			public int compare(StepDto lhs, StepDto rhs) {
				// Entries are sorted by the time of their first step; equal times fall back to the
				// mode id.
				int byTime = timeByStepDto.get(lhs).compareTo(timeByStepDto.get(rhs));
				return byTime != 0 ? byTime : lhs.mode.id - rhs.mode.id;
			}
		});
		return result;
	}

	/**
	 * Enabled time programs the week model runs on the day of date, in the week model's order.
	 */
	private List<TimeProgram> getProgramsOfDayLocked(WeekModel weekModel, Calendar date) {
		List<TimeProgram> result = new ArrayList<TimeProgram>();
		// No week model, or one without day lists, yields no programs.
		if (weekModel == null || weekModel.programIdsByDayList == null) {
			return result;
		}
		// Converts the date into the day code that ProgramIdsByDay.day uses.
		int dayOfWeek = ProgramIdsByDay.getDay(date);
		for (ProgramIdsByDay programIdsByDay : weekModel.programIdsByDayList) {
			// A week model may have several entries for the same day; all of them are merged.
			if (programIdsByDay.day != dayOfWeek || programIdsByDay.programIdList == null) {
				continue;
			}
			for (Integer programId : programIdsByDay.programIdList) {
				TimeProgram timeProgram = timePrograms.get(programId);
				// Skips unknown ids and DISABLED programs, and lists each program only once.
				if (timeProgram != null && timeProgram.state != StateEnum.DISABLED && !result.contains(timeProgram)) {
					result.add(timeProgram);
				}
			}
		}
		return result;
	}

	private List<Step> getStepsLocked(TimeProgram timeProgram) {
		List<Step> result = new ArrayList<Step>();
		// Steps keep the program's stepIdList order; ids not delivered yet are skipped.
		if (timeProgram.stepIdList != null) {
			for (Integer stepId : timeProgram.stepIdList) {
				Step step = steps.get(stepId);
				if (step != null) {
					result.add(step);
				}
			}
		}
		return result;
	}

	private WeekModel getDefaultWeekModelLocked() {
		// The house has one calendar; should several come, the lowest id is the house's.
		ProgramCalendar calendar = null;
		for (ProgramCalendar programCalendar : programCalendars.values()) {
			if (calendar == null || programCalendar.id < calendar.id) {
				calendar = programCalendar;
			}
		}
		// Null when no calendar has arrived yet or its default week model is unknown.
		return calendar != null ? weekModels.get(calendar.defaultWeekModelId) : null;
	}

	/**
	 * The week model of the latest WEEK_MODEL exception covering the day, else the default one.
	 */
	private WeekModel getWeekModelByDateLocked(Calendar date) {
		// A null target id matches every WEEK_MODEL exception.
		ProgramException exception = getLatestExceptionLocked(TargetTypeEnum.WEEK_MODEL, null, date);
		if (exception != null) {
			// If the exception names a week model that is not known, the default is used.
			WeekModel weekModel = weekModels.get(exception.targetId);
			if (weekModel != null) {
				return weekModel;
			}
		}
		return getDefaultWeekModelLocked();
	}

	private boolean isStepActiveLocked(Step step, Calendar date) {
		return isItemActiveLocked(TargetTypeEnum.STEP, step.id, date);
	}

	private boolean hasActiveActionLocked(Step step, Calendar date) {
		if (step.stepActionList != null) {
			for (Step.StepAction stepAction : step.stepActionList) {
				if (isItemActiveLocked(TargetTypeEnum.STEP_ACTION, stepAction.id, date)) {
					return true;
				}
			}
		}
		// A step with no actions, or with every action switched off, has no active action.
		return false;
	}

	/**
	 * A step or step action runs unless the latest exception covering the day says otherwise.
	 */
	private boolean isItemActiveLocked(TargetTypeEnum targetType, int targetId, Calendar date) {
		ProgramException exception = getLatestExceptionLocked(targetType, targetId, date);
		// With no exception the item runs. For example, exceptions 5 (inactive) and 9 (active) on
		// the same step and day give exception 9, so the step runs.
		return exception == null || exception.active;
	}

	/**
	 * The exception with the highest id of this target type (and target id, when given) covering
	 * the day of date.
	 */
	private ProgramException getLatestExceptionLocked(TargetTypeEnum targetType, Integer targetId, Calendar date) {
		ProgramException result = null;
		for (ProgramException programException : programExceptions.values()) {
			// Among the exceptions that match and cover the day, the highest id wins, whatever the
			// order of the map.
			if (programException.targetType == targetType
					&& (targetId == null || programException.targetId == targetId)
					&& programException.covers(date)
					&& (result == null || programException.id > result.id)) {
				result = programException;
			}
		}
		return result;
	}

	/**
	 * Sunrise and sunset of the day at the house, computed from its GPS position once per day.
	 */
	private EphemerideInfoData getEphemeride(Calendar day, Server house) {
		// Without a house nothing is computed or cached.
		if (house == null) {
			return null;
		}
		// Keyed by day only, which is why clear empties this cache when the house changes.
		Integer key = ProgramException.dayKey(day);
		synchronized (lock) {
			// containsKey is used so that a cached null (no sunrise or sunset found) is not
			// computed again.
			if (ephemerideCache.containsKey(key)) {
				return ephemerideCache.get(key);
			}
		}
		// Computed outside the lock. Two threads may compute the same day, and the later put
		// overwrites the earlier one.
		EphemerideInfoData ephemeride = EphemerideInfoData.compute(day, house.latitude, house.longitude);
		if (ephemeride == null) {
			Log.w(TAG, "No sunrise or sunset for " + day.getTime() + " at the house position");
		}
		synchronized (lock) {
			ephemerideCache.put(key, ephemeride);
		}
		return ephemeride;
	}

	private static Calendar startOfDay(Calendar date) {
		// Works on a clone so the caller's Calendar is left unchanged.
		Calendar day = (Calendar) date.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}
}
