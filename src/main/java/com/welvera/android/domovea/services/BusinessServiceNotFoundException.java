/*
 * Unchecked exception whose message names the requested class that had no entry;
 * Manager.getBusinessService throws it on failed lookups.
 */
package com.welvera.android.domovea.services;

public class BusinessServiceNotFoundException extends RuntimeException {
	private static final long serialVersionUID = 116706710668317353L;

	public BusinessServiceNotFoundException(String businessClassNameNotFound) {
		super("BusinessService from type : "+businessClassNameNotFound+" not found");
	}
	
}
