/*
 * Builds the energy dashboard cell for a group. The state part always shows a fixed trend icon.
 * The expandable part holds three columns, for electricity, water and gas, and each column's
 * button opens the energy screen for that type. The first time the expandable part is inflated,
 * all three buttons are disabled and a background load starts through a retryable task wrapper.
 * That load fills a multi-energy synthesis for the model's group and period. On success, each
 * column whose type the group measures gets its cost, consumption and trend, and its button is
 * enabled again. The columnHolder field links the inflation step to the result callback.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard.viewbuilder;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.energy.EnergyService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardGroupHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardEnergyModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.TrendView;
import com.welvera.android.domovea.ui.common.measure.Period;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergyLoadingCancelledException;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergyLoadingCanceller;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergySynthesis;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.GatheringEnergyTypeEnum;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.ui.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.utils.UnitEnum;

public class EnergySynthesisCellViewBuilder extends DashboardCellViewBuilder<DashboardEnergyModel> {

    private static final String TAG = EnergySynthesisCellViewBuilder.class.getSimpleName();
    /**
     * Set only when the expandable part is first inflated, and read by the load result callback,
     * so it stays null until that inflation happens.
     */
    private EnergyColumnHolder columnHolder;
    private EnergySynthesisHelper helper;
    /**
     * Created together with the builder so the constructor can register it with asyncTaskCleaner
     * before any load runs; each run builds a fresh LoadEnergySynthesisAsyncTask through
     * instanciateTask.
     */
    private RetryableLoadEnergyAsyncTask loadEnergyAsyncTask = new RetryableLoadEnergyAsyncTask();

    private final EnergyService energyService;
    private final HistoryService historyService;
    private ServerTimeService serverTimeService;
    private final Group group;
    private final Period period;

    /**
     * The model supplies the group and period that the load uses; the service manager supplies the
     * energy, history and server time services.
     */
    public EnergySynthesisCellViewBuilder(DashboardEnergyModel dataObject, ViewBuilderArgs args, Manager serviceManager) {
        super(dataObject, args);
        helper = new EnergySynthesisHelper(args.context);
        // When asyncTaskCleaner is set, the load task is bound to it; without a cleaner the task
        // is not bound to anything.
        if (asyncTaskCleaner != null) {
            asyncTaskCleaner.bind(loadEnergyAsyncTask);
        }
        this.energyService = serviceManager.getBusinessService(EnergyService.class);
        this.historyService = serviceManager.getBusinessService(HistoryService.class);
        this.serverTimeService = serviceManager.getBusinessService(ServerTimeService.class);

        // Group and period are read from the model once; the column buttons and the background
        // load both use these fields.
        group = dataObject.group;
        period = dataObject.period;
    }


    @Override
    protected boolean hasExpandablePart() {
        return true;
    }

    @Override
    protected int getImageRessource() {
        return R.drawable.o_dashboardenergy;
    }

    @Override
    protected View prepareStatePartForCellView(View statePart) {
        DashboardGroupHelper.ImageStatusPartViewHolder holder;

        // A ViewStub means the part has not been inflated yet, so the image layout is inflated and
        // its ImageView is stored in a tag holder; a reused view already carries that holder in
        // its tag.
        if (statePart instanceof ViewStub) {
            ((ViewStub) statePart).setLayoutResource(R.layout.smartphone_dashboard_viewbuilder_statepart_image);
            statePart = ((ViewStub) statePart).inflate();
            holder = new DashboardGroupHelper.ImageStatusPartViewHolder();
            holder.imageStatus = (ImageView) statePart.findViewById(R.id.status);
            statePart.setTag(holder);
        } else {
            holder = (DashboardGroupHelper.ImageStatusPartViewHolder) statePart.getTag();
        }

        // The same trend icon is set on every call, whatever data has loaded.
        holder.imageStatus.setImageResource(R.drawable.s_energytrend);

        return statePart;
    }

    @Override
    protected View prepareExpandablePartForCellView(View expandablePart) {
        // Only the first call, which receives the stub, binds the columns and starts loading;
        // later calls get the inflated view and return it unchanged, so the load runs once per
        // builder.
        if (expandablePart instanceof ViewStub) {
            ((ViewStub) expandablePart).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_energy_expandablepart_viewmodel);
            expandablePart = ((ViewStub) expandablePart).inflate();

            columnHolder = new EnergyColumnHolder();


            // Each column takes the ids of its button, price, power and trend views; suffixes 1, 2
            // and 3 map to electric, water and gas in that order.
            columnHolder.electricColumn.initColumnView(expandablePart, R.id.button_1, R.id.price_1, R.id.power_1, R.id.trend_1);
            columnHolder.waterColumn.initColumnView(expandablePart, R.id.button_2, R.id.price_2, R.id.power_2, R.id.trend_2);
            columnHolder.gasColumn.initColumnView(expandablePart, R.id.button_3, R.id.price_3, R.id.power_3, R.id.trend_3);

            // Each button opens the energy screen for its own type and this builder's group.
            columnHolder.electricColumn.setupButton(R.drawable.b_electricity_small, new Runnable() {
                @Override
                public void run() {
                    helper.gotToEnergyActivityWithEnergyType(MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC, group);
                }
            });

            columnHolder.waterColumn.setupButton(R.drawable.b_water_small, new Runnable() {
                @Override
                public void run() {
                    helper.gotToEnergyActivityWithEnergyType(MultiEnergySynthesis.EnergyTypeEnum.WATER, group);
                }
            });

            columnHolder.gasColumn.setupButton(R.drawable.b_gas_small, new Runnable() {
                @Override
                public void run() {
                    helper.gotToEnergyActivityWithEnergyType(MultiEnergySynthesis.EnergyTypeEnum.GAS, group);
                }
            });

            // Buttons stay disabled until setDisplay fills their column; a type the group does not
            // measure keeps its button disabled.
            columnHolder.electricColumn.energyButton.setEnabled(false);
            columnHolder.waterColumn.energyButton.setEnabled(false);
            columnHolder.gasColumn.energyButton.setEnabled(false);

            // Runs last, so every column is bound before the result callback writes into
            // columnHolder.
            loadEnergyAsyncTask.execute();
        }
        return expandablePart;
    }

    @Override
    public int getViewModelType() {
        return 35;
    }

    /**
     * Only logs the call and returns null, so this cell builds no detail view.
     */
    @Override
    public View prepareDetailView(LayoutInflater layoutInflater, ViewStub detailView, Runnable backHomeAction) {
        Log.e("","prepareDetailView called");
        return null;
    }

    /**
     * Loads the synthesis off the UI thread while a loading dialog is shown, then passes each
     * measured type's global usage to its column.
     */
    protected class LoadEnergySynthesisAsyncTask extends ShowLoadingAsyncTask<Void, Void, MultiEnergySynthesis> {

        /**
         * Passed to the synthesis loader so it can check whether this task has been cancelled and
         * stop early.
         */
        private EnergyLoadingCanceller canceller = new EnergyLoadingCanceller() {
            @Override
            public boolean isLoadingCancelled() {
                return isCancelled();
            }
        };

        @Override
        protected void doPostExecuteWithError(Throwable t) {
            // A cancelled load ends with EnergyLoadingCancelledException and is only logged at
            // debug level; any other error goes to the parent's error handling.
            if (t instanceof EnergyLoadingCancelledException) {
                Log.d(TAG, "Loading canceled");
            } else {
                super.doPostExecuteWithError(t);
            }
        }

        @Override
        protected boolean mayInterruptIfRunning() {
            // Reports that a running load may be interrupted when the task is cancelled.
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handleLoadingDialog(context, true, false);
        }

        @Override
        protected MultiEnergySynthesis doInBackgroundManaged(Void... voids) throws Throwable {
            // Starts from an empty instance gathered by usages and fills it in place; the
            // canceller lets the loader stop once this task is cancelled.
            final MultiEnergySynthesis multiEnergySynthesis = MultiEnergySynthesis.getEmptyInstance(GatheringEnergyTypeEnum.USAGES);

            multiEnergySynthesis.loadEnergySynthesisData(group, period, energyService, itemsService, historyService, serverTimeService, canceller);

            return multiEnergySynthesis;
        }

        @Override
        protected void doPostExecuteWithResult(MultiEnergySynthesis result) {
            // The parent handling runs first. After that, each type is shown only when the group
            // has energy and has measured devices of that type. The map entry for that type is
            // read without a null check, so the loader has to supply an entry for every type the
            // group reports.
            super.doPostExecuteWithResult(result);
            EnergySynthesis usageGobalElectric;
            EnergySynthesis usageGlobalWater;
            EnergySynthesis usageGlobalGas;

            // Example: a group with energy but only water meters fills the water column, and the
            // electric and gas columns keep their buttons disabled.
            boolean hasElectricEnergy = group.hasEnergy() && group.hasElectricDevicesWithMeasure();
            if (hasElectricEnergy) {
                usageGobalElectric = result.getUsageEnergyTypeEnumGatheringEnergySynthesisHashMap().get(MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC).getGlobal();
                columnHolder.electricColumn.setDisplay(usageGobalElectric);
            }

            boolean hasWaterEnergy = group.hasEnergy() && group.hasWaterDevicesWithMeasure();
            if (hasWaterEnergy) {
                usageGlobalWater = result.getUsageEnergyTypeEnumGatheringEnergySynthesisHashMap().get(MultiEnergySynthesis.EnergyTypeEnum.WATER).getGlobal();
                columnHolder.waterColumn.setDisplay(usageGlobalWater);
            }

            boolean hasGasEnergy = group.hasEnergy() && group.hasGasDevicesWithMeasure();
            if (hasGasEnergy) {
                usageGlobalGas = result.getUsageEnergyTypeEnumGatheringEnergySynthesisHashMap().get(MultiEnergySynthesis.EnergyTypeEnum.GAS).getGlobal();
                columnHolder.gasColumn.setDisplay(usageGlobalGas);
            }
        }
    }

    /**
     * Keeps the three columns together so they are bound at inflation and reached by type in the
     * result callback.
     */
    public class EnergyColumnHolder {
        public EnergyColumn electricColumn = new EnergyColumn();
        public EnergyColumn waterColumn = new EnergyColumn();
        public EnergyColumn gasColumn = new EnergyColumn();
    }

    /**
     * Views for one energy type: a button that opens its screen, plus cost, consumption and trend,
     * all filled by setDisplay.
     */
    public class EnergyColumn {

        public GreyedImageButton energyButton;
        public TextView energyPrice;
        public TextView energyPower;
        private TrendView energyTrend;

        /**
         * Looks up the four views under the inflated part; it must run before setupButton or
         * setDisplay, which use these fields.
         */
        public void initColumnView(View _view, int refGreyedButtonView, int refPriceView, int refPowerView, int refTrendView) {
            energyButton = (GreyedImageButton) _view.findViewById(refGreyedButtonView);
            energyPrice = (TextView) _view.findViewById(refPriceView);
            energyPower = (TextView) _view.findViewById(refPowerView);
            energyTrend = (TrendView) _view.findViewById(refTrendView);
        }

        /**
         * Sets the button icon and sends each click to the given action.
         */
        public void setupButton(int refDrawable, final Runnable runnable) {
            energyButton.setImageResource(refDrawable);
            energyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runnable.run();
                }
            });
        }

        public void setDisplay(
                EnergySynthesis usageGobalElectric
        ) {
            // Cost is formatted as currency and followed by the currency symbol; consumption text
            // is set only when a consumption exists, otherwise the earlier text stays.
            energyPrice.setText(UnitUtils.formatValue(usageGobalElectric.getCost(), UnitEnum.CURRENCY) + UnitUtils.getCurrencySymbol());
            if (usageGobalElectric.getConsumption() != null) {
                energyPower.setText(UnitUtils.formatUnit(usageGobalElectric.getConsumption().getValue(), usageGobalElectric.getConsumption().getUnit()));
            }
            // A trend needs both the current and the previous consumption values, the previous one
            // non-zero. Otherwise a null trend is shown.
            if (usageGobalElectric.getConsumption() != null &&
                    usageGobalElectric.getConsumption().getValue() != null &&
                    usageGobalElectric.getPreviousConsumption() != null &&
                    usageGobalElectric.getPreviousConsumption().getValue() != null &&
                    usageGobalElectric.getPreviousConsumption().getValue().doubleValue() != 0d) {
                // Percentage change from the previous period: 120 now against 100 before gives
                // (120 - 100) * 100 / 100 = 20, and 80 against 100 gives -20.
                double trendValue = (usageGobalElectric.getConsumption().getValue() - usageGobalElectric.getPreviousConsumption().getValue()) * 100d / usageGobalElectric.getPreviousConsumption().getValue();
                energyTrend.setTrendValue(trendValue, UnitEnum.PERCENTAGE, false);
            } else {
                energyTrend.setTrendValue(null, UnitEnum.PERCENTAGE, false);
            }

            // Enabling the button and showing the three views marks this column as loaded.
            energyButton.setEnabled(true);
            energyPrice.setVisibility(View.VISIBLE);
            energyPower.setVisibility(View.VISIBLE);
            energyTrend.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Supplies a new LoadEnergySynthesisAsyncTask for each run through instanciateTask, because an
     * Android AsyncTask instance can execute only once.
     */
    private class RetryableLoadEnergyAsyncTask extends RetryableAsyncTask<Void, LoadEnergySynthesisAsyncTask> {

        @Override
        protected LoadEnergySynthesisAsyncTask instanciateTask(Void... params) {
            return new LoadEnergySynthesisAsyncTask();
        }

    }
}
