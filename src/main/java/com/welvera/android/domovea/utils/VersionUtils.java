package com.welvera.android.domovea.utils;

public class VersionUtils {
    /**
     * Dots are stripped and the rest is compared as one integer, so "1.2.3" becomes 123.
     */
    public static int compare(String version1, String version2) {
        Integer v1 = Integer.parseInt(version1.replace(".",""));
        Integer v2 = Integer.parseInt(version2.replace(".",""));
        return v1.compareTo(v2);
    }
}
