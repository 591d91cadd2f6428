/*
 * Describes one device property by its local key, Java type and remote key.
 */
package com.welvera.android.domovea.services.status;

public interface DeviceProperties {
	String getLocalPropertyKey();

	Class getPropertyType();

	String getRemotePropertyKey();
}
