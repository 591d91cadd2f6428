package com.welvera.android.domovea.services.status.automation;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatusSequence extends AbstractStatusObject {
	
	/**
	 * Status of the Sequence
	 * It has to be : RUNNING, FINISHED, PAUSED, WAITING, IDLE
	 * or ONTRANSITION
	 */
	public SequenceStatusEnum status;
	
	/**
	 * Mode of the Sequence:
	 * AUTO, MANU or NO_TRIGGER
	 */
	public SequenceModeEnum mode;
	
	/**
	 * List of occurences related to the Sequence
	 */
	public List<SequenceOccurence> occurenceList= new ArrayList<SequenceOccurence>();
	
	/**
	 * Whether to hide or not the Next sequence start offset
	 */
	public boolean hideOffset;
	
	public StatusSequence(BaseIdentifier identifier) {
        super(identifier);
    }
	
	/** 
	 * Gets the scheduled date of the first occurence that is not skipped
	 * @return the scheduled date, or null if every occurence is skipped
	 */
	public Calendar getNextOccurenceDate()
	{
	    // Walks occurenceList in its stored order. "Next" therefore means the first non-skipped
	    // entry, not the earliest date. An empty list gives null.
	    Calendar result = null;
	    for (SequenceOccurence occurence : occurenceList)
	    {
	        if (!occurence.skipped)
	        {
	            // Still yields null if this occurrence has no scheduledDate. A changed occurrence
	            // yields its moved date, not its originalDate.
	            result = occurence.scheduledDate;
	            break;
	        }
	    }
	    return result;
	}
	

}
