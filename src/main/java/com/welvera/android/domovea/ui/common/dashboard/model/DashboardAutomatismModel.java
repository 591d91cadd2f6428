package com.welvera.android.domovea.ui.common.dashboard.model;

import com.welvera.android.domovea.services.timeprogram.model.NextTimeProgram;

import java.util.List;
import java.util.Map;

/**
 * Adds upcoming time programs to the inherited house statuses and server identifier.
 */
public class DashboardAutomatismModel extends DashboardHomeStatusModel
{
    
    /**
     * The automatisms that should be displayed in the UI.
     */
    public Map<NextTimeProgram, List<String>> automatismModel;
}
