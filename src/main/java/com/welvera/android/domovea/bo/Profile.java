package com.welvera.android.domovea.bo;

import java.util.HashMap;
import java.util.Map;

/**
 * A user profile of a house, with its settings (rows of the profile_properties table sharing one
 * profile_id): each property is a value keyed by an integer key.
 */
public class Profile {

	/** Profile id on the server. */
	public int id;
	public String name;
	/** Database id of the server the profile belongs to. */
	public Integer serverId;
	/** Property values keyed by property key. */
	public Map<Integer, String> properties = new HashMap<Integer, String>();

	public Profile() {
	}

	public Profile(int id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
