/*
 * Maps the sequence trigger modes to a code string and a remote name, e.g. "2" and "NoTrigger" for
 * NO_TRIGGER, and looks either up through static maps filled at class load; unmatched keys give
 * null.
 */
package com.welvera.android.domovea.services.status.automation;

import java.util.HashMap;
import java.util.Map;

public enum SequenceModeEnum {

    AUTO("0","Auto"),
    MANU("1","Manu"),
    NO_TRIGGER("2","NoTrigger");

    public String localName;
    public String remoteName;

    private static Map<String,SequenceModeEnum> byIdMap = new HashMap<String, SequenceModeEnum>();
    private static Map<String,SequenceModeEnum> byNameMap = new HashMap<String, SequenceModeEnum>();

    /**
     * Runs after the constants are built; the maps are declared above, so they already exist here.
     */
    static
    {
        SequenceModeEnum[] values = SequenceModeEnum.values();
        for(SequenceModeEnum status : values) {
            byIdMap.put(status.localName, status);
            byNameMap.put(status.remoteName, status);
        }
    }

    private SequenceModeEnum(String localName, String remoteName)
    {
        this.localName = localName;
        this.remoteName = remoteName;      
    }

    public static SequenceModeEnum getByLocalId(String id) {
        return byIdMap.get(id);
    }

    public static SequenceModeEnum getByRemoteName(String name) {
        return byNameMap.get(name);
    }



}
