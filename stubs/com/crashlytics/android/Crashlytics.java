// Stand-in for the Crashlytics crash-report SDK (an outside service): keeps what is logged.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {
    public static final List<Object> LOGGED = new ArrayList<>();

    /**
     * Crashlytics would report this as a non-fatal issue; here it is only stored.
     */
    public static void logException(Throwable throwable) {
        LOGGED.add(throwable);
    }

    public static void log(String msg) {
        LOGGED.add(msg);
    }
}
