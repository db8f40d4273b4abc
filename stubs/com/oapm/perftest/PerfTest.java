// Stand-in for the performance test SDK entry com.oapm.perftest.PerfTest: tells its own test
// process apart (a process named after the app with the ":oapm" suffix).
package com.oapm.perftest;

import android.app.Application;
import android.content.Context;

public class PerfTest {
    private static final String PROCESS_SUFFIX = ":oapm";

    public static boolean isOapmProcess(Context context) {
        String processName = Application.getProcessName();
        return processName != null && processName.endsWith(PROCESS_SUFFIX);
    }
}
