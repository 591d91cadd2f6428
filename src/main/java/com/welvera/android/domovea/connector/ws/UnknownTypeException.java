/*
 * Thrown when a JSON type id has no ItemTypeEnum constant, with the id in its message.
 */
package com.welvera.android.domovea.connector.ws;

public class UnknownTypeException extends Exception {

    private static final long serialVersionUID = 2992989271618348726L;

    public UnknownTypeException(String type) {
        super("Unknown type read from json : " + type);
    }

}
