package com.welvera.android.domovea.connector.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data structure to send commands in a single shot to the web service.
 * 
 */
public class CommandsData {

    /**
     * Keyed by item type name, or GroupedCommands for groups.
     */
    public Map<String, List<CommandData>> typeCommands = new HashMap<String, List<CommandData>>();

}
