/*
 * Reports an emulator when Build.MANUFACTURER is the string "unknown".
 */
package com.welvera.android.domovea.utils;

import android.os.Build;

public class EmulatorUtils {

	public static boolean runOnEmulator() {
	    return Build.MANUFACTURER.equals("unknown");
	}
	
}
