/*
 * Dated energy and cost entry that the status classes sum per server day.
 */
package com.welvera.android.domovea.services.status.energy;

import java.util.Date;

public class StatusEnergyHistory {
    
    public Date date;
    
    public Double energy;
    
    public Double cost;

}
