// Stand-in for the cyjh util library (com.cyjh.util), not served by a registry.
package com.cyjh.util;

public class StringUtil {
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
