/*
 * Shows one month as a grid of 6 × 7 day cells, each coloured by the week model that
 * TimeProgramService returns for its date. The user may pick today or a later day of the shown
 * month. newInstance stores midnight of today and the first of the current month in the arguments,
 * and onCreate reads them back. When the manager is ready, calculateModel builds the grid for the
 * CalendarAdapter. The month arrows and the cells of neighbouring months call changeMonth. Picking
 * a day marks it selected, rebuilds the grid, passes the date to an AutomationFragment tagged
 * "TimelineFragment" and runs switchFragmentRunnable.
 */
package com.welvera.android.domovea.ui.common.automation;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.ui.common.support.activity.DomoveaActionBarActivity;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.view.calendar.CalendarAdapter;
import com.welvera.android.domovea.ui.common.support.view.calendar.CalendarDayModel;
import com.welvera.android.domovea.ui.common.support.view.calendar.CalendarModel;
import com.welvera.android.domovea.ui.common.support.view.calendar.CalendarView;
import com.welvera.android.domovea.ui.smartphone.automation.AutomationCalendarMenuFragment;

import java.util.Calendar;

public class AutomationCalendarFragment extends BindedDomoveaFragment {

    private static final String TAG = AutomationCalendarFragment.class.getSimpleName();

    /**
     * Bound to the looper of the thread that builds the fragment. refreshModel posts through it,
     * so the grid rebuild runs after the current click handler returns.
     */
    private final Handler handler = new Handler();

    /**
     * The last picked day. It is reused as the cell object for its date in later grids, so its
     * isSelected flag survives rebuilds. While it is null, today's cell shows as selected.
     */
    private CalendarDayModel currentSelectedModel;

    private CalendarAdapter adapter;
    private Calendar today = Calendar.getInstance();
    private Calendar currentCalendar = Calendar.getInstance();
    private CalendarView calendar;
    private Runnable switchFragmentRunnable;
    private boolean selectedDateActivated = false;


    /**
     * Given to the CalendarView arrows and also run when a cell from a neighbouring month is
     * clicked.
     */
    private final Runnable changePreviousMonthRunnable = new Runnable() {
        @Override
        public void run() {
            changeMonth(false);
        }
    };
    private final Runnable changeNextMonthRunnable = new Runnable() {
        @Override
        public void run() {
            changeMonth(true);
        }
    };

    public static AutomationCalendarFragment newInstance(boolean selectedDateActivated) {
        AutomationCalendarFragment fragment = new AutomationCalendarFragment();
        Calendar today = Calendar.getInstance();
        // The time fields are zeroed so today is midnight, the same time of day as the cells built
        // in calculateModel, which lets tmp.equals(today) match.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar currentCalendar = Calendar.getInstance();
        // Pinning the day to 1 keeps changeMonth from clamping. For example, 31 January plus one
        // month gives 28 February, and every later step would then stay on the 28th.
        currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);
        Bundle arguments = new Bundle();
        arguments.putLong("Today", today.getTimeInMillis());
        arguments.putLong("CurrentCalendar", currentCalendar.getTimeInMillis());
        arguments.putBoolean("SelectedDateActivated", selectedDateActivated);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Thrown when the fragment was created without newInstance.
            throw new IllegalStateException("AutomationCalendarFragment no arguments found");
        }
        today = Calendar.getInstance();
        today.setTimeInMillis(arguments.getLong("Today"));
        selectedDateActivated = arguments.getBoolean("SelectedDateActivated");
        currentCalendar = Calendar.getInstance();
        // After recreation, the month the user browsed to wins over the month captured at
        // creation. today always comes from the arguments.
        currentCalendar.setTimeInMillis(savedInstanceState == null ? arguments.getLong("CurrentCalendar") : savedInstanceState.getLong("CurrentCalendar"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_automation_automationcalendarfragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        calendar = ((CalendarView) getView().findViewById(R.id.calendar));
        calendar.setPreviousMonthRunnable(changePreviousMonthRunnable);
        calendar.setNextMonthRunnable(changeNextMonthRunnable);

        // The adapter stays null until this runs, and reinitModel, refreshModel and changeMonth
        // all dereference it.
        adapter = new CalendarAdapter(ctx, selectedDateActivated);

        calendar.setAdapter(adapter);

        ImageButton commandButton = (ImageButton) getView().findViewById(R.id.commands_button);
        // The layout may lack this button, so the click handler is attached only when it is found.
        if(commandButton != null){
            commandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutomationCalendarMenuFragment newFragment = AutomationCalendarMenuFragment.newInstance();
                    // The menu is added on top in R.id.frameLayout. The host activity must be a
                    // DomoveaActionBarActivity, or the cast below throws ClassCastException.
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, newFragment).show(newFragment).commit();
                    ((DomoveaActionBarActivity)getActivity()).disableActionBar();
                }
            });
        }

        // The week list child is added only when its container exists and holds no fragment yet,
        // so a restored child fragment does not get a second copy.
        if (getView().findViewById(R.id.automation_week_list) != null
                && getChildFragmentManager().findFragmentById(R.id.automation_week_list) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.automation_week_list, AutomationWeekListFragment.newInstance()).commit();
        }
    }

    @Override
    protected void onManagerReady() {
        // The first build after binding uses no animation.
        reinitModel();
    }

    @Override
    protected void onRestartAndManagerReady() {
        reinitModel();
    }

    /**
     * Builds the grid for the shown month, with no animation.
     */
    private void reinitModel() {
        adapter.setModel(calculateModel(currentCalendar, CalendarModel.AnimType.NONE));
    }

    public void refreshModel() {
        // Posting defers the rebuild. A cell click can therefore set currentSelectedModel first,
        // and the new grid picks it up.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setModel(calculateModel(currentCalendar, CalendarModel.AnimType.NONE));
            }
        });
    }

    public void setSwitchFragmentRunnable(Runnable switchFragment){
        this.switchFragmentRunnable = switchFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the shown month is saved, which is the value onCreate prefers when
        // savedInstanceState is present.
        outState.putLong("CurrentCalendar", currentCalendar.getTimeInMillis());
    }

    /**
     * Builds 42 cells starting from the Monday on or before the 1st of gregorianCalendar's month.
     * That always covers the month: a 31-day month starting on Sunday needs 6 leading days plus
     * 31, which is 37 cells in 6 rows.
     */
    private CalendarModel calculateModel(final Calendar gregorianCalendar, CalendarModel.AnimType animType) {
        TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);

        CalendarDayModel[][] cellModel = new CalendarDayModel[6][7];

        // Working on a clone keeps the grid walk from moving currentCalendar.
        Calendar tmp = (Calendar) gregorianCalendar.clone();
        tmp.set(Calendar.DAY_OF_MONTH, 1);

        // Steps back at most six days. For example, a month starting on Thursday makes the grid
        // begin three days earlier, on Monday.
        while (tmp.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            tmp.add(Calendar.DAY_OF_MONTH, -1);
        }

        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 7; c++) {
                // This is fetched for every cell. Every cell that is not in the past reads
                // weekColor from it, so the service must return a model for those dates.
                WeekModel weekModel = timeProgramService.getWeekModelByDate(tmp);
                final CalendarDayModel dayModel;
                // Matching on the Date reuses the picked cell object, so the isSelected flag set
                // in onClick carries into the new grid.
                if (currentSelectedModel != null
                        && currentSelectedModel.date.equals(tmp.getTime())) {
                    dayModel = currentSelectedModel;
                }
                else {
                    dayModel = new CalendarDayModel();
                    dayModel.date = tmp.getTime();
                }
                // Past days, including leading days from the previous month, get a disabled
                // background and no listener, so they cannot be picked or used to change month.
                if (tmp.before(today)) {
                    dayModel.backgroundResourceId = R.drawable.calendar_background_disable;
                } else if (tmp.equals(today)) {
                    dayModel.color = weekModel.weekColor;
                    if(currentSelectedModel == null)
                        dayModel.isSelected = true;
                    dayModel.backgroundResourceId = R.drawable.calendar_background_today;
                    // A final copy is needed so the anonymous listener can capture the cell.
                    final CalendarDayModel model = dayModel;
                    dayModel.cellOnClickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Calendar target = Calendar.getInstance();
                            target.setTime(model.date);
                            // Clearing the previous pick keeps a single selected cell, because
                            // that cell object may be reused in the next grid.
                            if(currentSelectedModel != null)
                                currentSelectedModel.isSelected = false;
                            model.isSelected = true;
                            currentSelectedModel = model;
                            refreshModel();
                            Fragment timeLineFragment = getFragmentManager().findFragmentByTag("TimelineFragment");
                            if(timeLineFragment instanceof AutomationFragment)
                                ((AutomationFragment) timeLineFragment).setTargetDate(target);
                            if(switchFragmentRunnable != null)
                                switchFragmentRunnable.run();
                        }
                    };
                } else if (tmp.get(Calendar.YEAR) == gregorianCalendar.get(Calendar.YEAR) && tmp.get(Calendar.MONTH) == gregorianCalendar.get(Calendar.MONTH)) {
                    dayModel.color = weekModel.weekColor;
                    dayModel.backgroundResourceId = R.drawable.calendar_background_enable;
                    final CalendarDayModel model = dayModel;
                    dayModel.cellOnClickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Calendar target = Calendar.getInstance();
                            target.setTime(model.date);
                            if(currentSelectedModel != null)
                                currentSelectedModel.isSelected = false;
                            model.isSelected = true;
                            currentSelectedModel = model;
                            refreshModel();
                            Fragment timeLineFragment = getFragmentManager().findFragmentByTag("TimelineFragment");
                            if(timeLineFragment instanceof AutomationFragment)
                                ((AutomationFragment) timeLineFragment).setTargetDate(target);
                            if(switchFragmentRunnable != null)
                            switchFragmentRunnable.run();
                        }
                    };
                } else {
                    //Ces jours ne sont jamais selected mais possede la couleur semaine
                    dayModel.color = weekModel.weekColor;
                    dayModel.backgroundResourceId = R.drawable.calendar_background_othermonth;
                    // gregorianCalendar holds the 1st of the shown month, so days after it are
                    // trailing next-month days and the rest are leading previous-month days.
                    if (tmp.after(gregorianCalendar)) {
                        dayModel.cellOnClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                changeNextMonthRunnable.run();
                            }
                        };
                    } else {
                        dayModel.cellOnClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                changePreviousMonthRunnable.run();
                            }
                        };
                    }
                }
                cellModel[r][c] = dayModel;
                // Calendar.add rolls over month and year ends, so the walk crosses into the next
                // month on its own.
                tmp.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        CalendarModel model = new CalendarModel();
        model.cellModel = cellModel;
        model.animType = animType;
        // Compares month counts (year × 12 + month). The arrow stays enabled while the shown month
        // is at most 11 months after today's month, so browsing stops at 12 months ahead.
        model.isNextMonthEnabled = (currentCalendar.get(Calendar.YEAR)*12 + currentCalendar.get(Calendar.MONTH) - (today.get(Calendar.YEAR)*12 + today.get(Calendar.MONTH)) <= 11);
        // Disabled only while the shown month is today's month, so backward browsing stops there.
        model.isPreviousMonthEnabled = currentCalendar.get(Calendar.YEAR) != today.get(Calendar.YEAR) || currentCalendar.get(Calendar.MONTH) != today.get(Calendar.MONTH);

        // The adapter gets a clone, so later changeMonth calls do not move the month it displays.
        model.currentMonth = (Calendar) gregorianCalendar.clone();

        return model;
    }

    private void changeMonth(boolean increase) {
        // Moves the shared currentCalendar in place, which is also the value saved in
        // onSaveInstanceState. The animation direction follows the step.
        currentCalendar.add(Calendar.MONTH, increase ? 1 : -1);
        adapter.setModel(calculateModel(currentCalendar, increase? CalendarModel.AnimType.INCREASING : CalendarModel.AnimType.DECREASING));
    }

    public void setEnabled(boolean enabled){
        // calendar is assigned in onViewCreated, so this must not be called before the view
        // exists.
        calendar.setEnabled(enabled);
    }
}
