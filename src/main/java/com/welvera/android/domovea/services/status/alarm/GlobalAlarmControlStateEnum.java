/*
 * Maps the three global alarm control states to a code string and a display name, and resolves
 * either back to a constant through two static maps filled at class load; unknown or null keys
 * give null.
 */
package com.welvera.android.domovea.services.status.alarm;

import java.util.HashMap;
import java.util.Map;

public enum GlobalAlarmControlStateEnum {

    DISABLED("0","Disabled"),
    ENABLED("1","Enabled"),
    PARTIAL("2","Partial");

    public String localName;
    public String remoteName;

    private static Map<String,GlobalAlarmControlStateEnum> byIdMap = new HashMap<String, GlobalAlarmControlStateEnum>();
    private static Map<String,GlobalAlarmControlStateEnum> byNameMap = new HashMap<String, GlobalAlarmControlStateEnum>();

    /**
     * The maps are declared above this block so they already exist when it runs; e.g. PARTIAL adds
     * "2" to one map and "Partial" to the other.
     */
    static
    {
        GlobalAlarmControlStateEnum[] values = GlobalAlarmControlStateEnum.values();
        for(GlobalAlarmControlStateEnum status : values) {
            byIdMap.put(status.localName, status);
            byNameMap.put(status.remoteName, status);
        }
    }

    private GlobalAlarmControlStateEnum(String localName, String remoteName)
    {
        this.localName = localName;
        this.remoteName = remoteName;      
    }

    public static GlobalAlarmControlStateEnum getByLocalId(String id) {
        return byIdMap.get(id);
    }

    public static GlobalAlarmControlStateEnum getByRemoteName(String name) {
        return byNameMap.get(name);
    }



}
