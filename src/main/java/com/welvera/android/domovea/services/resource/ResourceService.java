package com.welvera.android.domovea.services.resource;

import android.graphics.Bitmap;

import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.connector.BadParametersException;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.SubsetListenerManager;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

import java.util.Calendar;
import java.util.List;

/**
 * 
 * Service controlling the resources requests
 */
public interface ResourceService extends ArchiveListener, SubsetListenerManager<BaseIdentifier, AbstractStatusObject> {

	/**
	 * Fetch icon of a device.
	 * 
	 * @param icon_id
	 * @return null if icon not available
	 */
	public Bitmap getIcon(String icon_id);

	/**
	 * Fetch image of an archive.
	 * 
	 * @param iconID
	 * @throws NotConnectedException
	 */
	byte[] getArchiveBitmap(String iconID) throws NotConnectedException;

	/**
	 * Remove an archive
	 * 
	 * @param archive
	 */
	void removeArchive(Archive archive) throws NotConnectedException;

	/**
	 * Fetch snapshot of a device.
	 * 
	 * @param camera_id
	 * @return null if snapshot not available
	 */
	public byte[] getCameraSnapshot(BaseIdentifier camera_id);

	/**
	 * Retrieve list of archive by camera
	 * 
	 * @param cameraIdentifier
	 * @param beginDate
	 * @param endDate
	 * @throws NotConnectedException
	 */
	public List<Archive> getArchivesByCamera(BaseIdentifier cameraIdentifier, Calendar beginDate, Calendar endDate) throws NotConnectedException, BadParametersException;

	/**
	 * Check if the selected camera has archives
	 * 
	 * @param cameraIdentifier
	 * @throws NotConnectedException
	 */
	boolean cameraHasArchive(BaseIdentifier cameraIdentifier) throws NotConnectedException;

	/**
	 * Return all archive for the specified camera
	 * 
	 * @param cameraIdentifier
	 * @throws NotConnectedException
	 */
	public List<Archive> getArchiveListFromCache(BaseIdentifier cameraIdentifier) throws NotConnectedException;

	/**
	 * Return the archive for the specified notification id
	 * 
	 * @param cameraIdentifier
	 * @param notificationID
	 * @throws NotConnectedException
	 */
	public Archive getArchiveByNotification(BaseIdentifier cameraIdentifier, String notificationID) throws NotConnectedException;

	/**
	 * Ask is local server is running on local kernel => Full access to Archive list
	 * 
	 * @throws NotConnectedException
	 */
	boolean isArchiveFullListEnabled() throws NotConnectedException;

	/**
	 * Retrieve icon for the specified preset
	 * 
	 * @param presetid
	 */
	public byte[] getPresetIcon(Integer presetid);

	/**
	 * Add a listener for archives
	 * 
	 * @param callListener
	 */
	public void addArchiveListener(UIArchiveListener callListener);

	/**
	 * Remove listener for archives
	 * 
	 * @param callListener
	 */
	public void removeArchiveListener(UIArchiveListener callListener);

}
