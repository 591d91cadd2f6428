package com.welvera.android.domovea.utils;

public class VersionUtils {
    /**
     * Compares the dot-separated parts one by one as integers, a missing part counting as 0, so
     * "1.10" is newer than "1.9" and "1.2" equals "1.2.0".
     */
    public static int compare(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            Integer v1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            Integer v2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            if (!v1.equals(v2)) {
                return v1.compareTo(v2);
            }
        }
        return 0;
    }
}
