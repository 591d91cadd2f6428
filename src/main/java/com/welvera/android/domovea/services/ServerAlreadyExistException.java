/*
 * Checked exception with only the default constructor; only its type carries meaning.
 */
package com.welvera.android.domovea.services;

@SuppressWarnings("serial")
public class ServerAlreadyExistException extends Exception {

}
