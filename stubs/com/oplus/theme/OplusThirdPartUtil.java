// Stand-in for the phone maker's theme helper: no theme is installed here, so every user has the
// default theme.
package com.oplus.theme;

public class OplusThirdPartUtil {
    public static boolean getDefaultTheme(int userId) {
        return true;
    }
}
