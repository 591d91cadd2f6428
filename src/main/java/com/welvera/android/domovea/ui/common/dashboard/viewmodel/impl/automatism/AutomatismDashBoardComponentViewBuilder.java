/*
 * Fills the automation card of the dashboard with the next scheduled time programs, showing at
 * most three rows, each with a date, a list of actions and a bullet icon.
 * prepareBodypartForComponentView inflates the body stub, caches the views of each row in an
 * OccurencesHolder, then calls updateNextPrograms. updateNextPrograms dereferences that holder, so
 * it can only run after the stub has been inflated. The four static id arrays are parallel: entry
 * i of each one names a view in row i. Rows with no program to show are hidden, and an empty model
 * shows only the no-element text.
 */
package com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.automatism;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.timeprogram.model.NextTimeProgram;
import com.welvera.android.domovea.ui.common.automation.view.DateHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardAutomatismModel;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.abstr.ImageTitleDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Dashboard component for automatism
 */
public class AutomatismDashBoardComponentViewBuilder extends ImageTitleDashboardComponentViewBuilder {

    /** Maximum number of occurrences */
    private static final int MAX_OCCURENCES = 3;
    /**
     * Shared by every instance and null until the first call to its getter fills it with three
     * view ids.
     */
    private static int[] resourcesAutomatismLayout = null;
    private static int[] resourcesAutomatismDateText = null;
    private static int[] resourcesDash = null;
    private static int[] resourcesRelativeDash = null;

    private boolean reduceInformations = false;
    private DashboardAutomatismModel model;
    /**
     * Stays null until a ViewStub body has been inflated, and is then reused by every later
     * update.
     */
    private OccurencesHolder occurencesHolder;

    /**
     * Constructor
     * 
     * @param model items to show
     * @param args common item view arguments
     */
    public AutomatismDashBoardComponentViewBuilder(DashboardAutomatismModel model, ViewBuilderArgs args) {
        super(model, args);
        this.model = model;
    }

    /**
     * Constructor
     * 
     * @param model items to show
     * @param args common item view arguments
     * @param reduceInformations informations are reduced if equal to true
     */
    public AutomatismDashBoardComponentViewBuilder(DashboardAutomatismModel model, ViewBuilderArgs args, boolean reduceInformations) {
        super(model, args);
        this.model = model;
        this.reduceInformations = reduceInformations;
    }

    @Override
    protected int getCategoryImageId() {
        return R.drawable.buttons_dash_prog;
    }

    @Override
    protected int getCategoryTitleid() {
        return R.string.automation_key;
    }

    @Override
    protected void prepareBodypartForComponentView(View bodyPartstub) {
        // Only a ViewStub is inflated and cached; any other view is ignored and no rows are
        // stored.
        if (bodyPartstub instanceof ViewStub) {
            ViewStub bodyPartViewStub = (ViewStub) bodyPartstub;
            bodyPartViewStub.setLayoutResource(R.layout.common_dashboard_viewmodel_impl_automatismstatepartviewmodel);
            View inflatedBodyPart = bodyPartViewStub.inflate();

            // Store all fields
            occurencesHolder = new OccurencesHolder();
            occurencesHolder.noElementText = (TextView) inflatedBodyPart.findViewById(R.id.no_sequences_text);

            // One holder per row; index i pairs with entry i of each id array, and each array has
            // MAX_OCCURENCES entries.
            occurencesHolder.occurenceListHolder = new AutomatismDash[MAX_OCCURENCES];
            for (int i = 0; i < MAX_OCCURENCES; ++i) {
                AutomatismDash automatismDash = new AutomatismDash();
                automatismDash.automatismLayout = (LinearLayout) inflatedBodyPart.findViewById(getResourcesAutomatismLayout()[i]);
                automatismDash.automatismTitleText = (TextView) inflatedBodyPart.findViewById(getResourcesAutomatismDateText()[i]);
                automatismDash.automatismRelativeLayout = (RelativeLayout) inflatedBodyPart.findViewById(getResourcesRelativeDash()[i]);
                automatismDash.automatismDash = (ImageView) inflatedBodyPart.findViewById(getresourcesDash()[i]);
                occurencesHolder.occurenceListHolder[i] = automatismDash;
            }

            // Display desired informations
            updateNextPrograms(model);
        }
    }

    /**
     * Lazily builds the row layout ids in display order, so row 0 is the top one.
     */
    public static int[] getResourcesAutomatismLayout() {
        if (resourcesAutomatismLayout == null) {
            resourcesAutomatismLayout = new int[MAX_OCCURENCES];
            resourcesAutomatismLayout[0] = R.id.next_automatism_date_layout_1;
            resourcesAutomatismLayout[1] = R.id.next_automatism_date_layout_2;
            resourcesAutomatismLayout[2] = R.id.next_automatism_date_layout_3;
        }
        return resourcesAutomatismLayout;
    }

    public static int[] getResourcesAutomatismDateText() {
        if (resourcesAutomatismDateText == null) {
            resourcesAutomatismDateText = new int[MAX_OCCURENCES];
            resourcesAutomatismDateText[0] = R.id.next_automatism_date_text_1;
            resourcesAutomatismDateText[1] = R.id.next_automatism_date_text_2;
            resourcesAutomatismDateText[2] = R.id.next_automatism_date_text_3;
        }
        return resourcesAutomatismDateText;
    }

    public static int[] getresourcesDash() {
        if (resourcesDash == null) {
            resourcesDash = new int[MAX_OCCURENCES];
            resourcesDash[0] = R.id.dash_1;
            resourcesDash[1] = R.id.dash_2;
            resourcesDash[2] = R.id.dash_3;
        }
        return resourcesDash;
    }

    public static int[] getResourcesRelativeDash() {
        if (resourcesRelativeDash == null) {
            resourcesRelativeDash = new int[MAX_OCCURENCES];
            resourcesRelativeDash[0] = R.id.relative_dash_1;
            resourcesRelativeDash[1] = R.id.relative_dash_2;
            resourcesRelativeDash[2] = R.id.relative_dash_3;
        }
        return resourcesRelativeDash;
    }

    /**
     * Update automatism model
     * 
     * @param model new automatism model to display
     */
    public void updateNextPrograms(DashboardAutomatismModel model) {
        // Replacing the stored model first means a later redraw shows this data.
        this.model = model;
        // An empty map skips all row updates and only toggles the no-element label.
        if (this.model.automatismModel.size() > 0) {
            // Display desired elements
            displayNoElementLabel(false);

            // Retrieve and sort all dates
            Set<NextTimeProgram> allDates = this.model.automatismModel.keySet();
            ArrayList<NextTimeProgram> allSortedDates = new ArrayList<NextTimeProgram>(allDates);
            // Sorts ascending by date so the soonest program lands in row 0, whatever order the
            // key set returns.
            Collections.sort(allSortedDates, new Comparator<NextTimeProgram>() {

                @Override
                public int compare(NextTimeProgram lhs, NextTimeProgram rhs) {
                    return lhs.date.compareTo(rhs.date);
                }
            });

            // Building of the different texts, at most one per available container
            int currentIndex = 0;
            int i;
            // Stops at whichever limit comes first. With five programs, rows 0 to 2 get the three
            // earliest and the hide loop does nothing. With one program, row 0 is filled and rows
            // 1 and 2 are hidden.
            for (i = 0; i < allSortedDates.size() && i < MAX_OCCURENCES; i++) {
                NextTimeProgram currentDate = allSortedDates.get(i);
                // Looked up by the same key object taken from the key set, so every sorted date
                // has an entry, though the list it maps to may be null.
                List<String> currentActions = this.model.automatismModel.get(currentDate);

                // currentIndex always equals i here, so the row number matches the position in the
                // sorted list.
                updateAutomatismTitle(currentIndex, DateHelper.getShortDateAndHour(currentDate.date), currentActions, currentDate.isHouseStatusImpacted);
                currentIndex++;
            }
            // Resumes where filling stopped so that rows left from an earlier, longer model are
            // hidden.
            for (i = currentIndex; i < MAX_OCCURENCES; ++i) {
                hideAutomatismView(i);
            }
        }
        else {
            displayNoElementLabel(true);
        }
    }

    /**
     * Update automatism title.
     * 
     * @param index container index to fill
     * @param date date of automatism
     * @param actions actions of automatism
     * @param isHouseStatusImpacted true if house status is impacted, false otherwise
     */
    private void updateAutomatismTitle(int index, String date, List<String> actions, boolean isHouseStatusImpacted) {
        // These views may have been set to GONE by an earlier hide or by displayNoElementLabel, so
        // each one is made visible again.
        occurencesHolder.occurenceListHolder[index].automatismLayout.setVisibility(View.VISIBLE);
        occurencesHolder.occurenceListHolder[index].automatismDash.setVisibility(View.VISIBLE);
        occurencesHolder.occurenceListHolder[index].automatismRelativeLayout.setVisibility(View.VISIBLE);

        // Picks the house-status icon when the program affects house status, and the plain bullet
        // otherwise.
        if (isHouseStatusImpacted) {
            occurencesHolder.occurenceListHolder[index].automatismDash.setImageResource(R.drawable.o_prog_hs);
        }
        else {
            occurencesHolder.occurenceListHolder[index].automatismDash.setImageResource(R.drawable.buttons_dash_puce);
        }

        String automatismName = date;

        // A null list leaves only the date. A non-null list needs at least one entry, because the
        // last element is read after the loop.
        if (actions != null) {
            int nextIndex;

            // Two spaces separate the date from the actions. With date "D" and actions [a, b, c],
            // the text becomes "D  a, b, c".
            automatismName += "  ";

            // Stops before the last action, so every action but the last is followed by ", ".
            for (nextIndex = 0; nextIndex < actions.size() - 1; nextIndex++) {
                automatismName += actions.get(nextIndex) + ", ";
            }
            // no comma in last action
            automatismName += actions.get(nextIndex);
        }

        occurencesHolder.occurenceListHolder[index].automatismTitleText.setVisibility(View.VISIBLE);
        occurencesHolder.occurenceListHolder[index].automatismTitleText.setText(automatismName);
    }

    /**
     * Hide automatism container specified by its index.
     * 
     * @param index index of container to hide.
     */
    private void hideAutomatismView(int index) {
        // Hides all four views of the row so that it takes no space in the layout.
        occurencesHolder.occurenceListHolder[index].automatismLayout.setVisibility(View.GONE);
        occurencesHolder.occurenceListHolder[index].automatismDash.setVisibility(View.GONE);
        occurencesHolder.occurenceListHolder[index].automatismTitleText.setVisibility(View.GONE);
        occurencesHolder.occurenceListHolder[index].automatismRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Display warning which say no elements should be displayed.
     * 
     * @param display true if this warning should be displayed, false otherwise
     */
    private void displayNoElementLabel(boolean display) {
        // This flag only controls the label. Every row layout is hidden in both cases.
        int visibility = (display) ? View.VISIBLE : View.GONE;
        for (int i = 0; i < MAX_OCCURENCES; ++i) {
            occurencesHolder.occurenceListHolder[i].automatismLayout.setVisibility(View.GONE);
        }
        // Hidden when data exists, so the label and the rows are never shown together after an
        // update.
        occurencesHolder.noElementText.setVisibility(visibility);
    }

    /**
     * Class describing elements of an automatism occurrence.
     */
    protected static class AutomatismDash {

        /** Text showing the automatism date */
        public TextView automatismTitleText;

        /** Data description */
        public LinearLayout automatismLayout;

        /** Dash image */
        public ImageView automatismDash;

        /** Dash image container */
        public RelativeLayout automatismRelativeLayout;

    }

    /**
     * Class describing elements of a dashboard component.
     */
    protected static class OccurencesHolder {

        /** Information describing no occurrences */
        public TextView noElementText;

        /** Occurrences information */
        public AutomatismDash[] occurenceListHolder;
    }
}
