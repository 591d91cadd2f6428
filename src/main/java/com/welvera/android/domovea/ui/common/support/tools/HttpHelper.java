package com.welvera.android.domovea.ui.common.support.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * HTTP helpers for the camera streams.
 */
public class HttpHelper {

	private HttpHelper() {
	}

	/**
	 * Value of an HTTP Basic "Authorization" header: "Basic " and base64 of "user:password". A
	 * null password counts as empty. For example, "admin" and "1234" give "Basic YWRtaW46MTIzNA==".
	 */
	public static String buildAuthorizationProp(String user, String password) {
		String credentials = user + ":" + (password != null ? password : "");
		return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
