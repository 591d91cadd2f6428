/*
 * Adds electric readings (power, energy, total energy, instant cost) to the energy status. It sums
 * today's energy from the inherited history list by comparing each entry's date with the server's
 * current day.
 */
package com.welvera.android.domovea.services.status.energy;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.utils.CalendarUtils;

import java.util.Calendar;

public abstract class AbstractElectricStatus extends AbstractEnergyStatus {
    /** Instant Power. */
    public Double power;
    /** Energy from midnight. */
    public Double energy;
    /** Energy since the beginning. */
    public Double totalEnergy;
    /** Instant cost. */
    public Double instantCost;
    
    public AbstractElectricStatus(BaseIdentifier baseIdentifier) {
        super(baseIdentifier);
    }
    
    /**
     * Returns null when histos is null or empty. Otherwise it returns the energy summed over the
     * entries on the server's current day. For example, entries of 1.5 and 2.0 today plus one from
     * yesterday give 3.5, and a list with no entry today gives 0.0.
     */
    public Double getTodayTotalConsumption(ServerTimeService serverTime) {
        Double result = null;
        if (this.histos != null && this.histos.size() > 0) {
            // the histos field is filled
            result = 0.d;
            
            // sum the energy of the histories from the current server day
            
            Calendar currentServerDateCal = serverTime.getCurrentServerTime();
            
            Calendar histoDateCal = Calendar.getInstance();
            
            for (StatusEnergyHistory histo : this.histos) {
                
                histoDateCal.setTime(histo.date);
                
                if (CalendarUtils.sameDay(histoDateCal, currentServerDateCal)) {
                    result += histo.energy;
                }
            }
        }

        return result;
        
    }
}
