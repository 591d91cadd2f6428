/*
 * Shared base for energy device view builders: it keeps the device and its services, builds the
 * cell-view command and state parts, and shows the current tariff in the detail view. A part
 * passed in as a ViewStub is inflated once and its holder is stored in the view tag; on later
 * calls the holder is read back from the tag instead. Each prepared part gets StatusHandlerPattern
 * handlers bound to status updates, and subclasses supply the layouts, holders and handlers
 * through the abstract methods. inflateTariffPartInDetailPart must run before
 * handleTariffInDetailView, because the latter only acts when tariffPartViewHolder is set. The
 * production flag computed in the constructor decides which measure history type getMeasureType
 * returns.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.abstr;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SubscriptionV2;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Tariff;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.services.history.status.SubscriptionStatus;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.energy.StatusElectricalDeviceTariff;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.EnergyViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.TariffView;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.TrendView;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AbstractEnergyViewBuilderHelper {
    protected final Device dataObject;
    protected final ServerTimeService serverTimeService;
    protected final CommandService commandService;
    protected final StatusService statusService;
    protected final StatusSubsetListenerImpl statusListener;
    protected final InAppBitmapWorker imageWorker;
    protected final Resources resources;
    protected final HistoryService historyService;
    protected HistorySubsetListener historyListener;
    protected AsyncTaskCleaner asyncTaskCleaner;
    protected Context context;
    /**
     * Computed once in the constructor from the device's history subscription and read by
     * getMeasureType; later changes to the subscription are not picked up.
     */
    protected boolean isProductionSubscription;

    /**
     * Replaced on every prepareCommandPartForCellView call, so it always refers to the most
     * recently prepared cell.
     */
    protected EnergyStatusPartViewHolder energyStatusPartViewHolder;
    private StatusPartViewHolder statusPartViewHolder;
    protected TariffPartViewHolder tariffPartViewHolder;
    protected TrendPartViewHolder trendPartViewHolder;

    protected List<StatusElectricalDeviceTariff> tariffs;
    protected String totalEnergyStringValue;

    public AbstractEnergyViewBuilderHelper(Device dataObject, CommandService commandService,
                                           StatusService statusService, StatusSubsetListenerImpl statusListener,
                                           InAppBitmapWorker imageWorker, Resources resources, HistoryService historyService, ServerTimeService serverTimeService, HistorySubsetListener historyListener, AsyncTaskCleaner asyncTaskCleaner, Context context) {
        this.dataObject = dataObject;
        this.serverTimeService = serverTimeService;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
        this.historyService = historyService;
        this.historyListener = historyListener;
        this.asyncTaskCleaner = asyncTaskCleaner;
        this.context = context;
        Subscription s = historyService.getSubscriptionForDevice(dataObject);
        // Only a SubscriptionV2 carries IsProduction; a null subscription or a plain Subscription
        // gives false, and so gives a consumption measure type.
        isProductionSubscription = s != null && s instanceof SubscriptionV2 ? ((SubscriptionV2)s).IsProduction : false;
    }

    /**
     * A new handler is requested on every prepareCommandPartForCellView call and bound to that
     * call's command view and holder.
     */
    protected abstract StatusHandlerPattern createEnergyStatusHandlerForCellView();

    /**
     * Bound to the state part after the built-in metadata handler, with the same holder.
     */
    protected abstract StatusHandlerPattern createStatusHandlerForCellView(StatusPartViewHolder holder);

    /**
     * Called only when the command part is freshly inflated; the result is stored as the view tag
     * and is expected back from getTag on recycled views.
     */
    protected abstract EnergyStatusPartViewHolder createEnergyStatusPartviewHolder(View toInsert);

    protected abstract boolean hasEnergy();

    protected abstract boolean hasPower();

    public abstract View inflateTrendPartInDetailPart(ViewStub trendPart, int layoutToUse);

    public abstract void handleDetailPartForDetailView(EnergyViewBuilder builder);

    /**
     * Layout resource applied to the command ViewStub before it is inflated.
     */
    protected abstract int getCommandPartForCellViewLayout();

    /**
     * The popup getters return empty strings here; subclasses override them to give popup content.
     */
    public String getTotalPopupEnergyStringValue() {
        return "";
    }

    public String getPopupTitle() {
        return "";
    }

    public String getPopupMessage () {
        return "";
    }


    public List<StatusElectricalDeviceTariff> getTariffs() {
        return tariffs;
    }

    /**
     * Returns the inflated view when given a stub, so callers must use the returned view in place
     * of the one they passed in.
     */
    public View prepareCommandPartForCellView(View commandPart) {
        if(commandPart instanceof ViewStub) {
            ((ViewStub) commandPart).setLayoutResource(getCommandPartForCellViewLayout());
            commandPart = ((ViewStub)commandPart).inflate();
            energyStatusPartViewHolder = createEnergyStatusPartviewHolder(commandPart);
            commandPart.setTag(energyStatusPartViewHolder);
        } else {
            // A recycled view's tag must be the holder set in the stub branch, or the cast throws
            // ClassCastException.
            energyStatusPartViewHolder = (EnergyStatusPartViewHolder) commandPart.getTag();
        }
        StatusHandlerPattern statusHandlerA = createEnergyStatusHandlerForCellView();
        statusHandlerA.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), commandPart, energyStatusPartViewHolder);

        return commandPart;
    }

    /**
     * Binds two handlers on one holder: the first copies changed metadata into the device, the
     * second is supplied by the subclass and updates the status image.
     */
    public View prepareStatePartForCellView(View statePart) {
        if(statePart instanceof ViewStub) {
            ((ViewStub)statePart).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_energy_statepart_viewmodel);
            statePart = ((ViewStub)statePart).inflate();
            statusPartViewHolder = new StatusPartViewHolder();
            statusPartViewHolder.statusThreshold = (ImageView)statePart.findViewById(R.id.status);
            statePart.setTag(statusPartViewHolder);
        } else {
            statusPartViewHolder = (StatusPartViewHolder) statePart.getTag();
        }

        StatusHandlerPattern<AbstractStatusObject,StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractStatusObject, StatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) { }

            @Override
            protected void handleStatus(StatusPartViewHolder holder, AbstractStatusObject status) {
                // putAll overwrites existing keys, so values read later by getMetadataValue and
                // handleTariffInDetailView, such as SUBSCRIPTION_ID, reflect the latest status.
                if(status.metadatasChanged) {
                    AbstractEnergyViewBuilderHelper.this.dataObject.metadata.putAll(status.newMetadata);
                }
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
            }
        };
        // Bound with no view, unlike the subclass handler below, which gets the inflated state
        // part.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), null, statusPartViewHolder);

        StatusHandlerPattern statusHandler2 = createStatusHandlerForCellView(statusPartViewHolder);
        statusHandler2.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statePart, statusPartViewHolder);

        return statePart;
    }

    /**
     * Returns null and leaves tariffPartViewHolder unchanged when canDisplayTariff is false, so
     * callers must handle a null view.
     */
    public View inflateTariffPartInDetailPart(ViewStub tariffPart, int layoutToUse) {
        View view = null;
        if (canDisplayTariff()) {
            tariffPart.setLayoutResource(layoutToUse);
            view = tariffPart.inflate();

            tariffPartViewHolder = new TariffPartViewHolder();
            tariffPartViewHolder.tariff = (TariffView) view.findViewById(R.id.tariff);
            tariffPartViewHolder.statusText = (TextView) view.findViewById(R.id.status_text);
        }
        return view;
    }

    /**
     * Binds a handler to the history service, keyed by the device's subscription id, that shows
     * the current tariff and its rank among the device's tariffs.
     */
    public void handleTariffInDetailView() {
        StatusHandlerPattern<SubscriptionStatus, TariffPartViewHolder, Integer> subscriptionStatusHandler = new StatusHandlerPattern<SubscriptionStatus, TariffPartViewHolder, Integer>() {
            @Override
            protected void handleHolderRecycling(TariffPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(TariffPartViewHolder holder, SubscriptionStatus status) {
                // An unknown tariff id falls back to the device's first tariff; a
                // NotConnectedException is swallowed and leaves the views as they were.
                try {
                    Tariff currentTariff = AbstractEnergyViewBuilderHelper.this.historyService.getTariffById(status.currentTariffId);
                    if(currentTariff == null) {
                        currentTariff = AbstractEnergyViewBuilderHelper.this.historyService.getDeviceFirstTariff(AbstractEnergyViewBuilderHelper.this.dataObject);
                    }
                    if(currentTariff != null) {
                        holder.tariff.setVisibility(View.VISIBLE);
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.statusText.setText(currentTariff.getDisplayName(AbstractEnergyViewBuilderHelper.this.context));
                        List<Tariff> tariffList = AbstractEnergyViewBuilderHelper.this.historyService.getTariffList(AbstractEnergyViewBuilderHelper.this.dataObject);
                        // The rank is shown only with two or more tariffs; a null or single-entry
                        // list hides both views even when a current tariff was found.
                        if (tariffList != null && tariffList.size() > 1) {
                            // order tariffs by cost, then by device tariff id
                            Collections.sort(tariffList, new Comparator<Tariff>() {
                                    @Override
                                    public int compare(Tariff lhs, Tariff rhs) {
                                        // Ascending cost, ties broken by ascending deviceTariffId:
                                        // costs 0.15 (id 2), 0.10 (id 5) and 0.15 (id 1) sort as
                                        // id 5, id 1, id 2.
                                        int result = Double.compare(lhs.cost, rhs.cost);
                                        if (result == 0) {
                                            result = lhs.deviceTariffId - rhs.deviceTariffId;
                                        }
                                        return result;
                                    }
                                }
                            );
                            // The rank is 1-based: a current tariff second in a sorted list of
                            // three gives setTariffNumber(2, 3); indexOf relies on Tariff.equals
                            // and returns -1 for an absent tariff, which gives 0.
                            holder.tariff.setTariffNumber(tariffList.indexOf(currentTariff) + 1, tariffList.size());
                        } else {
                            if(holder != null) {
                                holder.tariff.setVisibility(View.INVISIBLE);
                                holder.statusText.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        if(holder != null) {
                            holder.tariff.setVisibility(View.INVISIBLE);
                            holder.statusText.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (NotConnectedException e) {
                }

            }

            @Override
            protected void handleDefaultStatus(TariffPartViewHolder holder) {
                if(holder != null) {
                    holder.tariff.setVisibility(View.INVISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);
                }
            }
        };
        // parseInt throws NumberFormatException if the stored id is not a decimal integer; with no
        // holder nothing is bound or hidden.
        if(canDisplayTariff() && tariffPartViewHolder != null && dataObject.metadata.get(MetadataEnum.SUBSCRIPTION_ID.id) != null) {
            Integer subscriptionId = Integer.parseInt(dataObject.metadata.get(MetadataEnum.SUBSCRIPTION_ID.id));
            subscriptionStatusHandler.bind(historyService, historyListener, subscriptionId, tariffPartViewHolder.tariff, tariffPartViewHolder);
        } else if (tariffPartViewHolder != null) {
            tariffPartViewHolder.tariff.setVisibility(View.INVISIBLE);
            tariffPartViewHolder.statusText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Subclasses override this to turn off tariff display; it gates both
     * inflateTariffPartInDetailPart and handleTariffInDetailView.
     */
    protected boolean canDisplayTariff() {
        return true; //by default
    }

    /**
     * Inner (non-static) holder whose fields are filled by the subclass in
     * createEnergyStatusPartviewHolder.
     */
    public class EnergyStatusPartViewHolder {
        public TextView energyTypeValueText;
        public TextView energyInstantConsoValueText;
        public Layout layoutEnergyInstantConso;
        public View layout1;
        public View layout2;
        public View energyInstantConsoView;
        public View energyTypeView;
        public TextView energyInstantCostValueText;
    }

    public class StatusPartViewHolder {
        public ImageView statusThreshold;
    }

    public class TrendPartViewHolder {
        public TrendView trendView;
    }

    public class TariffPartViewHolder {
        public TariffView tariff;
        public TextView statusText;
    }

    protected MeasureHistoryType getMeasureType() {
        // A PRODUCTION_ELECTRIC_METER device or a production subscription gives
        // ELECTRICAL_PRODUCTION; every other case gives ELECTRICAL_CONSUMPTION.
        return ItemTypeEnum.PRODUCTION_ELECTRIC_METER.equals(ItemTypeEnum.getById(dataObject.objectType))
                || isProductionSubscription ? MeasureHistoryType.ELECTRICAL_PRODUCTION : MeasureHistoryType.ELECTRICAL_CONSUMPTION;
    }

    protected boolean hasMeasure() {
        // True when the device has history for the type chosen by getMeasureType.
        return dataObject.hasMeasureHistory(getMeasureType());
    }

    protected static String getMetadataValue(Device device, MetadataEnum field) {
        // Returns null both when the metadata map is null and when the key is absent.
        return  device.metadata != null && device.metadata.containsKey(field.id) ? device.metadata.get(field.id) : null;
    }
}
