/*
 * Maps the four HVAC operating modes between a command form, used when a mode is sent, and a
 * status form, used for lookups by status id or name. getLocalName and getRemoteName return the
 * command id and command name. The static lookups use the status id and status name through two
 * maps that the static block fills once when the class loads.
 */
package com.welvera.android.domovea.services.command.proxy.hvac;

import android.util.SparseArray;

import com.welvera.android.domovea.connector.common.StatusEnum;

import java.util.HashMap;
import java.util.Map;

public enum HVACModeParamEnum implements StatusEnum {
    
    COMFORT(1, "Comfort", "Comfort", 1),
    ECONOMY(2, "Standby", "Economy", 3),
    STANDBY(3, "Economy", "Standby", 2),
    BUILDING_PROTECTION(4, "BuildingProtection", "BuildingProtection", 4);
    
    /**
     * Must stay above the static block, which reads both maps while filling them.
     */
    private static SparseArray<HVACModeParamEnum> byIdMap = new SparseArray<HVACModeParamEnum>();
    private static Map<String, HVACModeParamEnum> byNameMap = new HashMap<String, HVACModeParamEnum>();
    
    static {
        for(HVACModeParamEnum mode : HVACModeParamEnum.values()) {
        	byIdMap.put(mode.statusId, mode);
        	byNameMap.put(mode.statusName, mode);
        }
    }
    public int statusId;
    public String statusName;
    public String commandName;
    public int commandId;
    
    
    HVACModeParamEnum(int id, String commandName, String statusName, int statusId) {
        this.statusId = statusId;
        this.commandName = commandName;
        this.statusName = statusName;
        this.commandId = id;
    }
  
    
    /**
     * Looks up by statusId, not commandId: 2 gives STANDBY and 3 gives ECONOMY. An unknown id
     * gives null, and a null Integer throws on unboxing.
     */
    public static HVACModeParamEnum getByStatusId(Integer id) {
        return byIdMap.get(id);
    }
    
    public static HVACModeParamEnum getByStatusName(String name) {
		return byNameMap.get(name);
	}

	@Override
    public String getLocalName() {
        // Returns the command id as text, so ECONOMY gives "2" here even though its statusId is 3.
        return Integer.toString(commandId);
    }

    @Override
    public String getRemoteName() {
        return commandName;
    }
    

    public static boolean isBuildingProtection(HVACModeParamEnum workingMode) {
        // A null mode gives false, since equals is called on the constant.
        return (BUILDING_PROTECTION.equals(workingMode));
    }
    
}
