/*
 * Drives a dashboard tile that cycles through the group's cameras and then a multi-energy panel
 * (electricity, water, gas) shown in the same frame. A handler posts the camera rotation at the
 * settings delay and an energy refresh every ten minutes. updateCameraView advances
 * displayedIndex, and the slot just after the last camera is the energy panel. While that panel is
 * shown, updateSynthesisView builds a period from server time and starts a retryable background
 * load: it paints the cached synthesis from HistoryService first and the fresh data afterwards.
 * Clicking an energy button records its type before running the detail runnable, and pauseCamera
 * stops both the load and the refresh.
 */
package com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.multienergy;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.services.energy.EnergyService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.cameras.view.CameraViewInitAsyncTask;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardCameraEnergyModel;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.camera.CameraDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.TrendViewUtil;
import com.welvera.android.domovea.ui.common.measure.AggregationPeriod;
import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.common.measure.Period;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergyLoadingCancelledException;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergyLoadingCanceller;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergySynthesis;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.GatheringEnergySynthesis;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.GatheringEnergyTypeEnum;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.ui.common.multienergy.utils.ZoomModeUtils;
import com.welvera.android.domovea.ui.common.support.tools.CompatibilityHelper;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.utils.UnitEnum;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class CameraEnergyDashboardComponentViewBuilder extends
        CameraDashboardComponentViewBuilder {

    private static final String TAG = CameraEnergyDashboardComponentViewBuilder.class.getSimpleName();
    /**
     * Stays null until updateSynthesisView first runs on the energy slot, so it marks the first
     * display; on that call the panel is filled from the model's synthesis before any load
     * returns.
     */
    private MeasureZoomMode previousComputedZoomMode = null;

    /**
     * 10 * 60 * 1000 = 600,000 ms between energy reloads; this is separate from the camera switch
     * delay.
     */
    protected static final int REFRESH_ENERGY_MS = 10 * 60 * 1000; //10 min

    /**
     * Initial synthesis handed in by the dashboard model; it is only read by
     * displayNullEnergyData, while loaded results go straight to the views.
     */
    private final MultiEnergySynthesis energySynthesis;
    private final Group defaultGroup;
    private final Context context;
    private final ServerTimeService serverTimeService;
    private final EnergyService energyService;
    private final HistoryService historyService;
    private IntentHelper intentHelper;
    private AsyncTaskCleaner asyncTaskCleaner;
    private Runnable detailRunnable;

    /**
     * One retryable wrapper for the builder's lifetime; each execute builds a new
     * LoadEnergySynthesisAsyncTask through instanciateTask.
     */
    private RetryableLoadEnergyAsyncTask retryableLoadEnergyAsyncTask;

    private FrameLayout frameLayout;
    private View energyLayout;
    private View cameraLayout;
    private View loaderLayout;
    private TextView sinceDate;
    private TextView elecMoney;
    private TextView elecTrendValue;
    private TextView elecNewValue;
    private TextView gasMoney;
    private TextView gasOldValue;
    private TextView gasNewValue;
    private TextView waterMoney;
    private TextView waterOldValue;
    private TextView waterNewValue;
    private ImageView elecTrend;
    private ImageView gasTrend;
    private ImageView waterTrend;
    private FrameLayout elecFrameLayout;
    private FrameLayout gasFrameLayout;
    private FrameLayout waterFrameLayout;
    private ImageView waterImageView;
    private ImageView gasImageView;
    private ImageView elecImageView;
    /**
     * Null until one of the three energy buttons is clicked; the detail runnable reads it through
     * getSelectedEnergyType.
     */
    private MultiEnergySynthesis.EnergyTypeEnum selectedEnergyType;


    public CameraEnergyDashboardComponentViewBuilder(DashboardCameraEnergyModel viewModel,
                                                     ViewBuilderArgs args) {
        super(viewModel.cameraModel, args);

        this.energySynthesis = viewModel.multiEnergySynthesis;
        this.defaultGroup = viewModel.defaultGroup;
        this.context = args.context;
        this.serverTimeService = args.serverTimeService;
        this.energyService = args.energyService;
        this.historyService = args.historyService;
        this.intentHelper = args.intentHelper;
        this.asyncTaskCleaner = args.asyncTaskCleaner;
        this.retryableLoadEnergyAsyncTask = new RetryableLoadEnergyAsyncTask();
        this.detailRunnable = args.runToDetail;
        // Binding hands the energy loader to the shared cleaner, so it can be cleaned with the
        // screen's other tasks.
        asyncTaskCleaner.bind(retryableLoadEnergyAsyncTask);

    }

    @Override
    protected View prepareComponentView(LayoutInflater inflater, ViewStub stub) {
        stub.setLayoutResource(R.layout.common_dashboard_viewmodel_impl_cameraenergyviewmodel);
        View inflated = stub.inflate();

        frameLayout = (FrameLayout) inflated.findViewById(R.id.frameLayout);
        cameraLayout = inflater.inflate(R.layout.common_dashboard_viewmodel_impl_cameraviewmodel, frameLayout, false);
        frameLayout.addView(cameraLayout);
        energyLayout = inflater.inflate(R.layout.common_dashboard_viewmodel_impl_multienergyviewmodel, frameLayout, false);
        energyLayout.setVisibility(View.GONE);
        frameLayout.addView(energyLayout);
        loaderLayout = inflater.inflate(R.layout.tablet_dashboard_viewbuilder_impl_cameraandenergyviewbuilder_loader, frameLayout, false);
        loaderLayout.setVisibility(View.GONE);
        frameLayout.addView(loaderLayout);


        // The settings delay is in seconds and the handler expects milliseconds, so a value of 15
        // gives 15,000 ms.
        refreshTimeMs = settingsService.getDashboardCameraWidgetSwitchDelayInSeconds() * 1000;

        // Views must be looked up before the branch below, because both initFirstCamera and
        // displayNullEnergyData write to them.
        storeCameraFields(inflated);
        initEnergyFields(inflated);

        if (cameraModel.cameras.size() > 0) {
            initFirstCamera();
        } else {
            displayNullEnergyData();
            updateSynthesisView();
        }

        launchRefreshThread();
        return inflated;
    }

    /**
     * Finds the text, trend and icon views for each energy type and wires each button. Every click
     * stores its type before running the detail runnable, so the detail screen reads the type that
     * was just clicked.
     */
    private void initEnergyFields(View inflated) {
        sinceDate = (TextView) inflated.findViewById(R.id.since_date);
        elecImageView = (ImageView) inflated.findViewById(R.id.elec_image);
        elecMoney = (TextView) inflated.findViewById(R.id.elec_money);
        elecTrend = (ImageView) inflated.findViewById(R.id.elec_trend);
        elecTrendValue = (TextView) inflated.findViewById(R.id.elec_oldvalue);
        elecNewValue = (TextView) inflated.findViewById(R.id.elec_newvalue);
        elecFrameLayout = (FrameLayout) inflated.findViewById(R.id.electric_Button);
        elecFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedEnergyType = MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC;
                detailRunnable.run();
            }
        });
        waterImageView = (ImageView) inflated.findViewById(R.id.water_image);
        waterMoney = (TextView) inflated.findViewById(R.id.water_money);
        waterTrend = (ImageView) inflated.findViewById(R.id.water_trend);
        waterOldValue = (TextView) inflated.findViewById(R.id.water_oldvalue);
        waterNewValue = (TextView) inflated.findViewById(R.id.water_newvalue);
        waterFrameLayout = (FrameLayout) inflated.findViewById(R.id.water_Button);
        waterFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedEnergyType = MultiEnergySynthesis.EnergyTypeEnum.WATER;
                detailRunnable.run();
            }
        });
        gasImageView = (ImageView) inflated.findViewById(R.id.gas_image);
        gasMoney = (TextView) inflated.findViewById(R.id.gas_money);
        gasTrend = (ImageView) inflated.findViewById(R.id.gas_trend);
        gasOldValue = (TextView) inflated.findViewById(R.id.gas_oldvalue);
        gasNewValue = (TextView) inflated.findViewById(R.id.gas_newvalue);
        gasFrameLayout = (FrameLayout) inflated.findViewById(R.id.gas_Button);
        gasFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedEnergyType = MultiEnergySynthesis.EnergyTypeEnum.GAS;
                detailRunnable.run();
            }
        });
    }


    @Override
    protected void updateCameraView() {
        if (cameraView != null) {
            displayedIndex++;

            // Wrapping must happen before the energy check, or the index would stay past the last
            // camera and the energy slot would repeat.
            if (displayedIndex >= (cameraModel.cameras.size() + 1)) {
                displayedIndex = 0;

                hideEnergyData();
            }
            if (displayedIndexIsEnergy()) {
                showEnergyData();
                updateSynthesisView();
            } else {

                // The index is below cameras.size() here, so get cannot go out of range. The cast
                // assumes every entry of cameras is a Camera.
                DataObject cameraObject = cameraModel.cameras.get(displayedIndex);

                CameraViewInitAsyncTask.CameraInitArgs cameraInitArgs = new CameraViewInitAsyncTask.CameraInitArgs((Camera) cameraObject, cameraView, statusService, statusListener);
                cameraViewInitAsyncTask.execute(cameraInitArgs);

                cameraNameText.setText(cameraObject.objectName);
            }
        }
    }

    /**
     * Does nothing unless the energy slot is displayed, so the 10-minute refresh cannot start
     * loads while a camera is on screen.
     */
    private void updateSynthesisView() {
        if (displayedIndexIsEnergy()) {

            // The zoom mode saved for the default group decides how far back the period reaches,
            // and that sets the start date shown and the range loaded.
            MeasureZoomMode zoomModeForGroup = ZoomModeUtils.getMeasureZoomMode(context, defaultGroup.id);

            Calendar timeserviceCalendar = serverTimeService.getCurrentServerTime();
            SimpleDateFormat sdf = new SimpleDateFormat(" dd MMMM");
            // Built from server time rather than device time, so the since date and the loaded
            // range follow the server clock.
            Period period = new Period(timeserviceCalendar, zoomModeForGroup);
            new AggregationPeriod(timeserviceCalendar, zoomModeForGroup);

            sinceDate.setText(String.format("%s %s", resources.getString(R.string.since_key), sdf.format(period.getFromDay().getTime())));

            if (previousComputedZoomMode == null) {
                displayNullEnergyData();
            }

            previousComputedZoomMode = zoomModeForGroup;

            // Stops a pending camera initialisation, since the camera view is hidden while energy
            // is shown.
            if ((cameraViewInitAsyncTask != null) && (cameraViewInitAsyncTask.isRunning())) {
                cameraViewInitAsyncTask.clean();
            }

            // Passes the period to the retryable wrapper, which creates a new load task for this
            // run.
            retryableLoadEnergyAsyncTask.execute(period);
        }
    }

    /**
     * Reposts itself after each run, so energy refreshes every 10 minutes until pauseCamera
     * removes it.
     */
    protected Runnable refreshEnergyRunnable = new Runnable() {
        @Override
        public void run() {
            updateSynthesisView();
            handler.postDelayed(refreshEnergyRunnable, REFRESH_ENERGY_MS);
        }
    };

    @Override
    protected void launchRefreshThread() {
        if (cameraModel.cameras.size() > 0) {
            handler.postDelayed(refreshCameraViewRunnable, refreshTimeMs);
        }
        handler.postDelayed(refreshEnergyRunnable, REFRESH_ENERGY_MS);
    }

    private void showEnergyData() {
        energyLayout.setVisibility(View.VISIBLE);
        cameraLayout.setVisibility(View.GONE);
    }

    private void hideEnergyData() {
        energyLayout.setVisibility(View.GONE);
        cameraLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void pauseCamera() {
        super.pauseCamera();
        retryableLoadEnergyAsyncTask.clean();
        handler.removeCallbacks(refreshEnergyRunnable);
    }

    /**
     * For each energy type, the group must report energy and measured devices of that type. If so,
     * its block shows the model's global synthesis and the button is enabled; otherwise the values
     * are hidden, the button is disabled and the icon is faded. The method also forces the energy
     * panel visible.
     */
    private void displayNullEnergyData() {
        boolean groupHasElectricalEnergy = defaultGroup.hasEnergy() && defaultGroup.hasElectricDevicesWithMeasure();

        if (groupHasElectricalEnergy) {
            // Only runs when the group has electric measures. It assumes the model's synthesis
            // then holds an electric gathering entry, since getGlobal is called on it directly.
            EnergySynthesis elecSynthesis = energySynthesis.getGatheringEnergySynthesisByEnergyType(MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC).getGlobal();
            setEnergySynthesisForLayout(elecSynthesis, elecMoney, elecNewValue, elecTrendValue, elecTrend, elecFrameLayout);
        } else {
            setEnergyLayoutInvisible(elecMoney, elecNewValue, elecTrendValue, elecTrend, elecFrameLayout, elecImageView);
        }

        boolean groupHasWaterEnergy = defaultGroup.hasEnergy() && defaultGroup.hasWaterDevicesWithMeasure();
        if (groupHasWaterEnergy) {
            EnergySynthesis water = energySynthesis.getGatheringEnergySynthesisByEnergyType(MultiEnergySynthesis.EnergyTypeEnum.WATER).getGlobal();
            setEnergySynthesisForLayout(water, waterMoney, waterNewValue, waterOldValue, waterTrend, waterFrameLayout);
        } else {
            setEnergyLayoutInvisible(waterMoney, waterNewValue, waterOldValue, waterTrend, waterFrameLayout, waterImageView);
        }

        boolean groupHasGasEnergy = defaultGroup.hasEnergy() && defaultGroup.hasGasDevicesWithMeasure();

        if (groupHasGasEnergy) {
            EnergySynthesis gas = energySynthesis.getGatheringEnergySynthesisByEnergyType(MultiEnergySynthesis.EnergyTypeEnum.GAS).getGlobal();
            setEnergySynthesisForLayout(gas, gasMoney, gasNewValue, gasOldValue, gasTrend, gasFrameLayout);
        } else {
            setEnergyLayoutInvisible(gasMoney, gasNewValue, gasOldValue, gasTrend, gasFrameLayout, gasImageView);
        }

        // Switches the frame to the energy panel even when no camera rotation led here, as on the
        // no-camera path in prepareComponentView.
        cameraLayout.setVisibility(View.GONE);
        energyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden values keep their space and the three blocks
     * stay aligned.
     */
    private void setEnergyLayoutInvisible(TextView costTextView, TextView consumptionTextView, TextView trendTextView, ImageView trendImageView, FrameLayout frameLayout, ImageView icon) {
        costTextView.setVisibility(View.INVISIBLE);
        consumptionTextView.setVisibility(View.INVISIBLE);
        trendTextView.setVisibility(View.INVISIBLE);
        trendImageView.setVisibility(View.INVISIBLE);
        frameLayout.setEnabled(false);
        CompatibilityHelper.setAlphaOnView(icon, 128.0F);
    }

    /**
     * Reverses setEnergyLayoutInvisible for views and the button, then fills in the values. The
     * icon's alpha is left as it is.
     */
    private static void setEnergySynthesisForLayout(EnergySynthesis energySynthesis, TextView costTextView, TextView consumptionTextView, TextView trendTextView, ImageView trendImageView, FrameLayout frameLayout) {
        costTextView.setVisibility(View.VISIBLE);
        consumptionTextView.setVisibility(View.VISIBLE);
        trendTextView.setVisibility(View.VISIBLE);
        trendImageView.setVisibility(View.VISIBLE);
        frameLayout.setEnabled(true);
        setEnergySynthesis(energySynthesis, costTextView, consumptionTextView, trendTextView, trendImageView);
    }

    /**
     * Cost is formatted as currency with the currency symbol appended. Consumption uses the unit
     * carried by the synthesis, and the trend gives both the text and the arrow image.
     */
    private static void setEnergySynthesis(EnergySynthesis elecSynthesis, TextView costTextView, TextView consumptionTextView, TextView trendTextView, ImageView trendImageView) {
        costTextView.setText(UnitUtils.formatUnit(elecSynthesis.getCost(), UnitEnum.CURRENCY) + UnitUtils.getCurrencySymbol());
        consumptionTextView.setText(UnitUtils.formatUnit(elecSynthesis.getConsumption().getValue(), elecSynthesis.getConsumption().getUnit()));
        trendTextView.setText(TrendViewUtil.getTrendText(elecSynthesis.getTrend()));
        trendImageView.setImageResource(TrendViewUtil.getTrendImage(elecSynthesis.getTrend().getValue(), elecSynthesis.getTrend().getUnit(), false));
    }

    /**
     * True for any index at or past the camera count, including when there are no cameras.
     */
    public boolean displayedIndexIsEnergy() {
        return displayedIndex >= cameraModel.cameras.size();
    }

    public MultiEnergySynthesis.EnergyTypeEnum getSelectedEnergyType() {
        return selectedEnergyType;
    }

    /**
     * Loads the usage synthesis for the given period off the main thread. The energy panel is
     * dimmed to half opacity while it runs and restored to full in doFinallyAfterInBackground.
     */
    protected class LoadEnergySynthesisAsyncTask extends ShowLoadingAsyncTask<Period, Void, MultiEnergySynthesis> {

        /**
         * Lets the energy loading code poll this task's cancelled flag, so a cleaned task stops
         * early by throwing EnergyLoadingCancelledException.
         */
        private EnergyLoadingCanceller canceller = new EnergyLoadingCanceller() {
            @Override
            public boolean isLoadingCancelled() {
                return isCancelled();
            }
        };

        @Override
        protected void doPostExecuteWithError(Throwable exeption) {
            // Cancellation is expected when the tile pauses or a new load replaces this one, so it
            // is only logged and not passed to the base error handling.
            if (exeption instanceof EnergyLoadingCancelledException) {
                Log.d(TAG, "Loading canceled");
            } else {
                super.doPostExecuteWithError(exeption);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            CompatibilityHelper.setAlphaOnView(energyLayout, 0.5f);
        }

        @Override
        protected MultiEnergySynthesis doInBackgroundManaged(Period... params) throws Throwable {
            //Loading Old data
            final MultiEnergySynthesis oldMultiEnergySynthesis = historyService.getLastEnergySynthesis();

            if(oldMultiEnergySynthesis !=null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshViewWithResult(oldMultiEnergySynthesis);
                    }
                });
            }

            //Loading new Data
            Period selectedPeriod = params[0];

            // Starts from an empty USAGES instance, so the result only holds what this load fills
            // in.
            MultiEnergySynthesis multiEnergySynthesis = MultiEnergySynthesis.getEmptyInstance(GatheringEnergyTypeEnum.USAGES);
            multiEnergySynthesis.loadEnergySynthesisData(defaultGroup, selectedPeriod, energyService, itemsService, historyService, serverTimeService, canceller);
            // Saved as the cache that the next load paints first.
            historyService.setLastEnergySynthesis(multiEnergySynthesis);
            return multiEnergySynthesis;
        }


        @Override
        protected void doPostExecuteWithResult(MultiEnergySynthesis multiEnergySynthesis) {
            super.doPostExecuteWithResult(multiEnergySynthesis);
            refreshViewWithResult(multiEnergySynthesis);
        }

        /**
         * Updates only the types that the group measures and that the result map contains; any
         * other type keeps its current text. The map may be null, and that leaves all three blocks
         * as they are.
         */
        private void refreshViewWithResult(MultiEnergySynthesis multiEnergySynthesis) {
            boolean groupHasElectricalEnergy = defaultGroup.hasEnergy() && defaultGroup.hasElectricDevicesWithMeasure();

            HashMap<MultiEnergySynthesis.EnergyTypeEnum, GatheringEnergySynthesis> map = multiEnergySynthesis.getUsageEnergyTypeEnumGatheringEnergySynthesisHashMap();
            if (groupHasElectricalEnergy && map != null && map.get(MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC) != null) {
                EnergySynthesis usageGobalElectric = map.get(MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC).getGlobal();
                setEnergySynthesis(usageGobalElectric, elecMoney, elecNewValue, elecTrendValue, elecTrend);
            }

            boolean groupHasWaterEnergy = defaultGroup.hasEnergy() && defaultGroup.hasWaterDevicesWithMeasure();
            if (groupHasWaterEnergy && map != null && map.get(MultiEnergySynthesis.EnergyTypeEnum.WATER) != null) {
                EnergySynthesis usageGlobalWater = map.get(MultiEnergySynthesis.EnergyTypeEnum.WATER).getGlobal();
                setEnergySynthesis(usageGlobalWater, waterMoney, waterNewValue, waterOldValue, waterTrend);
            }

            boolean groupHasGasEnergy =  defaultGroup.hasEnergy() && defaultGroup.hasGasDevicesWithMeasure();
            if (groupHasGasEnergy && map != null && map.get(MultiEnergySynthesis.EnergyTypeEnum.GAS) != null) {
                EnergySynthesis usageGlobalGas = map.get(MultiEnergySynthesis.EnergyTypeEnum.GAS).getGlobal();
                setEnergySynthesis(usageGlobalGas, gasMoney, gasNewValue, gasOldValue, gasTrend);
            }
        }

        @Override
        protected boolean mayInterruptIfRunning() {
            return true;
        }

        @Override
        protected void doFinallyAfterInBackground() {
            super.doFinallyAfterInBackground();
            CompatibilityHelper.setAlphaOnView(energyLayout, 1f);
        }
    }

    /**
     * Each retry or execute gets a new LoadEnergySynthesisAsyncTask from instanciateTask, so a
     * finished or cancelled load is never run again.
     */
    private class RetryableLoadEnergyAsyncTask extends RetryableAsyncTask<Period, LoadEnergySynthesisAsyncTask> {
        @Override
        protected LoadEnergySynthesisAsyncTask instanciateTask(Period... params) {
            return new LoadEnergySynthesisAsyncTask();
        }
    }
}
