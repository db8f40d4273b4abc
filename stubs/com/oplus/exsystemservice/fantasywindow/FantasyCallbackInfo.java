// Stand-in for the phone maker's system extension service (not served): one package's entry in a
// "fantasy window" (compatibility window mode) change report.
package com.oplus.exsystemservice.fantasywindow;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FantasyCallbackInfo {
    /** The kind of window mode a report is about. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FantasyWindowType {
    }

    private final String mPackageName;
    private final int mMode;

    public FantasyCallbackInfo(String packageName, int mode) {
        mPackageName = packageName;
        mMode = mode;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getMode() {
        return mMode;
    }
}
