// Stand-in for the house-server maker's client library (com.welvera.open.client), which no
// registry serves: a small replacement written from its callers in this project.
package com.welvera.open.client.enumerations;

/**
 * Mode of a device timer, sent to the server as its numeric value.
 */
public enum TimerMode {

	/** The timer starts when the device is switched on. */
	TimerON(1);

	private final int value;

	TimerMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
