package com.welvera.android.domovea.services.status.hvac;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.hvac.HVACModeParamEnum;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.utils.UnitEnum;

/**
 * Implementation of {@link StatusObject} for {@link Service} 'GlobalModeSelector'
 *
 */
public class StatusGlobalModeSelector extends AbstractStatusObject {

    /**
     * GlobalModeSelector zone inner class
     */
    public static class Zone {

        /** State of the zone (Automatic, Skipped, Scheduled Skipped ...etc) **/
        public ZoneStateEnum zoneState;

        /** HVAC Mode of the zone **/
        public HVACModeParamEnum hvacMode;

        /** Temperature of the zone **/
        public Double temperature;

        /** Active property of the zone **/
        public Boolean active;
    }

    /** Power OFF, ON */
    public Boolean powerState;

    /** Power Cut OFF, ON*/
    public Boolean powerCutState;

    /** Temperature unit ( Celsius or Fahrenheit )*/
    public UnitEnum temperatureUnit;

    /** System State (Automatic, Short Absence, Long Absence ...etc)*/
    public SystemStateEnum systemState;

    /** Zones objects */
    public Zone[] zones = new Zone[9]; // Max 9

    /**
     * Public constructor of StatusObject
     *
     * @see {@link Service}
     *
     * @param identifier
     */
    public StatusGlobalModeSelector(BaseIdentifier identifier) {
        // zones always has nine slots, indexes 0 to 8, and each stays null until a Zone is
        // assigned, so check for null when iterating. powerState and powerCutState are boxed, so
        // null differs from false.
        super(identifier);
	}
}
