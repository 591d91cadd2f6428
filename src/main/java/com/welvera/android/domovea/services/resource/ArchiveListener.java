/*
 * Receives a notification that the archive cache has changed.
 */
package com.welvera.android.domovea.services.resource;

public interface ArchiveListener{
	void fireArchiveCacheUpdated(ArchiveAction archiveAction);
}
