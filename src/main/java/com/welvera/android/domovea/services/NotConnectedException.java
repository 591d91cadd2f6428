/*
 * Checked exception that carries no message or fields; only its type signals the condition.
 */
package com.welvera.android.domovea.services;

public class NotConnectedException extends Exception {
	private static final long serialVersionUID = -3022227457444952125L;

}
