/*
 * Maps heating and cooling to one id and one remote name each. Unlike in HVACModeParamEnum, the id
 * serves as both the local name and the lookup key, so the two forms agree. Lookups go through two
 * maps filled once in the static block.
 */
package com.welvera.android.domovea.services.command.proxy.hvac;

import android.util.SparseArray;

import com.welvera.android.domovea.connector.common.StatusEnum;

import java.util.HashMap;
import java.util.Map;

public enum HeatingCoolingModeParamEnum implements StatusEnum {
    
    COOLING(0, "Cooling"),
    HEATING(1, "Heating");
    
    private static SparseArray<HeatingCoolingModeParamEnum> byIdMap = new SparseArray<HeatingCoolingModeParamEnum>();
    private static Map<String, HeatingCoolingModeParamEnum> byNameMap = new HashMap<String, HeatingCoolingModeParamEnum>();
    
    static {
        for(HeatingCoolingModeParamEnum mode : HeatingCoolingModeParamEnum.values()) {
            byIdMap.put(mode.id, mode);
            byNameMap.put(mode.remoteName, mode);
        }
    }
    public int id;
    public String remoteName;
    
    HeatingCoolingModeParamEnum(int id, String remoteName) {
        this.id = id;
        this.remoteName = remoteName;
    }

    @Override
    public String getLocalName() {
        return Integer.toString(id);
    }

    @Override
    public String getRemoteName() {
        return remoteName;
    }
    
    public static HeatingCoolingModeParamEnum getById(Integer id) {
        return byIdMap.get(id);
    }

    /**
     * Parses the text first, so "1" gives HEATING, "5" gives null, and non-numeric text throws
     * NumberFormatException.
     */
    public static HeatingCoolingModeParamEnum getById(String id) {
        return byIdMap.get(Integer.parseInt(id));
    }
    
    public static HeatingCoolingModeParamEnum getByName(String name) {
        return byNameMap.get(name);
    }
    
    public static boolean isHeating(HeatingCoolingModeParamEnum workingMode) {
        // A null mode gives false, because equals is called on HEATING.
        return (HEATING.equals(workingMode));
    }
}
