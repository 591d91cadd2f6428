package com.welvera.android.domovea.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * A picture recorded by a camera and kept on the server. Serializable, since lists of archives
 * travel between screens as intent extras.
 */
public class Archive implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Local id, used as the list item id. */
	public long id;
	/** Identifier of the archive on the server. */
	public String archiveId;
	/** When the picture was taken. */
	public Date archiveDate;
	/** Identifier (objectId) of the camera that took it. */
	public String cameraURN;

	@Override
	public int hashCode() {
		return archiveId != null ? archiveId.hashCode() : 0;
	}

	/**
	 * Two archives are equal when they have the same server identifier.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Archive)) {
			return false;
		}
		Archive other = (Archive) obj;
		return archiveId == null ? other.archiveId == null : archiveId.equals(other.archiveId);
	}

	@Override
	public String toString() {
		return "Archive{archiveId=" + archiveId + ", cameraURN=" + cameraURN + ", archiveDate=" + archiveDate + "}";
	}
}
