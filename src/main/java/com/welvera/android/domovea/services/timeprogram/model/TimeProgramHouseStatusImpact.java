/*
 * Records, for one program id, which house status ids disable it. The list never holds duplicates,
 * because adding and removing both check membership first.
 */
package com.welvera.android.domovea.services.timeprogram.model;

import java.util.ArrayList;

public class TimeProgramHouseStatusImpact {

    private String programId;
    private ArrayList<String> disablingHouseStatusList;


    public TimeProgramHouseStatusImpact(String id) {
        disablingHouseStatusList = new ArrayList<String>();
        programId = id;
    }

    @Override
    public String toString() {
        return "TimeProgramHouseStatusImpact{" +
                "programId=" + programId +
                ", disablingHouseStatusList=" + disablingHouseStatusList +
                '}';
    }

    /**
     * True as soon as any house status id is recorded. It does not check which house status is in
     * force.
     */
    public boolean isLikelyToBeDisabled() {
        return disablingHouseStatusList.size() > 0;
    }

    public void enableForHouseStatus(String id) {
        if (isDisabledForHouseStatus(id)) {
            // remove(Object) drops only the first match, which is enough because
            // disableForHouseStatus never adds the same id twice.
            disablingHouseStatusList.remove(id);
        }
    }

    public void disableForHouseStatus(String id) {
        if (!isDisabledForHouseStatus(id)) {
            disablingHouseStatusList.add(id);
        }
    }

    private boolean isDisabledForHouseStatus(String id) {
        return disablingHouseStatusList.contains(id);
    }
}
