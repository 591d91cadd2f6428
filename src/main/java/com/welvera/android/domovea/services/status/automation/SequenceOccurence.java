package com.welvera.android.domovea.services.status.automation;

import java.util.Calendar;

/**
 * One scheduled run of a sequence. Its skipped and changed flags combine into the four
 * SequenceOccurenceStatusEnum values.
 */
public class SequenceOccurence {

    /** 
     * Id of the Occurence
     */
    public String identifier;
    
    /**
     * Is the occurence currently Skipped ?
     */
    public boolean skipped;
    
    /**
     * Is the occurence element currently modified ?
     */
    public boolean changed;
    
    
    /** 
     * Original Date of the Occurence
     */
    public Calendar originalDate;
    
    /** 
     * Scheduled date of the Occurence, for instance "Once"
     * can have a scheduled date which is tomorrow even though
     * the originalDate was today ! 
     */
    public Calendar scheduledDate;

    /**
     * Use that function to get the equivalent status
     * @return The Status as an enum
     */
    public SequenceOccurenceStatusEnum getStatus() {
        // changed is tested first so that both flags set map to SKIPPED_AND_CHANGED rather than to
        // SKIPPED.
        if (changed)
        {
            if (skipped)
            {
                return SequenceOccurenceStatusEnum.SKIPPED_AND_CHANGED;
            }
            else
            {
                return SequenceOccurenceStatusEnum.CHANGED;
            }
        }
        else if (skipped)
        {
            return SequenceOccurenceStatusEnum.SKIPPED;
        }
        else
        {
            return SequenceOccurenceStatusEnum.NONE;
        }
    }
    
    
    /**
     * USE WITH CARE: this sets manually the skipped / changed flag !
     * @param status
     */
    public void setStatus(SequenceOccurenceStatusEnum status) {
        // This is the inverse of getStatus, so setStatus(getStatus()) leaves the flags as they
        // were. A null status throws from the switch. The dates are never touched here.
        switch(status)
        {
        case SKIPPED_AND_CHANGED:
            skipped=true;
            changed=true;
            break;
        case SKIPPED:
            skipped=true;
            changed=false;
            break;
        case CHANGED:
            skipped=false;
            changed=true;
            break;
        case NONE:
            skipped=false;
            changed=false;
            break;             
        }
    }


}
