/*
 * Service contract for time programs. It receives the data change events of TimeProgramListener,
 * answers queries for week models and steps by date or id, lists upcoming programs, and writes
 * week model, step and step action rules over dates. init can throw NotConnectedException, as can
 * the rule setters and the step list query by date. UI listeners register separately and receive
 * only change notices without data. The two house status checks tell callers whether applying a
 * given status could disable time programs, with or without step actions.
 */
package com.welvera.android.domovea.services.timeprogram;

import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.services.timeprogram.model.NextTimeProgram;
import com.welvera.android.domovea.services.timeprogram.model.StepModeEnum;
import com.welvera.android.domovea.services.timeprogram.model.WeekModel;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public interface TimeProgramService extends TimeProgramListener {

    void init() throws NotConnectedException;

    void clear();

    List<WeekModel> getWeekModelList();

    StepDto getStepDtoByDateModeHour(Calendar date, StepModeEnum mode, String hour);

    List<StepDto> getStepDtoListByDate(Calendar date) throws NotConnectedException;

    WeekModel getDefaultWeekModel();

    WeekModel getWeekModelByDate(Calendar date);

    WeekModel getWeekModelById(Integer distantWeekModelId);

    boolean hasTimePrograms();

    Map<NextTimeProgram, List<String>> getNextPrograms();

    void setWeekModelRules(WeekModel model, Calendar from, Calendar to) throws NotConnectedException;

    void setStepRules(final Calendar date, final List<Integer> stepIDs, final boolean computeTodayRules) throws NotConnectedException;

    void setStepActionRules(Calendar from, Integer stepActionId, boolean computeTodayRules) throws NotConnectedException;

    boolean addUiTimeProgramListener(UiTimeProgramListener uiListener);

    boolean removeUiTimeProgramListener(UiTimeProgramListener uiListener);

    /**
     * Could applying the house status disable the time program?
     *
     * @return true if house status could disable timeprogram
     */
    boolean isSomeHouseStatusCouldDisabledTimeProgram(int houseStatusId);

    boolean isSomeHouseStatusCouldDisabledTimeProgramWithStepAction(int houseStatusId);

}
