/*
 * Lists the actions a sequence command can carry. Each pairs a short code string with a display
 * name, both read through the StatusEnum getters. CommandSequence sends PLAY, PAUSE, STOP and
 * SKIPNEXT.
 */
package com.welvera.android.domovea.services.command.proxy.automation;

import com.welvera.android.domovea.connector.common.StatusEnum;

public enum SequenceActionEnum implements StatusEnum {
	PLAY("0","Play"),
	PAUSE("1","Pause"),
	STOP("2","Stop"),
	RECORD("3","Record"),
	SKIPNEXT("4","Skipnext");
	
	private String localName;
	private String remoteName;
    SequenceActionEnum(String localName, String remoteName) {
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
