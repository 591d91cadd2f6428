/*
 * Base state for energy devices: history entries, cost since midnight, threshold and tariff data,
 * and an enum giving each meter property's local key, remote key and value type. getTotalCost
 * prefers the history list and sums the cost of entries dated on the server's current day. It
 * reads costSinceMidnight only when no history is present.
 */
package com.welvera.android.domovea.services.status.energy;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.services.status.DeviceProperties;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.utils.CalendarUtils;

import java.util.Calendar;
import java.util.List;

public class AbstractEnergyStatus extends AbstractStatusObject {
    
    /**
     * Entries may span several days, so the daily sums keep only those dated on the server's
     * current day.
     */
    public List<StatusEnergyHistory> histos;
    
    /** Energy cost from midnight. */
    public Double costSinceMidnight;
    
    /** Is a threshold reached. */
    public Boolean thresholdStatus;
    
    /** Which tariff is active ? */
    public Byte tariff;
    
    /** tariff list. */
    public List<StatusElectricalDeviceTariff> tariffs;
    
    /**
     * A null key means the property has no name on that side. For example, TARIFF has only a local
     * key and COST_SINCE_MIDNIGHT has only a remote one.
     */
    public enum EnergyMeterProperties implements DeviceProperties {
        THRESHOLD_STATUS("ThresholdStatus", "ThresholdStatus", Boolean.class), 
        TARIFF("Tariff", null, Byte.class), 
        COST_SINCE_MIDNIGHT(null, "CostFromMidnight", Double.class),
        CONSUMPTION_BY_TARIFFS(null, "ConsumptionByTariffs", Byte.class);

        private final String remotePropertyKey;
        private final String localPropertyKey;
        private final Class propertyType;

        EnergyMeterProperties(String localPropertyKey, String remotePropertyKey, Class propertyType) {
            this.localPropertyKey = localPropertyKey;
            this.remotePropertyKey = remotePropertyKey;
            this.propertyType = propertyType;
        }
        
        @Override
        public String getLocalPropertyKey() {
            return this.localPropertyKey;
        }

        @Override
        public String getRemotePropertyKey() {
            return this.remotePropertyKey;
        }

        @Override
        public Class getPropertyType() {
            return this.propertyType;
        }
    }

    protected AbstractEnergyStatus(BaseIdentifier baseIdentifier) {
        super(baseIdentifier);
    }

    /**
     * Return the energy cost of the current server day from the histories if available, otherwise the cost since midnight.
     */
    public Double getTotalCost(ServerTimeService serverTime) {
        Double result = null;

        if (this.histos != null && this.histos.size() > 0) {
            // the histos field is filled
            result = 0.d;

            Calendar currentServerDateCal = serverTime.getCurrentServerTime();

            // One Calendar is reused for every entry, with each setTime overwriting the last, so
            // each entry is compared day by day against the server calendar.
            Calendar histoDateCal = Calendar.getInstance();

            for (StatusEnergyHistory histo : this.histos) {

                histoDateCal.setTime(histo.date);

                if (CalendarUtils.sameDay(histoDateCal, currentServerDateCal)) {
                    result += histo.cost;
                }
            }
        } else if (this.costSinceMidnight != null) {
            result = this.costSinceMidnight;
        }

        return result;

    }
}
