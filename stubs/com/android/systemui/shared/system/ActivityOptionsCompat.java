// Stand-in for the system UI shared library's ActivityOptionsCompat: builds activity options for
// launches from recents.
package com.android.systemui.shared.system;

import android.app.ActivityOptions;
import android.content.Context;
import android.os.Handler;

/**
 * Builds ActivityOptions for recents launches by passing each call straight to the platform's
 * ActivityOptions.
 */
public abstract class ActivityOptionsCompat {

    /** Options with a custom enter/exit animation; [callback] runs on [handler] once it starts. */
    public static ActivityOptions makeCustomAnimation(Context context, int enterResId,
            int exitResId, final Runnable callback, final Handler handler) {
        return ActivityOptions.makeCustomAnimation(context, enterResId, exitResId, 0, handler,
                callback == null ? null : elapsedRealTime -> callback.run());
    }

    /** Keeps the recent tasks list in its order while the launched task comes to the front. */
    public static ActivityOptions setFreezeRecentTasksList(ActivityOptions opts) {
        opts.setFreezeRecentTasksReordering();
        return opts;
    }
}
