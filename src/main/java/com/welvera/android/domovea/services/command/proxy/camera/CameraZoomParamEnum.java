/*
 * Lists the zoom directions passed with a PTZ zoom command, each with a code string and a remote
 * name.
 */
package com.welvera.android.domovea.services.command.proxy.camera;

import com.welvera.android.domovea.connector.common.StatusEnum;

public enum CameraZoomParamEnum implements StatusEnum {
		IN("0","ZoomIn"),
		OUT("1","ZoomOut"),
		/**
		 * DEFAULT carries a null remote name, which getRemoteName returns unchanged.
		 */
		DEFAULT("2",null);
		
		public String localName;
		public String remoteName;
	    CameraZoomParamEnum(String localName, String remoteName) {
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
