/*
 * Lets the user pick a week model and a date range, then hands both to a caller-supplied
 * ModifyCalendarAction when Apply is pressed. On view creation, begin and end both start at the
 * selected day cut to midnight. When the manager is ready, the model comes from the argument id or
 * the service default, and only then is Apply wired. The nested DatePickerFragment edits beginDate
 * or endDate of its target fragment in place, keeping begin between the selected day and one year
 * later, and end no earlier than begin. The host must set the runnable that shows the week model
 * chooser.
 */
package com.welvera.android.domovea.ui.common.automation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.ui.common.automation.view.DateHelper;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.ui.smartphone.automation.ChooseWeekModelAction;
import com.welvera.android.domovea.ui.smartphone.automation.ChooseWeekModelFragment;

import java.util.Calendar;

public class AutomationCalendarModificationFragment extends BindedDomoveaFragment {

    private static final String TAG = AutomationCalendarModificationFragment.class.getSimpleName();

    private WeekModel weekModel;
    private Calendar todayDate;
    private Calendar endDate;
    private Calendar beginDate;

    private View weekTemplateButton;
    private GradientDrawable currentWeekTemplateColor;
    private TextView currentWeekTemplateName;

    private TextView fromDateTextView;
    private TextView toDateTextView;
    private Button applyButton;

    private ModifyCalendarAction modifyCalendarAction;
    private Runnable showChooseWeekModelRunnable;
    private boolean disableActionBar = true;

    private TimeProgramService timeProgramService;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment AutomationCalendarModificationFragment.
     */
    public static AutomationCalendarModificationFragment newInstance(Integer weekModelId, Long selectTimeInMillis) {
        // Both arguments are unboxed into the Bundle, so passing null for either throws a
        // NullPointerException.
        AutomationCalendarModificationFragment fragment = new AutomationCalendarModificationFragment();
        Bundle args = new Bundle();
        args.putInt("WeekModelId", weekModelId);
        args.putLong("selectTimeInMillis", selectTimeInMillis);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores state under the same keys newInstance uses. Each value is skipped while still
        // null, that is, before onViewCreated or onManagerReady has filled it.
        if (weekModel != null) {
            outState.putInt("WeekModelId", weekModel.id);
        }
        if (todayDate != null) {
            outState.putLong("selectTimeInMillis", todayDate.getTimeInMillis());
        }
    }

    public void setShowChooseWeekModelRunnable(Runnable showChooseWeekModelRunnable) {
        this.showChooseWeekModelRunnable = showChooseWeekModelRunnable;
    }

    public void setDisableActionBar(boolean disableActionBar) {
        this.disableActionBar = disableActionBar;
    }

    public boolean isDisableActionBar() {
        return disableActionBar;
    }

    public void setModifyCalendarAction(ModifyCalendarAction modifyCalendarAction) {
        this.modifyCalendarAction = modifyCalendarAction;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_automation_automationcalendarmodificationfragment, null);
    }

    public void showChooseWeekModelFragmentInActivity() {
        // Relies on chooseWeekModelFragment having been created by the week template click
        // handler, which runs just before showChooseWeekModelRunnable.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(R.id.automation_calendar_modification_fragment, chooseWeekModelFragment).show(chooseWeekModelFragment).commit();
    }

    public void showChooseWeekModelFragmentInAnotherFragment(int resourceId) {
        FragmentTransaction fm = getFragmentManager().beginTransaction();
        // Removing first lets the same chooser instance be placed into a different container
        // without being added twice.
        fm.remove(chooseWeekModelFragment);
        fm.add(resourceId, chooseWeekModelFragment, "ChooseWeekModelFragment");
        fm.commit();
    }

    /**
     * Replaced by a new instance on every week template click. Its callback routes the chosen
     * model to setWeekModel.
     */
    private ChooseWeekModelFragment chooseWeekModelFragment;

    /**
     * Called immediately after {@link #onCreateView} has returned, but before any saved state has been restored in to the view. This gives subclasses a chance to initialize themselves once they know their view hierarchy has been completely created. The fragment's view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        weekTemplateButton = view.findViewById(R.id.week_template_button);
        // The background is cast to GradientDrawable, so the layout must give this view a shape
        // drawable or a ClassCastException follows.
        currentWeekTemplateColor = (GradientDrawable) view.findViewById(R.id.current_weektemplate_color).getBackground();
        currentWeekTemplateName = (TextView) view.findViewById(R.id.current_weektemplate_name);
        fromDateTextView = (TextView) view.findViewById(R.id.from_date);
        toDateTextView = (TextView) view.findViewById(R.id.to_date);
        applyButton = (Button) view.findViewById(R.id.apply_button);


        weekTemplateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseWeekModelFragment = ChooseWeekModelFragment.newInstance();
                chooseWeekModelFragment.setDisableActionBar(disableActionBar);
                chooseWeekModelFragment.setChooseWeekModelAction(new ChooseWeekModelAction() {
                    @Override
                    public void run(WeekModel weekModel) {
                        setWeekModel(weekModel);
                    }
                });

                // The check runs only when the button is clicked, after the chooser has been
                // built, not when the listener is attached.
                if (showChooseWeekModelRunnable == null) {
                    throw new IllegalStateException("AutomationCalendarModificationFragment need a runnable to open ChooseWeekModel view.");
                }

                showChooseWeekModelRunnable.run();
            }
        });


        /* FROM DATE TO DATE OF THE WEEK MODEL APPLICATION */
        Bundle b = getArguments();
        // With no arguments the current instant is used. If arguments exist without the key,
        // getLong yields 0.
        todayDate = Calendar.getInstance();
        if (b != null) {
            todayDate.setTimeInMillis(b.getLong("selectTimeInMillis"));
        }
        // Cutting to midnight makes the equals checks in hasChanges and the before/after checks in
        // the picker compare whole days; for example, 14:35:20.500 becomes 00:00:00.000 of the
        // same day.
        todayDate.set(Calendar.HOUR_OF_DAY, 0);
        todayDate.set(Calendar.MINUTE, 0);
        todayDate.set(Calendar.SECOND, 0);
        todayDate.set(Calendar.MILLISECOND, 0);
        // Separate clones are needed because the picker mutates beginDate and endDate in place,
        // and a shared object would move both at once.
        beginDate = (Calendar) todayDate.clone();
        endDate = (Calendar) todayDate.clone();
        fromDateTextView.setText(DateHelper.getDayFormat(beginDate, ctx));
        fromDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(true);
            }
        });


        toDateTextView = (TextView) getView().findViewById(R.id.to_date);
        toDateTextView.setText(DateHelper.getDayFormat(endDate, ctx));

        toDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(false);
            }
        });
    }


    public void showDatePickerDialog(boolean isBeginDate) {
        DialogFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("isBeginDate", isBeginDate);
        newFragment.setArguments(args);
        // The target fragment is how DatePickerFragment reaches this fragment's calendars, text
        // views and todayDate.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getFragmentManager(), "datePicker");
    }


    private void onBeginDateChanged() {
        // Keeps end no earlier than begin. If begin moves to the 10th while end is the 8th, end
        // becomes a copy of the 10th, not a shared reference.
        if (endDate.before(beginDate)) {
            endDate = (Calendar) beginDate.clone();
            toDateTextView.setText(DateHelper.getDayFormat(endDate, ctx));
        }
    }


    /**
     * Writes the picked day straight into the beginDate or endDate (isBeginDate of its arguments)
     * of its target fragment, which must be set with setTargetFragment, so it changes in place.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {


        private TextView textView;
        private Calendar calendar;
        private boolean isBeginDate;
        private Calendar maxDate;
        private AutomationCalendarModificationFragment owner;


        public DatePickerFragment() {
            super();
        }

        @SuppressLint("NewApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // All owner state is read when the dialog is built, so the owner's view and calendars
            // must already exist.
            owner = (AutomationCalendarModificationFragment) getTargetFragment();
            isBeginDate = getArguments().getBoolean("isBeginDate");
            textView = isBeginDate ? owner.fromDateTextView : owner.toDateTextView;
            calendar = isBeginDate ? owner.beginDate : owner.endDate;

            // Use the edited date as the default date in the picker
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // The upper bound is the selected day plus one calendar year, at midnight, and it
            // applies to both begin and end.
            maxDate = (Calendar) owner.todayDate.clone();
            maxDate.add(Calendar.YEAR, 1);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // setMinDate and setMaxDate exist only from API 11. Below that, the checks in
            // onDateSet are the only limit.
            if (Build.VERSION.SDK_INT >= 11) {
                if (isBeginDate) {
                    // Begin may not precede the selected day; end may not precede the current
                    // begin.
                    datePickerDialog.getDatePicker().setMinDate(owner.todayDate.getTimeInMillis());
                } else {
                    datePickerDialog.getDatePicker().setMinDate(owner.beginDate.getTimeInMillis());
                }
                datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
            }

            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Validation runs on a copy so that a rejected pick leaves the owner's calendar
            // untouched. set(year, month, day) keeps the zeroed time fields, and month is
            // zero-based as DatePicker supplies it.
            Calendar tmpCalendar = (Calendar) calendar.clone();
            tmpCalendar.set(year, month, day);

            if (isBeginDate) {
                if (tmpCalendar.before(owner.todayDate) || tmpCalendar.after(maxDate)) {
                    showErrorDialog();
                    return;
                }
            } else {
                if (tmpCalendar.before(owner.beginDate) || tmpCalendar.after(maxDate)) {
                    showErrorDialog();
                    return;
                }
            }
            // Mutates the owner's own Calendar object, so owner.beginDate or owner.endDate changes
            // without any reassignment.
            calendar.set(year, month, day);
            String dateText = DateHelper.getDayFormat(calendar, owner.ctx);
            textView.setText(dateText);
            // Only a begin change can leave end behind it; an end pick was already checked against
            // begin.
            if (isBeginDate) {
                owner.onBeginDateChanged();
            }
        }


        /**
         * Modal notice for a rejected pick; the picked value has already been discarded.
         */
        private void showErrorDialog() {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
            dlgAlert.setMessage(R.string.datepicker_invalid_period_error);
            dlgAlert.setPositiveButton(R.string.ok_key, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dlgAlert.setCancelable(false);// Back button no more works now
            dlgAlert.create().show();
        }
    }

    @Override
    protected void onManagerReady() {
        timeProgramService = manager.getBusinessService(TimeProgramService.class);


        Bundle b = getArguments();
        if (b != null && b.containsKey("WeekModelId")) {
            int weekModelId = b.getInt("WeekModelId");
            // setWeekModel dereferences the result, so the id must resolve to an existing model.
            WeekModel weekModel = timeProgramService.getWeekModelById(weekModelId);
            setWeekModel(weekModel);
        } else {
            setWeekModel(timeProgramService.getDefaultWeekModel());
        }

        // Wired only here, so Apply does nothing until the manager is ready.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runModifyCalendarAction();
            }
        });

    }


    /**
     * Called both from onManagerReady and from the chooser callback; updates the colour swatch and
     * the localized name together.
     */
    private void setWeekModel(WeekModel weekModel) {
        this.weekModel = weekModel;
        currentWeekTemplateColor.setColor(weekModel.weekColor);
        currentWeekTemplateName.setText(LocalizationUtils.getDefaultWeekModelName(ctx, weekModel.name));
    }


    private void runModifyCalendarAction() {
        // With no action set, Apply only logs a warning.
        if (this.modifyCalendarAction != null) {
            modifyCalendarAction.run(beginDate, endDate, weekModel);
        } else {
            Log.w(TAG, "no modify calendar action defined -> nothing done");
        }
    }


    public void forceApply() {
        runModifyCalendarAction();
    }

    /**
     * Returns true when the model differs from the service default or either date differs from the
     * selected day. Before the manager is ready, it logs and returns false. Example: begin = end =
     * selected day with the default model gives false; moving end one day later gives true.
     */
    public boolean hasChanges() {
        boolean ret = false;

        if (timeProgramService != null) {
            if (!weekModel.equals(timeProgramService.getDefaultWeekModel()) ||
                    !beginDate.equals(todayDate) ||
                    !endDate.equals(todayDate)) {
                ret = true;
            }
        } else {
            Log.w(TAG, "hasChanges called whereas manager is not ready");
        }


        return ret;
    }
}
