/*
 * Callback contract for changes to time program data: week models, time programs, house status
 * programs, program exceptions, steps and program calendars. Each callback receives the whole
 * batch of affected items as one list. Program exceptions have only added and removed callbacks,
 * and calendars only an updated one, so implementers handle no other cases for those two kinds.
 * TimeProgramService extends this interface, so the service itself receives these events.
 */
package com.welvera.android.domovea.services.timeprogram;

import com.welvera.android.domovea.services.timeprogram.model.HouseStatusProgram;
import com.welvera.android.domovea.services.timeprogram.model.ProgramCalendar;
import com.welvera.android.domovea.services.timeprogram.model.ProgramException;
import com.welvera.android.domovea.services.timeprogram.model.Step;
import com.welvera.android.domovea.services.timeprogram.model.TimeProgram;
import com.welvera.android.domovea.services.timeprogram.model.WeekModel;

import java.util.List;

public interface TimeProgramListener {

    void onWeekModelsAdded(final List<WeekModel> weekModels);

    void onWeekModelsRemoved(final List<WeekModel> weekModels);

    void onWeekModelsUpdated(final List<WeekModel> weekModels);

    void onTimeProgramsAdded(final List<TimeProgram> timePrograms);

    void onTimeProgramsRemoved(final List<TimeProgram> timePrograms);

    void onTimeProgramsUpdated(final List<TimeProgram> timePrograms);

    void onHouseStatusProgramsAdded(final List<HouseStatusProgram> housePrograms);

    void onHouseStatusProgramsRemoved(final List<HouseStatusProgram> housePrograms);

    void onHouseStatusProgramsUpdated(final List<HouseStatusProgram> housePrograms);

    void onProgramExceptionsAdded(final List<ProgramException> programExceptions);

    void onProgramExceptionsRemoved(final List<ProgramException> programExceptions);

    void onStepsAdded(final List<Step> steps);

    void onStepsRemoved(final List<Step> steps);

    void onStepsUpdated(final List<Step> steps);

    void onProgramCalendarsUpdated(final List<ProgramCalendar> programCalendars);
}
