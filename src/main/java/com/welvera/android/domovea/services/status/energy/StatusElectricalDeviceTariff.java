/*
 * Per-tariff energy reading with two integer tariff ids, held in the tariffs list of
 * AbstractEnergyStatus.
 */
package com.welvera.android.domovea.services.status.energy;

public class StatusElectricalDeviceTariff {

    public int tariffId;
    
    public int domoveaTariffId;

    public Double energy;
    
    public Boolean isDomoveaTariff;
    
}
