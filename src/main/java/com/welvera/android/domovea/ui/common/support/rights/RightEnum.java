package com.welvera.android.domovea.ui.common.support.rights;

/**
 * Enum der verschiedenen Rechte auf einem Objekt. Jeder Wert ist als ein Bit (bit-mask) dargestellt, das ein Recht repräsentiert.
 * 
 */
public enum RightEnum
{

    /**
     * Each mask is one distinct bit, so rights combine by OR; all three together give 7.
     */
    COMMAND(1),
    SCHEDULE(2),
    SNAPSHOT(4);
    
    /** die bit-mask */
    public int mask;
    
    private RightEnum(int mask){
        this.mask = mask;
    }

    public int getMask()
    {
        return mask;
    }

}
