/*
 * Shows the single step for one date, mode and hour, and lets the user override its rules.
 * setStepData stores the target, and refresh, run when the manager is ready, fetches the StepDto
 * from TimeProgramService and binds it through a one-item StepsAdapter. Since refresh reads those
 * stored values, they need to be set before onManagerReady. The adapter's derogate action writes
 * rules on a worker thread, and onDataChanged reloads on the main thread while keeping the list's
 * scroll position.
 */
package com.welvera.android.domovea.ui.common.automation;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.services.timeprogram.model.StepModeEnum;
import com.welvera.android.domovea.ui.common.automation.adapter.StepsAdapter;
import com.welvera.android.domovea.ui.common.automation.dataSource.StepLevelMode;
import com.welvera.android.domovea.ui.common.automation.navigation.AutomationStepAction;
import com.welvera.android.domovea.ui.common.automation.view.DateHelper;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;

import java.util.Calendar;
import java.util.Collections;

/**
 * View shown when the user click on scenario for an hour/date
 */
public class AutomationDetailFragment extends BindedDomoveaFragment {

    private static final String TAG = AutomationDetailFragment.class
            .getSimpleName();

    private TextView dateTextView;
    private ListView stepListView;

    private Calendar dateTarget;

    private StepModeEnum stepMode;
    private String hourStr;
    private Button backButton;
    private Runnable backButtonRunnable;

    /**
     * Bound to the looper of the thread that constructs the fragment. Posting through it lets
     * onDataChanged be called from the worker thread in derogateAction.
     */
    private final Handler handler = new Handler();

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @return A new instance of fragment AutomationDetailFragment.
     */
    public static AutomationDetailFragment newInstance() {
        return new AutomationDetailFragment();
    }

    public void setBackButtonAction(Runnable runnable) {
        backButtonRunnable = runnable;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.common_automation_automationdetailfragment, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dateTextView = (TextView) view.findViewById(R.id.stepDate);
        stepListView = (ListView) view.findViewById(R.id.stepListView);
        // dateTarget may have been set before the view existed. This line and setStepData both
        // update the text, so either call order shows the date.
        if (dateTarget != null) {
            dateTextView.setText(DateHelper.getLongDayFormat(dateTarget, ctx));
        }


        backButton = (Button) view.findViewById(R.id.back_button);

        // The back button is optional in the layout; when present, a click requires
        // backButtonRunnable to have been set.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backButtonRunnable.run();
                }
            });
        }


    }

    /**
     * This method is called when a manager instance is accessible.
     */
    @Override
    protected void onManagerReady() {
        refresh();
    }

    /**
     * This method is used to Refresh data displayed.
     */
    public void onDataChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Saves the first visible position and that row's pixel offset before the adapter
                // is replaced. For example, item 3 scrolled 20px up gives index 3 and i = -20,
                // which setSelectionFromTop restores.
                int index = stepListView.getFirstVisiblePosition();
                View v = stepListView.getChildAt(0);
                int i = (v == null) ? 0 : v.getTop();
                refresh();
                stepListView.setSelectionFromTop(index, i);
            }
        });
    }

    private void refresh() {
        TimeProgramService timeProgramService = manager
                .getBusinessService(TimeProgramService.class);
        StepDto stepDto = timeProgramService.getStepDtoByDateModeHour(
                dateTarget, stepMode, hourStr);

        // Sets the adapter with the data
        StepsAdapter adapter = new StepsAdapter(manager, ctx, stepListView,
                null, derogateAction, StepLevelMode.DETAIL, dateTarget);
        // The list always holds exactly one element wrapping the fetched step.
        adapter.setStepModelList(Collections.singletonList(stepDto));
        stepListView.setAdapter(adapter);
    }

    private AutomationStepAction derogateAction = new AutomationStepAction() {
        @Override
        public void run(StepDto step) {
            // The service call runs off the UI thread. A NotConnectedException is logged and
            // the displayed step is reloaded so it shows the rule still in effect.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    TimeProgramService timeProgramService = manager
                            .getBusinessService(TimeProgramService.class);
                    try {
                        // Only the failure path calls onDataChanged; after a successful save, this
                        // code does not reload the display.
                        timeProgramService.setStepRules(dateTarget,
                                step.idList, step.active);
                    } catch (NotConnectedException e) {
                        Log.w(TAG, "NotConnected exception, step rules not saved", e);
                        onDataChanged();
                    }
                }
            }).start();
        }
    };

    /**
     * Stores the lookup keys that refresh passes to getStepDtoByDateModeHour; it does not refresh
     * by itself.
     */
    public void setStepData(String hourStr, StepModeEnum stepMode,
                            Calendar dateTarget) {
        this.hourStr = hourStr;
        this.stepMode = stepMode;
        this.dateTarget = dateTarget;
        if (dateTextView != null) {
            dateTextView.setText(DateHelper.getLongDayFormat(dateTarget, ctx));
        }
    }

}
