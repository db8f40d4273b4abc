/*
 * Wraps the launcher widget host so that deleting widget ids, deleting the host and listing ids
 * are all skipped while the user is still locked, with empty ids returned in that state. When
 * listening starts, only locked placeholder widget views are re-inflated, and reInflateAllHostView
 * re-inflates every tracked view on request.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.SparseArray;

import com.android.common.logcontroller.LogControllerWriter;
import com.android.launcher.widget.OplusUserLockedAppWidgetHostView;
import com.android.launcher3.widget.LauncherAppWidgetHost;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.oplus.basecommon.log.LogUtils;
import com.android.common.util.UserUtils;

public class OplusLauncherAppWidgetHost extends LauncherAppWidgetHost {
    private static final String TAG = "OplusLauncherAppWidgetHost";

    public OplusLauncherAppWidgetHost(Context context) {
        super(context);
    }

    @Override
    public void deleteAppWidgetId (int appWidgetId) {
        boolean userUnlocked =  UserUtils.isUserUnlocked(mContext);
        LogControllerWriter.write("deleteAppWidgetId, userUnlocked = ", "Widget", TAG, userUnlocked);
        // While locked this returns without deleting, so the id stays allocated.
        if (!userUnlocked) return;
        super.deleteAppWidgetId(appWidgetId);
    }

    @Override
    public void deleteHost() {
        boolean userUnlocked =  UserUtils.isUserUnlocked(mContext);
        LogControllerWriter.write("deleteHost, userUnlocked = ", "Widget", TAG, userUnlocked);
        if (!userUnlocked) return;
        super.deleteHost();
    }

    @Override
    public void doStartListening() {
        super.doStartListening();
        // Runs after the base class starts listening, so placeholder views are rebuilt once
        // updates can arrive.
        for (int i = mViews.size() - 1; i >= 0; i--) {
            LauncherAppWidgetHostView launcherAppWidgetHostView = mViews.valueAt(i);
            if (launcherAppWidgetHostView instanceof OplusUserLockedAppWidgetHostView) {
                launcherAppWidgetHostView.reInflate();
            }

        }
    }

    /**
     * Returns the host's live view map rather than a copy, so changes made through it affect the
     * host.
     */
    public SparseArray<LauncherAppWidgetHostView> getAllLauncherAppWidgetHostView() {
        return mViews;
    }

    @Override
    public int[] getAppWidgetIds() {
        boolean userUnlocked =  UserUtils.isUserUnlocked(mContext);
        LogControllerWriter.write("setListenIfResumed, userUnlocked = ", "Widget", TAG, userUnlocked);
        // A locked user gets an empty array instead of the base result.
        if (!userUnlocked) return new int[0];
        return super.getAppWidgetIds();
    }

    public void reInflateAllHostView(){
        LogUtils.d("Widget", TAG, "reInflateAllHostView mViews: "+mViews.size());
        // Walks from the end of the map to the start, visiting every view regardless of its type.
        for (int i = mViews.size() - 1; i >= 0; i--) {
            LauncherAppWidgetHostView launcherAppWidgetHostView = mViews.valueAt(i);
            launcherAppWidgetHostView.reInflate();
        }
    }
}
