// Stand-in for the performance test SDK entry com.oapm.perftest.PerfTest. The SDK and its test
// process are not part of this build, so no process is its test process.
package com.oapm.perftest;

import android.content.Context;

public class PerfTest {
    public static boolean isOapmProcess(Context context) {
        return false;
    }
}
