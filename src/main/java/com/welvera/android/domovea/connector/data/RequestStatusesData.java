package com.welvera.android.domovea.connector.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Data structure to request statuses from the web service.
 *  
 */
public class RequestStatusesData {

    /** Identifiers whose statuses are requested, by type. */
    public Map<String, List<BaseIdentifier>> identifiersByType = new HashMap<String, List<BaseIdentifier>>();

    /** Known timestamp */
    public long timestamp;

}
