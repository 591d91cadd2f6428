/*
 * Electric meter status that uses the inherited electric fields and declares its own property
 * table mapping local and remote keys to value types. Constants with a null remote key, namely
 * INSTANT_COST, THRESHOLD_STATUS and TARIFF, have only a local name.
 */
package com.welvera.android.domovea.services.status.energy;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.DeviceProperties;

public class StatusMixedElectricMeter extends AbstractElectricStatus {

    public StatusMixedElectricMeter(BaseIdentifier baseIdentifier) {
        super(baseIdentifier);
    }

    public enum MixedElectricMeterProperties implements DeviceProperties {
        ENERGY("ElectricalEnergy", "Energy", Double.class), 
        /**
         * The same string names different properties on each side. The local key Energy maps to
         * the remote key TotalEnergy, while ENERGY pairs the local key ElectricalEnergy with the
         * remote key Energy.
         */
        TOTAL_ENERGY("Energy", "TotalEnergy", Double.class), 
        INSTANT_COST("InstantCost", null, Double.class), 
        POWER("Power", "Power", Double.class),
        THRESHOLD_STATUS("ThresholdStatus", null, Boolean.class),
        TARIFF("Tariff", null, Byte.class);

        private final String remotePropertyKey;
        private final String localPropertyKey;
        private final Class propertyType;

        MixedElectricMeterProperties(String localPropertyKey, String remotePropertyKey, Class propertyType) {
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
}
