package com.welvera.android.domovea.ui.common.multienergy.data.dto;

/**
 * Energies can be gather in groups. Those are the possible values.
 * <ul>
 *     <li>REGOUP</li>
 *     <li>USAGES</li>
 * </ul>
 */
public enum GatheringEnergyTypeEnum {

    /**
     * The number is the initial list capacity used by GatheringEnergySynthesis, not an enforced
     * limit.
     */
    REGOUP(30),
    USAGES(5);

    private int maxElement;
    GatheringEnergyTypeEnum(int maxElement) {
        this.maxElement = maxElement;
    }

    public int getMaxElement() {
        return maxElement;
    }
}
