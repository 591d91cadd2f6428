/*
 * Lists the kinds of value a CommandParam carries: none, bool, int, double, enum, string or
 * sequence occurrence.
 */
package com.welvera.android.domovea.services.command;

/**
 * 
 * Types of {@link CommandParam}
 *
 */
public enum CommandParameterType {
    teCommandParameterType_NONE,
    teCommandParameterType_BOOL,
    teCommandParameterType_INT,
    teCommandParameterType_DOUBLE,
    teCommandParameterType_ENUM,
    teCommandParameterType_STRING,
    teCommandParameterType_SEQUENCE_OCCURENCE
    
}
