/*
 * Specializes the electric energy helper for devices that report energy but not power. It supplies
 * the cell layout, the cell view holder and its visibility rules, and the status handling of the
 * detail view. In the detail view, the superclass first sets up its part. A status handler bound
 * to this device then pushes cost, period energy and total energy into the view builder, refreshes
 * the trend at most once a minute and merges changed metadata. Tariff handling runs after binding.
 * The cell view's handler ignores incoming status values and only manages the threshold indicator.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.energy.AbstractElectricStatus;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.abstr.AbstractElectricEnergyViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.abstr.AbstractEnergyViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.Calendar;

public class ElectricEnergyViewBuilderHelper extends AbstractElectricEnergyViewBuilderHelper {
    public ElectricEnergyViewBuilderHelper(Device dataObject, CommandService commandService,
                                           StatusService statusService, StatusSubsetListenerImpl statusListener,
                                           InAppBitmapWorker inAppBitmapWorker, Resources resources,
                                           HistoryService historyService, ServerTimeService serverTimeService,
                                           HistorySubsetListener historyListener, AsyncTaskCleaner asyncTaskCleaner,
                                           Context applicationContext) {
        super(dataObject, commandService, statusService, statusListener, inAppBitmapWorker, resources,
                historyService, serverTimeService, historyListener, asyncTaskCleaner, applicationContext);
    }

    /* Abstract Implementation */

    @Override
    protected EnergyStatusPartViewHolder createEnergyStatusPartviewHolder(View cellView) {
        // Looks up the instant consumption block and its consumption and cost text views in the
        // cell; an id missing from the inflated layout leaves its field null.
        EnergyStatusPartViewHolder energyStatusPartViewHolder = new EnergyStatusPartViewHolder();

        energyStatusPartViewHolder.energyInstantConsoView = cellView.findViewById(R.id.energy_instant_conso);
        energyStatusPartViewHolder.energyInstantConsoValueText = (TextView) cellView.findViewById(R.id.energy_instant_conso_value);
        energyStatusPartViewHolder.energyInstantCostValueText = (TextView) cellView.findViewById(R.id.energy_instant_cost_value);

        return energyStatusPartViewHolder;
    }

    @Override
    protected int getCommandPartForCellViewLayout() {
        return R.layout.mobile_common_devices_viewmodel_impl_energy_command_energy_part_cell;
    }

    @Override
    protected void setStatePartForCellViewVisibility(EnergyStatusPartViewHolder energyStatusPartViewHolder) {
        // All three instant consumption views are forced visible in the cell.
        energyStatusPartViewHolder.energyInstantConsoView.setVisibility(View.VISIBLE);
        energyStatusPartViewHolder.energyInstantConsoValueText.setVisibility(View.VISIBLE);
        energyStatusPartViewHolder.energyInstantCostValueText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setStatePartForCellViewVisibility(StatusPartViewHolder statusPartViewHolder) {
        // The threshold indicator is hidden in the cell, as the cell status handler also does on
        // recycling.
        statusPartViewHolder.statusThreshold.setVisibility(View.GONE);
    }

    @Override
    public String getTotalPopupEnergyStringValue() {
        // Returns the total energy text last cached by the detail view's status handler, or
        // whatever the field held before any status arrived.
        return totalEnergyStringValue;
    }

    @Override
    public void handleDetailPartForDetailView(EnergyViewBuilder energyViewBuilder) {
        // The superclass sets up its part of the detail view before this helper binds its own
        // status handler.
        super.handleDetailPartForDetailView(energyViewBuilder);

        StatusHandlerPattern<AbstractElectricStatus, Void, BaseIdentifier> statusHandler =
                new StatusHandlerPattern<AbstractElectricStatus, Void, BaseIdentifier>() {
                    // Starts at 0, so the first status always triggers a trend load: the current
                    // time minus 0 exceeds 60000 ms.
                    private long lastStatusTimestamp = 0;

                    @Override
                    protected void handleHolderRecycling(Void cleaningHolder) {
                    }

                    @Override
                    protected void handleStatus(Void voidHolder, AbstractElectricStatus status) {
                        // Tariffs are kept on the helper on every status, whether or not the
                        // period part is shown.
                        tariffs = status.tariffs;
                        if (energyViewBuilder.canDisplayPeriodPart()) {
                            energyViewBuilder.setCost(status.getTotalCost(serverTimeService));
                            energyViewBuilder.setEnergy(status.energy, UnitEnum.WATT_HOUR);
                        }

                        // Total energy is set on every status, and its formatted text is cached
                        // for the total popup.
                        energyViewBuilder.setTotalEnergy(status.totalEnergy, UnitEnum.WATT_HOUR);
                        totalEnergyStringValue = UnitUtils.formatUnit(status.totalEnergy, UnitEnum.WATT_HOUR);

                        // Throttles trend reloads to one per 60 seconds. Statuses at t, t+30 s and
                        // t+61 s load the trend at t and t+61 s only. A null trend holder skips
                        // loading without moving the timestamp.
                        if (trendPartViewHolder != null &&
                                Calendar.getInstance().getTimeInMillis() - lastStatusTimestamp > 60000L) {
                            lastStatusTimestamp = Calendar.getInstance().getTimeInMillis();
                            loadTrendAsyncTask.execute(trendPartViewHolder, status);
                        }

                        // If metadata have changed we need to update the hashmap and the view
                        if (status.metadatasChanged) {
                            // New metadata is merged into the device before the gauge is rebuilt
                            // from it.
                            dataObject.metadata.putAll(status.newMetadata);

                            energyViewBuilder.reinitGauge(status.newMetadata);
                        }
                    }

                    @Override
                    protected void handleDefaultStatus(Void holder) {
                        // With no status, every value is cleared to null; the cast selects the
                        // Double overload of formatUnit for the popup text.
                        energyViewBuilder.setCost(null);
                        energyViewBuilder.setEnergy(null, UnitEnum.WATT_HOUR);
                        energyViewBuilder.setTotalEnergy(null, UnitEnum.WATT_HOUR);
                        totalEnergyStringValue = UnitUtils.formatUnit((Double) null, UnitEnum.WATT_HOUR);
                    }
                };
        // Subscribes the handler to status updates for the identifier parsed from this device,
        // through the shared status listener.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));

        handleTariffInDetailView();
    }


    /* AbstractElectricEnergyViewBuilderHelper Implementation */

    @Override
    protected boolean hasEnergy() {
        // These two flags tell the abstract electric helper that this device kind reports energy
        // but no power.
        return true;
    }

    @Override
    protected boolean hasPower() {
        return false;
    }

    /* AbstractEnergyViewBuilderHelper Implementation */

    @Override
    public StatusHandlerPattern createStatusHandlerForCellView(AbstractEnergyViewBuilderHelper.StatusPartViewHolder statusPartViewHolder) {
        // The cell handler ignores status values, so each status leaves the view untouched. When
        // no status is available, it shows the off threshold image. Recycling resets that image
        // and hides the indicator. Both act on the holder passed to this method.
        return new StatusHandlerPattern<AbstractElectricStatus, AbstractEnergyViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(AbstractEnergyViewBuilderHelper.StatusPartViewHolder cleaningHolder) {
                statusPartViewHolder.statusThreshold.setImageResource(R.drawable.stateindication_s_off);
                statusPartViewHolder.statusThreshold.setVisibility(View.GONE);   // We have to hide it
            }

            @Override
            protected void handleStatus(AbstractEnergyViewBuilderHelper.StatusPartViewHolder holder, AbstractElectricStatus status) {

            }

            @Override
            protected void handleDefaultStatus(AbstractEnergyViewBuilderHelper.StatusPartViewHolder holder) {
                statusPartViewHolder.statusThreshold.setImageResource(R.drawable.stateindication_s_off);
            }
        };
    }
}
