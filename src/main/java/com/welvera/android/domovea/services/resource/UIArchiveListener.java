package com.welvera.android.domovea.services.resource;

import com.welvera.android.domovea.bo.Archive;

import java.util.List;

/**
 * A UI callback told of archives added or deleted for the cameras it names.
 */
public interface UIArchiveListener {

	public void fireArchiveAdded(Archive archive);
	public void fireArchiveDeleted(Archive archive);
	public List<String> getCameraURNList();
}
