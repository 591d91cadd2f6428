/*
 * Lists the pan and tilt directions passed as the parameter of a PTZ move command, each with a
 * code string and a remote name.
 */
package com.welvera.android.domovea.services.command.proxy.camera;

import com.welvera.android.domovea.connector.common.StatusEnum;

public enum CameraMoveParamEnum implements StatusEnum {
	UP("0","Up"),
	DOWN("1","Down"),
	LEFT("2","Left"),
	RIGHT("3","Right"),
	/**
	 * DEFALT has no remote name, so getRemoteName returns null for it.
	 */
	DEFALT("4",null);
		
	public String localName;
	public String remoteName;
    CameraMoveParamEnum(String localName, String remoteName) {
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
