package com.welvera.android.domovea.utils.network;

import java.util.regex.Pattern;

/**
 * Checks on network addresses typed by the user.
 */
public final class NetworkHelper {

	/** Four dot-separated decimal numbers of 0 to 255, without leading zeros. */
	private static final Pattern IPV4_PATTERN = Pattern.compile(
			"^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}$");

	private NetworkHelper() {
	}

	/**
	 * True when the text is an IPv4 address in dotted decimal form, e.g. "192.168.1.10". Null,
	 * empty and malformed texts (host names included) give false. Surrounding blanks are ignored.
	 */
	public static boolean validateIPAddress(String address) {
		return address != null && IPV4_PATTERN.matcher(address.trim()).matches();
	}
}
