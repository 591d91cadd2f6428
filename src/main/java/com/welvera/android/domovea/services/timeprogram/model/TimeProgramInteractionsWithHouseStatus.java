/*
 * Keeps one TimeProgramHouseStatusImpact per program id in a map. Entries are created on first use
 * by either the disable or the enable call. isHouseStatusCouldDisableProgram then asks the entry
 * whether any status is recorded. For example, disabling programs A and B for status S1 and then
 * enabling A for S1 leaves A reporting false and B reporting true.
 */
package com.welvera.android.domovea.services.timeprogram.model;

import java.util.HashMap;
import java.util.List;

/**
 * Cette classe contient les interactions entre les programmes horaires et le status de la maison.
 * L'interaction se traduit par l'activation ou désactivation d'un programme horaire suivant l'état de la maison.
 */
public class TimeProgramInteractionsWithHouseStatus {

    // La clé de ce tableau est l'id du programme
    private HashMap<String,TimeProgramHouseStatusImpact> houseStatusImpactsOnPrograms;

    public TimeProgramInteractionsWithHouseStatus() {
        houseStatusImpactsOnPrograms = new HashMap<String, TimeProgramHouseStatusImpact>();
    }

    @Override
    public String toString() {
        return "HouseStatusImpactsOnPrograms{" + houseStatusImpactsOnPrograms + '}';
    }

    /**
     * Adds houseStatusId to each listed program's set, creating missing entries. A null list or a
     * null status id makes the call do nothing.
     */
    public void disableTimeProgramsForHouseStatus(List<String> timeProgramIds, String houseStatusId) {
        if (houseStatusId != null && timeProgramIds != null) {
            for (String id : timeProgramIds) {
                TimeProgramHouseStatusImpact tpHouseStatusImpact = houseStatusImpactsOnPrograms.get(id);
                // The entry is stored in the map before being changed, so later lookups see the
                // same object.
                if (tpHouseStatusImpact == null) {
                    tpHouseStatusImpact = new TimeProgramHouseStatusImpact(id);
                    houseStatusImpactsOnPrograms.put(id, tpHouseStatusImpact);
                }
                tpHouseStatusImpact.disableForHouseStatus(houseStatusId);
            }
        }
    }

    /**
     * Mirrors the disable method but removes houseStatusId. Enabling a program that was never
     * disabled still creates an empty entry, and that entry reports false.
     */
    public void enabledTimeProgramHouseStatus(List<String> timeProgramIds, String houseStatusId) {
        if (houseStatusId != null && timeProgramIds != null) {
            for (String id : timeProgramIds) {
                TimeProgramHouseStatusImpact tpHouseStatusImpact = houseStatusImpactsOnPrograms.get(id);
                if (tpHouseStatusImpact == null) {
                    tpHouseStatusImpact = new TimeProgramHouseStatusImpact(id);
                    houseStatusImpactsOnPrograms.put(id, tpHouseStatusImpact);
                }
                tpHouseStatusImpact.enableForHouseStatus(houseStatusId);
            }
        }
    }

    public boolean isHouseStatusCouldDisableProgram(String programId) {
        TimeProgramHouseStatusImpact tpHouseStatusImpact = houseStatusImpactsOnPrograms.get(programId);
        // Program ids with no entry count as not disabled.
        return tpHouseStatusImpact != null ? tpHouseStatusImpact.isLikelyToBeDisabled() : false;
    }
}
