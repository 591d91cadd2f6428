package com.welvera.android.domovea.services.status.automation;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum that actually tells you the current status of the occurence
 * It has to be SKIPPED, CHANGED, SKIPPED AND CHANGED or NONE
 */
public enum SequenceOccurenceStatusEnum {

    /**
     * The codes follow the flags: skipped adds 1 and changed adds 2, so both set gives "3".
     */
    NONE("0"),         // Not skipped and original push scheduled date
    SKIPPED("1"),      // Skipped
    CHANGED("2"),      // Not skipped and changed scheduled date is different from original pushed date
    SKIPPED_AND_CHANGED("3"); // Skipped + Changed

    public String localName;

    private static Map<String,SequenceOccurenceStatusEnum> byIdMap = new HashMap<String, SequenceOccurenceStatusEnum>();

    /**
     * Indexed by code when the class loads. getByLocalId returns null for null or for any code
     * outside "0" to "3".
     */
    static
    {
        SequenceOccurenceStatusEnum[] values = SequenceOccurenceStatusEnum.values();
        for(SequenceOccurenceStatusEnum state : values) {
            byIdMap.put(state.localName, state);
        }
    }

    private SequenceOccurenceStatusEnum(String localName)
    {
        this.localName = localName;    
    }

    public static SequenceOccurenceStatusEnum getByLocalId(String id) {
        return byIdMap.get(id);
    }


}
