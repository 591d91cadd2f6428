package com.welvera.android.domovea.services.history;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff;

/**
 * Receives measure history, tariff and subscription events; tariff callbacks carry the
 * communication-layer Tariff, not the bo Tariff that HistoryService returns.
 */
public interface HistoryListener {

    /**
     * Notify that measure history has changed
     * 
     * 
     */
    public void onMeasureHistoryChange();

    /**
     * Notify event a tariff has been updated
     * 
     * @param tariff
     */
    public void onTariffChange(Tariff tariff);

    /**
     * Notify event a new tariff has been created
     * 
     * @param tariff
     */
    public void onTarifCreated(Tariff tariff);

    /**
     * Notify event a tariff has been deleted
     * 
     * @param tariff
     */
    public void onTarifDeleted(Tariff tariff);

	boolean onSubscriptionModified(Subscription subscription);

	boolean isDevicePropertyEnabled(int deviceId);

}
