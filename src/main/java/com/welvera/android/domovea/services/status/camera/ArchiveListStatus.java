/*
 * Camera status that carries a list of Archive objects for one base identifier, keeping the given
 * list reference as it is.
 */
package com.welvera.android.domovea.services.status.camera;

import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.connector.data.BaseIdentifier;

import java.util.List;

public class ArchiveListStatus extends StatusCamera {
	
	public List<Archive> archiveList;
	
	
	public ArchiveListStatus(BaseIdentifier baseIdentifier, List<Archive> archiveList) {
		super(baseIdentifier);
		this.archiveList = archiveList;
		
	}

}
