/*
 * Gives its subclasses the house status objects and the identifier of the current server.
 */
package com.welvera.android.domovea.ui.common.dashboard.model;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;

import java.util.List;

public class DashboardHomeStatusModel extends DashboardModel
{
    public List<DataObject> houseStatuses;
    
    public BaseIdentifier currentServerIdentifier;
}
