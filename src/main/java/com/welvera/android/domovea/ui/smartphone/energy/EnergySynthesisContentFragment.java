/*
 * Shows a group's energy synthesis for electric, water or gas, either by usage or by gathering,
 * with a header cell, an optional total footer, a list and a period dropdown. Once the manager is
 * ready, it wires the segmented buttons and the switch button, builds the list adapter, restores
 * the group's stored zoom mode and starts a retryable load for the current server-time period.
 * Each load first redraws from the last synthesis held by HistoryService, then loads fresh data,
 * stores it back there and redraws again. The usages and gatherings maps, currentEnergyType and
 * isUsageDisplayed are shared by the button actions, the switch listener and the redraw, and both
 * maps stay null until the first result arrives.
 */
package com.welvera.android.domovea.ui.smartphone.energy;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.energy.EnergyService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.common.measure.Period;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergyLoadingCancelledException;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergyLoadingCanceller;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.GatheringEnergySynthesis;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.GatheringEnergyTypeEnum;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.ui.common.multienergy.view.EnergyPeriodAdapter;
import com.welvera.android.domovea.ui.common.multienergy.view.EnergySynthesisPeriodView;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.ui.common.support.view.CommandImagesButtons;
import com.welvera.android.domovea.ui.common.support.view.DropDownList;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Acts as the period selector's DropDownList listener, so every zoom-mode pick arrives in
 * onSelectionChange and starts a reload.
 */
public class EnergySynthesisContentFragment extends EnergySynthesisFragment
        implements DropDownList.Listener<MeasureZoomMode> {

    private static final String TAG = EnergySynthesisContentFragment.class.getSimpleName();

    // ARGS
    private static final String GROUP_KEY = "group";
    /**
     * Bundle key for the energy type shown first; onCreateView falls back to ELECTRIC when it is
     * absent.
     */
    private static final String ENERGY_TYPE_ARG = "energytypeargument";

    //Controller variables
    private Group group;
    private ServerTimeService serverTimeService;
    /**
     * True shows per-usage data under the usage header; false shows gathering data under the
     * gathering header, plus the total footer when the list has more than one row. It is flipped
     * by toggleDisplayMode and by checkDataAndDisplayMode.
     */
    public boolean isUsageDisplayed = true;
    private MultiEnergySynthesis.EnergyTypeEnum currentEnergyType;
    /**
     * Per-energy-type syntheses from the latest result, set together in refreshViewWithResult. A
     * type with no data may be missing from a map, so each lookup is checked for null before its
     * getData is read.
     */
    private HashMap<MultiEnergySynthesis.EnergyTypeEnum, GatheringEnergySynthesis>
            usages = null, gatherings = null;

    // Loading Tasks
    private RetryableLoadEnergyRegroupSynthesisTask retryableLoadEnergyRegroupSynthesisTask
            = new RetryableLoadEnergyRegroupSynthesisTask();

    //Display variables
    private CommandImagesButtons segmentedControl;
    private ImageButton switchDisplayMode;
    private MultiEnergyAdapter mEnergyAdapter;
    private EnergySynthesisPeriodView periodSelector;
    private FrameLayout usageHeaderCellViewLayout;
    private FrameLayout gatheringHeaderCellViewLayout;
    private FrameLayout footerCellViewLayout;
    private MultiEnergyAdapter.EnergyCellHolder usageHeaderCellHolder;
    private MultiEnergyAdapter.EnergyCellHolder gatheringHeaderCellHolder;
    private ListView energyList;
    private MultiEnergyAdapter.EnergyCellHolder footerCellHolder;

    /**
     * Packs the energy type and group as parcelables; onCreate rejects arguments that lack the
     * group.
     */
    public static EnergySynthesisContentFragment newInstance(
            MultiEnergySynthesis.EnergyTypeEnum _energyType, Group group) {

        EnergySynthesisContentFragment _f = new EnergySynthesisContentFragment();
        Bundle args = new Bundle();
        args.putParcelable(ENERGY_TYPE_ARG, _energyType);
        args.putParcelable(GROUP_KEY, group);
        _f.setArguments(args);
        return _f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The group is required because the button wiring, the zoom-mode preference key and the
        // data load all read it.
        if (args != null && args.containsKey(GROUP_KEY)) {
            group = args.getParcelable(GROUP_KEY);
        } else {
            throw new IllegalStateException("EnergySynthesisRegroupementFragment need a Group");
        }
    }

    @Override
    protected void onManagerReady() {
        // bindListViewAdapter must run before defaultSettings, which configures mEnergyAdapter.
        // serverTimeService is assigned here and is later read by onSelectionChange.
        bindViewActions();
        bindListViewAdapter();

        defaultSettings();

        serverTimeService = manager.getBusinessService(ServerTimeService.class);
        int groupId = group.id;
        // The zoom mode is stored per group id, so each group reopens on the period it last used.
        MeasureZoomMode zoomMode = getMeasureZoomModeFromPref(groupId);
        periodSelector.setSelectedItem(zoomMode);


        Calendar calendar = serverTimeService.getCurrentServerTime();
        Period period = new Period(calendar, zoomMode);
        // The first load asks for the period around the current server time, not the device clock.
        retryableLoadEnergyRegroupSynthesisTask.execute(period);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.smartphone_energy_synthesis_regroupement_fragment,
                container, false);

        segmentedControl = (CommandImagesButtons) result.findViewById(R.id.command_buttons);
        switchDisplayMode = (ImageButton) result.findViewById(R.id.switch_display_mode);
        //HEADER
        gatheringHeaderCellViewLayout = (FrameLayout) result.findViewById(
                R.id.gathering_header_cell_layout);
        usageHeaderCellViewLayout = (FrameLayout) result.findViewById(
                R.id.usage_header_cell_layout);

        // Both header holders are filled by the adapter observer with the same global synthesis;
        // reloadAdapterDatas decides which of the two layouts is visible.
        gatheringHeaderCellHolder = new MultiEnergyAdapter.EnergyCellHolder();
        usageHeaderCellHolder = new MultiEnergyAdapter.EnergyCellHolder();

        EnergyCellsUtil.setCellHolder(gatheringHeaderCellHolder, gatheringHeaderCellViewLayout);
        EnergyCellsUtil.setCellHolder(usageHeaderCellHolder, usageHeaderCellViewLayout);

        //FOOTER
        footerCellViewLayout = (FrameLayout) result.findViewById(R.id.footerPart);
        footerCellHolder = new MultiEnergyAdapter.EnergyCellHolder();
        EnergyCellsUtil.setCellHolder(footerCellHolder, footerCellViewLayout);

        periodSelector = (EnergySynthesisPeriodView) result.findViewById(R.id.period_selector);
        periodSelector.setDropdownAdapter(new EnergyPeriodAdapter(getActivity().getBaseContext(),
                MeasureZoomMode.getListInDisplayOrder(true)));
        periodSelector.setListener(this);
        energyList = (ListView) result.findViewById(R.id.multi_energy_list);
        Bundle args = getArguments();
        // The energy type from the arguments is used when present; otherwise the screen starts on
        // ELECTRIC.
        if (args != null && args.getParcelable(ENERGY_TYPE_ARG) != null) {
            this.currentEnergyType = args.getParcelable(ENERGY_TYPE_ARG);
        } else {
            this.currentEnergyType = MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC;
        }

        return result;
    }

    /**
     * Starts with button index 0 and the adapter in REGROUPEMENT mode on ELECTRIC; the next
     * reloadAdapterDatas sets the adapter mode again from isUsageDisplayed.
     */
    private void defaultSettings() {
        // DEFAULT UI STATE : Electric
        segmentedControl.setDefaultSelectedButtonIndex(0);
        mEnergyAdapter.setDisplayMode(MultiEnergyAdapter.REGROUPEMENT_DISPLAY_MODE);
        mEnergyAdapter.setDefaultDisplayedEnergy(MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC);
    }

    private void bindListViewAdapter() {
        mEnergyAdapter = new MultiEnergyAdapter(getActivity().getBaseContext(), null, energyList);
        //Data listener for the header and footer
        mEnergyAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                usageHeaderCellHolder.setEnergySynthesis(
                        mEnergyAdapter.getGlobalEnergySynthesis());
                gatheringHeaderCellHolder.setEnergySynthesis(
                        mEnergyAdapter.getGlobalEnergySynthesis());

                // The footer appears only in gathering mode with more than one row: with 3 rows
                // and isUsageDisplayed false it shows the total; with 1 row, or in usage mode, it
                // is hidden.
                if (mEnergyAdapter.getCount() > 1 && !isUsageDisplayed) {
                    // TOTAL
                    footerCellViewLayout.setVisibility(View.VISIBLE);
                    footerCellHolder.setEnergySynthesis(mEnergyAdapter.getTotalEnergySynthesis());
                } else {
                    footerCellViewLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });
    }

    /**
     * A segmented action is set only when the group has measured devices of that type. Each action
     * switches currentEnergyType, reloads the list, lets checkDataAndDisplayMode fall back to the
     * other mode, which reloads again, and then reinstalls the switch listener.
     */
    private void bindViewActions() {
        // Segmented Buttons
        if (group.hasElectricDevicesWithMeasure()) {
            segmentedControl.setSegmentedAction1(new Runnable() {
                @Override
                public void run() {
                    currentEnergyType = MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC;
                    reloadAdapterDatas(isUsageDisplayed, currentEnergyType);
                    checkDataAndDisplayMode();
                    updateSwitchPart();
                }
            });
        }
        if (group.hasWaterDevicesWithMeasure()) {
            segmentedControl.setSegmentedAction2(new Runnable() {
                @Override
                public void run() {
                    currentEnergyType = MultiEnergySynthesis.EnergyTypeEnum.WATER;
                    reloadAdapterDatas(isUsageDisplayed, currentEnergyType);
                    checkDataAndDisplayMode();
                    updateSwitchPart();
                }
            });
        }
        if (group.hasGasDevicesWithMeasure()) {
            segmentedControl.setSegmentedAction3(new Runnable() {
                @Override
                public void run() {
                    currentEnergyType = MultiEnergySynthesis.EnergyTypeEnum.GAS;
                    reloadAdapterDatas(isUsageDisplayed, currentEnergyType);
                    checkDataAndDisplayMode();
                    updateSwitchPart();
                }
            });
        }

        // The switch listener reads the fields when it is clicked, so installing it here and again
        // after each button action gives the same behaviour.
        updateSwitchPart();
    }

    private void updateSwitchPart() {
        // switch display mode
        switchDisplayMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a load has filled both maps, tapping the switch does nothing.
                if (usages == null || gatherings == null) {
                    return;
                }
                // The menu receives the current mode (1 for usage, 0 for gathering) and a flag
                // that is true when either the usage or the gathering data for the current type is
                // missing or empty.
                EnergyDisplayModeMenuFragment energyMenuFragment = EnergyDisplayModeMenuFragment
                        .newInstance(
                                (isUsageDisplayed ? 1 : 0),
                                usages.get(currentEnergyType) == null
                                        || usages.get(currentEnergyType).getData() == null
                                        || usages.get(currentEnergyType).getData().isEmpty()
                                        || gatherings.get(currentEnergyType) == null
                                        || gatherings.get(currentEnergyType).getData() == null
                                        || gatherings.get(currentEnergyType).getData().isEmpty());
                FragmentManager fragMan = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragMan.beginTransaction();
                // The menu is added over energy_main_layout. The host activity must implement
                // OnEnergyDisplayModeSelection, or the cast below throws.
                // executePendingTransactions applies the commit at once instead of on a later loop
                // pass.
                transaction.add(R.id.energy_main_layout, energyMenuFragment,
                        "EnergyFisplayModeMenuFragment");
                transaction.show(energyMenuFragment);
                transaction.commit();
                ((OnEnergyDisplayModeSelection) getActivity()).disableActionBar();
                fragMan.executePendingTransactions();
            }
        });
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        retryableLoadEnergyRegroupSynthesisTask.clean();
    }

    /**
     * Falls back to the other mode when the shown one has no data. Example: usage shown and the
     * WATER usage entry has empty data, so the screen switches to gatherings; gathering shown with
     * both entries present and null gathering data, so it switches to usages. A missing usage
     * entry leaves the mode unchanged.
     */
    public void checkDataAndDisplayMode() {
        if (isUsageDisplayed && usages.get(currentEnergyType) != null && (usages.get(currentEnergyType)
                .getData() == null ||
                usages.get(currentEnergyType)
                        .getData()
                        .isEmpty())) {
            switchToGatherings();
        }
        else if (!isUsageDisplayed && usages.get(currentEnergyType) != null
                && gatherings.get(currentEnergyType) != null && (gatherings
                .get(currentEnergyType)
                .getData() == null || gatherings
                .get(currentEnergyType)
                .getData()
                .isEmpty())) {
            switchToUsages();
        }
    }

    @Override
    public void onSelectionChange(MeasureZoomMode item) {
        // A new period built at the current server time is loaded, and the zoom mode is saved for
        // this group so onManagerReady restores it later.
        MeasureZoomMode zoomMode = item;
        Calendar calendar = serverTimeService.getCurrentServerTime();
        Period period = new Period(calendar, zoomMode);
        retryableLoadEnergyRegroupSynthesisTask.execute(period);
        int groupId = group.id;
        storeMeasureZoomModePref(groupId, zoomMode);
    }

    /**
     * Hides both headers and then shows only the one that matches the mode. It takes that mode's
     * data for the given type, which may be null, and pushes the energy type, display mode and
     * data into the adapter before notifying it. It reads the maps, so it needs a loaded result.
     */
    public void reloadAdapterDatas(boolean isUsage, MultiEnergySynthesis
            .EnergyTypeEnum energyTypeEnum) {
        GatheringEnergySynthesis dataForAdapter;
        usageHeaderCellViewLayout.setVisibility(View.GONE);
        gatheringHeaderCellViewLayout.setVisibility(View.GONE);

        if (isUsage) {
            //USAGE
            dataForAdapter = usages.get(energyTypeEnum);
            usageHeaderCellViewLayout.setVisibility(View.VISIBLE);
        } else {
            //GATHERING
            dataForAdapter = gatherings.get(energyTypeEnum);
            gatheringHeaderCellViewLayout.setVisibility(View.VISIBLE);
        }

        // Reload Adapter And Listview
        int showInlineUsages = isUsage ? MultiEnergyAdapter.USAGE_DISPLAY_MODE : MultiEnergyAdapter.REGROUPEMENT_DISPLAY_MODE;
        mEnergyAdapter.switchEnergyDisplayed(energyTypeEnum);
        mEnergyAdapter.setDisplayMode(showInlineUsages);
        mEnergyAdapter.setCurrentGatheringEnergySynthesis(dataForAdapter);

        // This notification triggers the observer from bindListViewAdapter, which refreshes the
        // headers and the footer.
        mEnergyAdapter.notifyDataSetChanged();
    }

    private void switchToUsages() {
        isUsageDisplayed = true;
        reloadAdapterDatas(true, currentEnergyType);
    }

    private void switchToGatherings() {
        isUsageDisplayed = false;
        reloadAdapterDatas(false, currentEnergyType);
    }

    /**
     * Flips the mode and reloads without the empty-data check that checkDataAndDisplayMode
     * applies.
     */
    public void toggleDisplayMode() {
        if(isUsageDisplayed) {
            switchToGatherings();
        }
        else {
            switchToUsages();
        }
    }

    /**
     * Checks ELECTRIC, then WATER, then GAS, and selects the first type that has an entry in
     * either map. Example: no electric entries but a water usage entry selects WATER. If no type
     * has an entry, no button is selected.
     */
    private void selectFirstButtonWithData() {
        if (usages.get(MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC) == null &&
                gatherings.get(MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC) == null) {
            if (usages.get(MultiEnergySynthesis.EnergyTypeEnum.WATER) == null
                    && gatherings.get(MultiEnergySynthesis.EnergyTypeEnum.WATER) == null) {
                if (usages.get(MultiEnergySynthesis.EnergyTypeEnum.GAS) != null
                        || gatherings.get(MultiEnergySynthesis.EnergyTypeEnum.GAS) != null) {
                    segmentedControl.performSelectButton(
                            MultiEnergySynthesis.EnergyTypeEnum.GAS.localEnergyTypeId);
                }
            }
            else {
                segmentedControl.performSelectButton(
                        MultiEnergySynthesis.EnergyTypeEnum.WATER.localEnergyTypeId);
            }
        }
        else {
            segmentedControl.performSelectButton(
                    MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC.localEnergyTypeId);
        }
    }


    private class LoadEnergyRegroupSynthesisTask
            extends ShowLoadingAsyncTask<Period, Void, MultiEnergySynthesis> {
        /**
         * Lets the synthesis loader poll this task's isCancelled flag while it is working.
         */
        private EnergyLoadingCanceller canceller = new EnergyLoadingCanceller() {

            @Override
            public boolean isLoadingCancelled() {
                return isCancelled();
            }
        };

        @Override
        protected void doPostExecuteWithError(Throwable ex) {
            // A cancelled load is only logged; any other error goes to the base handler and shows
            // the generic error dialog.
            if (ex instanceof EnergyLoadingCancelledException) {
                Log.d(TAG, "Loading canceled");
            }
            else {
                super.doPostExecuteWithError(ex);
                showErrorDialog(ctx,R.string.error_key);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handleLoadingDialog(ctx, true, false);
            makeLoadingInvisible();
        }

        @Override
        protected MultiEnergySynthesis doInBackgroundManaged(Period... params) throws Throwable {
            // Get Previous data of HistoryService
            MultiEnergySynthesis oldMultiEnergySynthesis = manager.getBusinessService(HistoryService.class)
                    .getLastEnergySynthesis();

            // The last stored synthesis is redrawn right away, so the screen shows earlier figures
            // while the new load runs. The redraw is posted to the UI thread because this method
            // runs in the background.
            if (oldMultiEnergySynthesis != null) {
                final MultiEnergySynthesis finalOldMultiEnergySynthesis = oldMultiEnergySynthesis;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshViewWithResult(finalOldMultiEnergySynthesis);
                    }
                });
            }

            // Only the first period passed to execute is used.
            Period selectedPeriod = params[0];

            ItemsService itemsService = manager.getBusinessService(ItemsService.class);
            EnergyService energyService = manager.getBusinessService(EnergyService.class);
            HistoryService historyService = manager.getBusinessService(HistoryService.class);
            ServerTimeService serverTimeService =
                    manager.getBusinessService(ServerTimeService.class);

            //Load data.
            MultiEnergySynthesis multiEnergySynthesis = MultiEnergySynthesis
                    .getEmptyInstance(GatheringEnergyTypeEnum.REGOUP);
            try {
                multiEnergySynthesis.loadEnergySynthesisData(group, selectedPeriod, energyService,
                        itemsService, historyService, serverTimeService, this.canceller);
            } catch (NotConnectedException ex) {
                Log.e(TAG,
                        "Not Connected Exception on LoadEnergySynthesisAsyncTask doInBackground");
            }

            //Register data into the InMemory History Service
            historyService.setLastEnergySynthesis(multiEnergySynthesis);

            return multiEnergySynthesis;

        }

        @Override
        protected void doPostExecuteWithResult(MultiEnergySynthesis multiEnergySynthesis) {
            super.doPostExecuteWithResult(multiEnergySynthesis);

            refreshViewWithResult(multiEnergySynthesis);

        }

        /**
         * Used both for the cached preview and for the final result. If the current type has no
         * entry in either map, another type is chosen through selectFirstButtonWithData; otherwise
         * the current type's button is highlighted by its localEnergyTypeId. The mode check may
         * then flip isUsageDisplayed before the list reloads.
         */
        private void refreshViewWithResult(MultiEnergySynthesis multiEnergySynthesis) {
            usages = multiEnergySynthesis.getUsageEnergyTypeEnumGatheringEnergySynthesisHashMap();
            gatherings = multiEnergySynthesis.getRegroupEnergyTypeEnumGatheringEnergySynthesisHashMap();

            if (usages.get(currentEnergyType) == null && gatherings.get(currentEnergyType) == null) {
                selectFirstButtonWithData();
            }
            else {
                segmentedControl.setDefaultSelectedButtonIndex(currentEnergyType.localEnergyTypeId);
            }

            //Check if the energies have data or not and switch display accordingly
            checkDataAndDisplayMode();

            // A cancelled task still replaces the maps, but leaves the adapter and list as they
            // were.
            if (!isCancelled()) {
                reloadAdapterDatas(isUsageDisplayed, currentEnergyType);
            }
        }
    }

    /**
     * Supplies a new LoadEnergyRegroupSynthesisTask each time instanciateTask is called, since an
     * AsyncTask instance can only be executed once.
     */
    private class RetryableLoadEnergyRegroupSynthesisTask extends
            RetryableAsyncTask<Period, LoadEnergyRegroupSynthesisTask> {
        @Override
        protected LoadEnergyRegroupSynthesisTask instanciateTask(Period... p) {
            return new LoadEnergyRegroupSynthesisTask();
        }
    }
}
