// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.garberex.appcompat.darkmode;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class COUIDarkModeHelper {
    private COUIDarkModeHelper() {
    }

    public static String COUIDarkColorObserver() {
        return "";
    }

    public static StringBuilder c() {
        return new StringBuilder("");
    }
}
