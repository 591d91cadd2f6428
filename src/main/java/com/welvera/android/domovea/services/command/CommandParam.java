package com.welvera.android.domovea.services.command;

/**
 * 
 * Extra datas send along with a command
 * 
 */
public class CommandParam {
    /**
     * Tells how to read commandParameterValue. Both fields default to null.
     */
    public CommandParameterType teCommandParameterType ;
    public Object commandParameterValue ;
    
}
