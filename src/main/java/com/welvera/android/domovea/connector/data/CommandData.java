package com.welvera.android.domovea.connector.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Data structure to send commands in a single shot to the web service.
 * 
 */
public class CommandData {

    /** List of devices or groups to command by the same command. */
    public List<BaseIdentifier> ids = new ArrayList<BaseIdentifier>();

    /** Name of the command. */
    public String commandName;

    /** List of parameters the command will need. */
    public String parameterValue;

}
