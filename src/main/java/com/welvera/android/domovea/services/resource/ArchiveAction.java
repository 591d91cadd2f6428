/*
 * Pairs a kind of archive cache change, a full refresh or a single add or remove, with the
 * affected archive.
 */
package com.welvera.android.domovea.services.resource;

import com.welvera.android.domovea.bo.Archive;

public class ArchiveAction{
	
	public enum Type{
		GLOBAL_REFRESH,
		ATOMIC_ADD,
		ATOMIC_REMOVE
	}
	
	public final Type type;
	public final Archive archive;
	
	public ArchiveAction(Type type, Archive archive){
		this.type = type;
		this.archive = archive;
	}
}
