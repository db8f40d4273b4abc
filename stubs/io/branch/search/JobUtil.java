// Stands in for the branch search SDK's job helper (the SDK's core is not in the sources).
package io.branch.search;

import android.app.job.JobParameters;

public final class JobUtil {
    private JobUtil() {
    }

    /** Whether the job is to be dropped unrun: none is, as the stand-in keeps no job versions. */
    public static boolean shouldSkip(JobParameters params) {
        return false;
    }
}
