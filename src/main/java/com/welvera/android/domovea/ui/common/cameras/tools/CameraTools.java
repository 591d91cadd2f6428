package com.welvera.android.domovea.ui.common.cameras.tools;

import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.items.ItemsService;

public class CameraTools {
	private final ItemsService itemsService;

	public CameraTools(ItemsService itemsService) {
		this.itemsService = itemsService;
	}

	/**
	 * Returns true if the camera has a pulse function
	 */
	public boolean hasPulseFunction(Camera camera) {
		return getLinkedPulseDevice(camera) != null;
	}

	/**
	 * Returns true if the camera has a link to a light function
	 */
	public boolean hasLightFunction(Camera camera) {
		return getLinkedLightDevice(camera) != null;
	}

	/**
	 * Returns the Device of the pulse function if it exists, null otherwise
	 */
	public Device getLinkedPulseDevice(Camera camera) {
		// Lookup happens only when the button is enabled and the URN is non-empty.
		// hasPulseFunction is true only when the lookup gives non-null.
		if (camera.displayPulseButton && camera.pulseButtonUrn != null
				&& camera.pulseButtonUrn.length() > 0) {
			return itemsService.getDeviceByUrn(camera.pulseButtonUrn);
		}
		return null;
	}

	/**
	 * Returns the Device of the linked light if it exists, null otherwise
	 */
	public Device getLinkedLightDevice(Camera camera) {
		// Same rule as the pulse lookup: flag set and lightUrn non-empty, otherwise null.
		if (camera.displayLightButton && camera.lightUrn != null
				&& camera.lightUrn.length() > 0) {
			return itemsService.getDeviceByUrn(camera.lightUrn);
		}
		return null;
	}
}
