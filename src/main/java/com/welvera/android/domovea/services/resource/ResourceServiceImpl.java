/*
 * Implements the resource service by reading the current connector and house from the shared
 * ServicesContext singleton on each call, then forwarding the request to the connector along with
 * the house's serverGUID. Depending on the method, a missing connector or house either yields null
 * or raises NotConnectedException. Two listener lists are kept: UI archive listeners and status
 * subset listeners. Each list is guarded by synchronizing on the list itself.
 * fireArchiveCacheUpdated relays cache changes to both lists, rebuilding ArchiveListStatus objects
 * from the connector's archive cache.
 */
package com.welvera.android.domovea.services.resource;

import android.graphics.Bitmap;
import android.util.Log;

import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.connector.BadParametersException;
import com.welvera.android.domovea.connector.ServerConnector;
import com.welvera.android.domovea.connector.common.ServerType;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.services.status.StatusSubsetListener;
import com.welvera.android.domovea.services.status.camera.ArchiveListStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ResourceServiceImpl implements ResourceService {

	private static final String TAG = ResourceServiceImpl.class.getName(); 

	/**
	 * Each UI listener only hears about archives whose cameraURN appears in its own camera URN
	 * list; registering, removing and notifying all lock this list.
	 */
	private List<UIArchiveListener> listeners = new ArrayList<UIArchiveListener>();
	/**
	 * Subscribers to per-device status; fireArchiveCacheUpdated sends them an ArchiveListStatus
	 * for each identifier that matches the changed camera.
	 */
	private List<StatusSubsetListener<BaseIdentifier, AbstractStatusObject>> subsetListeners = new ArrayList<StatusSubsetListener<BaseIdentifier, AbstractStatusObject>>();

	@Override
	public Bitmap getIcon(String icon_id) {
		// Both a missing connector and a WEB server type leave this null, so callers must cope
		// with a missing icon; only other server types reach the connector.
		Bitmap ret = null;
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		if (connector == null) {
			Log.w(TAG, "Trying to load icon while not connected");
		} else if (connector.getServerType() == ServerType.WEB) {
			Log.d(TAG, "Custom resources are not available for remote connection");
		} else {
			ret = connector.getIcon(icon_id);
		}

		return ret;
	}

	@Override
	public byte[] getCameraSnapshot(BaseIdentifier cameraIdentifier) {
		byte[] ret = null;
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		if (connector == null) {
			Log.w(TAG, "Trying to load snapshot while not connected");
		} else if (connector.getServerType() == ServerType.LOCAL_ICE) {
			Log.w(TAG, "Custom resources are not available for local connection");
		} else {
			ret = connector.getSnapshot(cameraIdentifier);
		}

		return ret;
	}

	@Override
	public byte[] getArchiveBitmap(String arhiveId) throws NotConnectedException {
		byte[] ret = null;
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server house = ServicesContext.getInstance().currentHouse;
		// Unlike getIcon, a missing house or connector is an error here rather than a null result,
		// because the image lookup needs the house's serverGUID.
		if (house == null || connector == null) {
			throw new NotConnectedException();
		} else {
			ret = connector.getArchiveImage(house.serverGUID, arhiveId);
		}

		return ret;
	}
	
	
	@Override
	public void removeArchive(Archive arhive) throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server house = ServicesContext.getInstance().currentHouse;
		if (house == null || connector == null) {
			throw new NotConnectedException();
		} else {
			// This method notifies no listener itself; subscribers are only told of changes
			// through fireArchiveCacheUpdated.
			connector.removeArchive(house.serverGUID, arhive);
		}
	}

	@Override
	public List<Archive> getArchivesByCamera(BaseIdentifier cameraIdentifier, Calendar beginTime, Calendar endTime) throws NotConnectedException, BadParametersException {
		List<Archive> ret = null;
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server house = ServicesContext.getInstance().currentHouse;
		if (house == null || connector == null) {
			throw new NotConnectedException();
		}
		// The range bounds are passed on unchecked; BadParametersException, if any, comes from the
		// connector call.
		ret = connector.getArchives(house.serverGUID, cameraIdentifier, beginTime, endTime);

		return ret;
	}
	
	@Override
	public boolean cameraHasArchive(BaseIdentifier cameraIdentifier) throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server house = ServicesContext.getInstance().currentHouse;
		if (house == null || connector == null) {
			throw new NotConnectedException();
		}

		return connector.cameraHasArchive(house.serverGUID, cameraIdentifier);
	}

	@Override
	public List<Archive> getArchiveListFromCache(BaseIdentifier cameraIdentifier) throws NotConnectedException {
		List<Archive> ret = null;
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server house = ServicesContext.getInstance().currentHouse;
		if (house == null || connector == null) {
			throw new NotConnectedException();
		}
		// Only the camera's objectIdentifier string is passed, which is the same key
		// fireArchiveCacheUpdated uses when it reads the cache.
		ret = connector.getArchiveListFromCache(house.serverGUID, cameraIdentifier.objectIdentifier);

		return ret;
	}

	@Override
	public Archive getArchiveByNotification(BaseIdentifier cameraIdentifier, String notificationURN) throws NotConnectedException {
		Archive ret = null;
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server house = ServicesContext.getInstance().currentHouse;
		if (house == null || connector == null) {
			throw new NotConnectedException();
		}

		ret = connector.getArchive(house.serverGUID, cameraIdentifier, notificationURN);
		return ret;
	}

	@Override
	public boolean isArchiveFullListEnabled() throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		if (connector == null) {
			throw new NotConnectedException();
		}
		// Only a LOCAL_ICE connection counts as having the full archive list; every other server
		// type gives false.
		return connector.getServerType() == ServerType.LOCAL_ICE;
	}

	@Override
	public byte[] getPresetIcon(Integer presetId) {
		byte[] ret = null;

		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server house = ServicesContext.getInstance().currentHouse;
		// Unlike the other archive calls, a missing house or connector gives null here instead of
		// an exception.
		if (house != null && connector != null) {
			ret = connector.getPresetImage(house.serverGUID, presetId);
		}

		return ret;
	}

	@Override
	public void fireArchiveCacheUpdated(ArchiveAction archiveAction) {
		// Expects a current connector and house: the add, remove and refresh branches all read the
		// cache through them without a null check.
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server house = ServicesContext.getInstance().currentHouse;

		// A UI listener is notified only if its URN list contains the archive's cameraURN; for
		// example, a listener on camera A ignores an archive from camera B.
		if (archiveAction.type == ArchiveAction.Type.ATOMIC_ADD) {
			synchronized (listeners) {
				// Callbacks run while the lock is held, so other threads that add or remove
				// listeners wait until notification ends.
				for (UIArchiveListener listener : listeners) {
					if (listener.getCameraURNList().contains(archiveAction.archive.cameraURN)) {
						listener.fireArchiveAdded(archiveAction.archive);
					}
				}
			}

			// The cache is read once, after the UI listeners have been told, and that single list
			// is shared by every matching subset identifier.
			List<Archive> archives = connector.getArchiveListFromCache(house.serverGUID, archiveAction.archive.cameraURN);
			synchronized (subsetListeners) {
				for (StatusSubsetListener<BaseIdentifier, AbstractStatusObject> listener : subsetListeners) {
					for (BaseIdentifier id : listener.getListenedBaseIdentifierList()) {
						// An identifier matches when its objectIdentifier equals the archive's
						// cameraURN; a listener that lists the camera twice gets two statuses.
						if (id.objectIdentifier.equals(archiveAction.archive.cameraURN)) {
							listener.statusChanged(new ArchiveListStatus(id, archives));
						}
					}
				}
			}

		} else if (archiveAction.type == ArchiveAction.Type.ATOMIC_REMOVE) {
			// Removal mirrors addition, but calls fireArchiveDeleted and then rebuilds the status
			// from the cache.
			synchronized (listeners) {
				for (UIArchiveListener listener : listeners) {
					if (listener.getCameraURNList().contains(archiveAction.archive.cameraURN)) {
						listener.fireArchiveDeleted(archiveAction.archive);
					}
				}
			}

			List<Archive> archives = connector.getArchiveListFromCache(house.serverGUID, archiveAction.archive.cameraURN);
			synchronized (subsetListeners) {
				for (StatusSubsetListener<BaseIdentifier, AbstractStatusObject> listener : subsetListeners) {
					for (BaseIdentifier id : listener.getListenedBaseIdentifierList()) {
						if (id.objectIdentifier.equals(archiveAction.archive.cameraURN)) {
							listener.statusChanged(new ArchiveListStatus(id, archives));
						}
					}
				}
			}

		} else if (archiveAction.type == ArchiveAction.Type.GLOBAL_REFRESH) {
			// A global refresh skips the UI listeners and reloads the cached list for every
			// identifier of every subset listener, with one cache read per identifier.
			synchronized (subsetListeners) {
				for (StatusSubsetListener<BaseIdentifier, AbstractStatusObject> listener : subsetListeners) {
					for (BaseIdentifier id : listener.getListenedBaseIdentifierList()) {
						List<Archive> archives = connector.getArchiveListFromCache(house.serverGUID, id.objectIdentifier);
						listener.statusChanged(new ArchiveListStatus(id, archives));
					}
				}
			}
		}

	}

	@Override
	public void addArchiveListener(UIArchiveListener callListener) {
		synchronized (listeners) {
			listeners.add(callListener);
		}
	}

	@Override
	public void removeArchiveListener(UIArchiveListener callListener) {
		synchronized (listeners) {
			listeners.remove(callListener);
		}
	}

	@Override
	public void subcribeToDeviceStatus(StatusSubsetListener listener) {
		synchronized (subsetListeners) {
			subsetListeners.add(listener);
		}

	}

	@Override
	public void unsubscribeToDeviceStatus(StatusSubsetListener listener) {
		synchronized (subsetListeners) {
			// The connector stops watching the listener's identifiers only if the listener was
			// registered and a connector exists; in every other case a warning is logged.
			if (subsetListeners.remove(listener) && ServicesContext.getInstance().currentConnector != null) {
				ServicesContext.getInstance().currentConnector.removeDeviceToListen(listener.getListenedBaseIdentifierList());
			} else {
				Log.w(TAG, "unsubscribeToDeviceStatus called while not connected");
			}
		}
	}

	@Override
	public void getAsyncDevicesStatus(List<BaseIdentifier> idList) {
	}

	@Override
	public AbstractPropertyObject getSyncDeviceStatus(BaseIdentifier baseIdentifier) {
		List<Archive> archiveList = null;
		try {
			// A NotConnectedException is swallowed, so when disconnected this returns null instead
			// of raising an error.
			archiveList = getArchiveListFromCache(baseIdentifier);
		} catch (NotConnectedException e) {
		}
		// A non-null cached list is wrapped as an ArchiveListStatus for the requested identifier.
		return archiveList == null ? null : new ArchiveListStatus(baseIdentifier, archiveList);
	}
}
