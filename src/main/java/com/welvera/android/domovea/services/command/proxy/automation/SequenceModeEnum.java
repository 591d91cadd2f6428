/*
 * Lists the modes a sequence can be set to. Each pairs a code string with a name read through the
 * StatusEnum getters, and CommandSequence sends AUTO and MANU with SEQUENCE_SETMODE.
 */
package com.welvera.android.domovea.services.command.proxy.automation;

import com.welvera.android.domovea.connector.common.StatusEnum;

public enum SequenceModeEnum implements StatusEnum {
	AUTO("0","Auto"),
	MANU("1","Manu"),
	NO_TRIGGER("2","NoTrigger");
	
	private String localName;
	private String remoteName;
    SequenceModeEnum(String localName, String remoteName) {
    	this.localName = localName;
    	this.remoteName = remoteName;
    	
	}
    
    @Override
    public String getLocalName() {
        return localName;
    }

	@Override
	public String getRemoteName() {
		return this.remoteName;
	}
}
