/*
 * Maps the six sequence run states to a code string and a remote name, and back through two static
 * maps filled once at class load; e.g. "3" and "Waiting" both resolve to WAITING, and an unknown
 * or null key gives null.
 */
package com.welvera.android.domovea.services.status.automation;

import java.util.HashMap;
import java.util.Map;

public enum SequenceStatusEnum {

    RUNNING("0","Running"),
    FINISHED("1","Finished"),
    PAUSED("2","Paused"),
    WAITING("3","Waiting"),
    IDLE("4","Idle"),
    ON_TRANSITION("5","OnTransition");

    public String localName;
    public String remoteName;

    private static Map<String,SequenceStatusEnum> byIdMap = new HashMap<String, SequenceStatusEnum>();
    private static Map<String,SequenceStatusEnum> byNameMap = new HashMap<String, SequenceStatusEnum>();

    /**
     * The map fields are declared above this block, so they exist before each constant's two keys
     * are added.
     */
    static
    {
        SequenceStatusEnum[] values = SequenceStatusEnum.values();
        for(SequenceStatusEnum status : values) {
            byIdMap.put(status.localName, status);
            byNameMap.put(status.remoteName, status);
        }
    }

    private SequenceStatusEnum(String localName, String remoteName)
    {
        this.localName = localName;
        this.remoteName = remoteName;      
    }

    public static SequenceStatusEnum getByLocalId(String id) {
        return byIdMap.get(id);
    }

    public static SequenceStatusEnum getByRemoteName(String name) {
        return byNameMap.get(name);
    }



}
