/*
 * Maps numeric DTMF mode ids to enum constants, each paired with a DtmfBand. A static SparseArray
 * is built once at class load so that lookup by id works; the ids do not follow declaration order.
 */
package com.welvera.android.domovea.services.status.camera;

import android.util.SparseArray;

public enum DtmfModeEnum {
	
	INBAND_AUDIO(1,DtmfBand.E_DTMF_MEDIA_INBAND),RFC2833(2,DtmfBand.E_DTMF_MEDIA_OUTBAND), SIP_INFO(0,DtmfBand.E_DTMF_SIGNALLING_OUTBAND);
	
	
	public enum DtmfBand {
		E_DTMF_MEDIA_INBAND, E_DTMF_MEDIA_OUTBAND, E_DTMF_SIGNALLING_OUTBAND ,E_DTMF_UNKNOWN
	}
	
	public final int id;
	
	public final DtmfBand dtmfBand;
	
	private static SparseArray<DtmfModeEnum> byIdSparse = new SparseArray<DtmfModeEnum>();

	static {
		for (DtmfModeEnum value : DtmfModeEnum.values()) {
			byIdSparse.put(value.id, value);
		}
	}
	
	/**
	 * Returns null for a null id or for an id with no constant, such as 3. For example, getById(0)
	 * gives SIP_INFO.
	 */
	public static DtmfModeEnum getById(Integer id) {
		return id == null ? null : byIdSparse.get(id);
	}
	
	DtmfModeEnum(int id,DtmfBand dtmfBand) {
		this.id = id;
		this.dtmfBand = dtmfBand;
	}
	
}
