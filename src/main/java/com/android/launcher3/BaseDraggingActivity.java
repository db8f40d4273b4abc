/*
 * Starts activities for launcher items and builds the options for those launches.
 * startActivitySafely turns the view into an options bundle through getActivityLaunchOptions, adds
 * the new-task flag, and starts the intent for the current user or through
 * startActivityAsUserCompat for another one. A missing activity or a security refusal becomes a
 * toast and a false result. Subclasses supply the root, overview and drag-layer views and may
 * replace the plain launch options with animated ones.
 */
package com.android.launcher3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.view.View;
import android.widget.Toast;

import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.ActivityOptionsWrapper;

/**
 * An activity whose items can be dragged and launched: starts activities safely
 * and gives the launch options.
 */
public abstract class BaseDraggingActivity extends BaseActivity
        implements com.android.launcher3.views.AppLauncher {

    private static final String TAG = "BaseDraggingActivity";

    public abstract View getRootView();

    public abstract <T extends View> T getOverviewPanel();

    /** The drag layer in its plain type, so that Kotlin callers can read it as a property. */
    @Override
    public abstract com.android.launcher3.views.BaseDragLayer getDragLayer();

    /** The panorama task layout; only the launcher has one (it overrides this). */
    public com.android.quickstep.views.OplusPanoramaLayout getOplusPanoramaLayout() {
        return null;
    }

    /**
     * The options of an activity started over this one that leaves it resident (settings pages
     * opened from a menu): plain options, no launch animation from a view.
     */
    public android.app.ActivityOptions getResidentActivityOptions() {
        return android.app.ActivityOptions.makeBasic();
    }

    /**
     * Plain options for a launch from the view: the app scales up from the view's bounds (basic
     * options without a view); no animation reports an end, so the end callbacks run on the main
     * thread right after the launch. The launcher with recents animates its launches instead.
     */
    public ActivityOptionsWrapper getActivityLaunchOptions(View v, Bundle extra) {
        // A view with zero width or height has no bounds to scale from, so it also gets makeBasic;
        // for example, a 0×120 view gets basic options.
        android.app.ActivityOptions options = v != null && v.getWidth() > 0 && v.getHeight() > 0
                ? android.app.ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(),
                        v.getHeight())
                : android.app.ActivityOptions.makeBasic();
        com.oplus.basecommon.util.RunnableList onEndCallback =
                new com.oplus.basecommon.util.RunnableList();
        getMainExecutor().execute(onEndCallback::executeAllAndDestroy);
        return new ActivityOptionsWrapper(options, onEndCallback);
    }

    public Bundle getActivityLaunchOptionsAsBundle(View v) {
        // The cast picks the two-argument overload. A null wrapper gives a null bundle, which
        // starts the activity with no options.
        ActivityOptionsWrapper wrapper = getActivityLaunchOptions(v, (Bundle) null);
        return wrapper == null ? null : wrapper.toBundle();
    }

    public boolean startActivitySafely(View v, Intent intent, ItemInfo item) {
        if (intent == null) {
            return false;
        }
        // With no view, no options are built, so the launch has no animation.
        Bundle optsBundle = (v != null) ? getActivityLaunchOptionsAsBundle(v) : null;
        UserHandle user = item == null ? null : item.user;
        // The caller's intent is changed in place and keeps the new-task flag afterwards.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A null user, or the process's own user, starts directly; any other profile goes
            // through startActivityAsUserCompat.
            if (user == null || user.equals(Process.myUserHandle())) {
                startActivity(intent, optsBundle);
            } else {
                startActivityAsUserCompat(intent, optsBundle, user);
            }
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            // Only these two failures become a toast and a false result; any other exception
            // reaches the caller.
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Overridable hook. Here the user is not used and the intent starts like any other.
     */
    protected void startActivityAsUserCompat(Intent intent, Bundle opts, UserHandle user) {
        startActivity(intent, opts);
    }
}
