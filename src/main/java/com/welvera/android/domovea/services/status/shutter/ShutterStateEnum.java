/*
 * Maps shutter states to and from their numeric ids and display names through two lookup tables
 * built once at class load. Lookups that find no match return UNKNOWN instead of null.
 */
package com.welvera.android.domovea.services.status.shutter;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum ShutterStateEnum {
	INTERMEDIATE(0, "Intermediate"),
	OPENED(1,"Opened"),
	CLOSED(2, "Closed"),
	UNKNOWN(3, "Unknown");
	
	private static Map<String, ShutterStateEnum> byNameMap = new HashMap<String, ShutterStateEnum>();
	private static SparseArray<ShutterStateEnum> byIdMap = new SparseArray<ShutterStateEnum>();
        
	public int id;
	public String name;

	 ShutterStateEnum(int id, String name) {
		this.id = id;
		this.name = name;
	}
	 
	static {
		// Runs after the constants and both empty maps exist, so each constant is registered under
		// its name and its id. For example, getById(7) finds nothing and returns UNKNOWN.
		for(ShutterStateEnum state : ShutterStateEnum.values()) {
			byNameMap.put(state.name, state);
			byIdMap.put(state.id, state);
		}
	}
	 
	public static ShutterStateEnum getByName(String name) {
		ShutterStateEnum state = byNameMap.get(name);
		if(state == null) {
			state = UNKNOWN;
		}
		return state;
	}
	
	public static ShutterStateEnum getById(Integer id) {
		ShutterStateEnum state = byIdMap.get(id.intValue());
		if(state == null) {
			state = UNKNOWN;
		}
		return state;
	}
}
