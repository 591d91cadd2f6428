/*
 * Adds sequences and their occurrences to the home status fields inherited from
 * DashboardHomeStatusModel.
 */
package com.welvera.android.domovea.ui.common.dashboard.model;

import com.welvera.android.domovea.bo.Sequence;
import com.welvera.android.domovea.services.status.automation.SequenceOccurence;

import java.util.List;

/**
 * Sequence model for the dashboard.
 */
public class DashboardSequenceModel extends DashboardHomeStatusModel {
    public List<Sequence> sequences;
    public List<SequenceOccurence> sequenceOccurences;
}
