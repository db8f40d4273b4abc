package com.oplus.transition;

import com.oplus.refreshrate.AdfrV32FrameRateUtils;

import java.io.PrintWriter;

/**
 * The class to dynamically turn on debug mode of module.
 * close mode: DEBUG = false; open mode: DEBUG = true;
 */
public class OplusShellDynamicLogConfig {
    private static final String FRAME_RATE = "oplus_frame_rate";

    public static boolean doDump(PrintWriter pw, String[] args) {
        return dynamicallyConfigLogTag(pw, args);
    }

    /**
     * Expects two arguments: the module name and "1" to open or any other value to close debug mode.
     */
    private static boolean dynamicallyConfigLogTag(PrintWriter pw, String[] args) {
        // Exactly two arguments are needed; any other count returns false and nothing changes.
        if (args.length != 2) {
            return false;
        }
        if (FRAME_RATE.equals(args[0])) {
            // Only "1" turns debug on; any other second argument turns it off.
            AdfrV32FrameRateUtils.DEBUG = "1".equals(args[1]);
            return true;
        }
        return false;
    }
}
