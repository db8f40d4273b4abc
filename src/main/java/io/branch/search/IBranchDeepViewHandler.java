/*
 * Defines how a deep view fragment is shown and provides a default that finds the Activity behind
 * a Context and adds the fragment to it. The default uses the androidx fragment instance when the
 * Activity is a FragmentActivity and the platform instance otherwise, and it applies the
 * transaction synchronously in both cases.
 */
package io.branch.search;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Launches a {@link BranchDeepViewFragment}.
 */
public interface IBranchDeepViewHandler {

    /**
     * The default implementation adds the fragment to the activity hosting the given context.
     */
    IBranchDeepViewHandler DEFAULT = new IBranchDeepViewHandler() {

        @Override
        public boolean launchDeepView(@NonNull Context context, @NonNull BranchDeepViewFragment deepViewFragment) {
            Activity activity = findActivity(context);
            // Returns false only when no Activity can be found; every other path, including a
            // destroyed Activity, reports true.
            if (activity == null) {
                return false;
            }
            if (activity instanceof FragmentActivity) {
                FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
                // A destroyed Activity cannot host the fragment, so the instance is dismissed
                // instead of added.
                if (!activity.isDestroyed()) {
                    ft.add(deepViewFragment.getInstance(), "BranchDeepViewFragment");
                    ft.commitNowAllowingStateLoss();
                } else {
                    deepViewFragment.getInstance().dismissAllowingStateLoss();
                }
            } else {
                FragmentManager fm = activity.getFragmentManager();
                android.app.FragmentTransaction ft = fm.beginTransaction();
                if (!activity.isDestroyed()) {
                    ft.add(deepViewFragment.getLegacyInstance(), "BranchDeepViewFragment");
                    ft.commitAllowingStateLoss();
                    // commitAllowingStateLoss only schedules the transaction; executing pending
                    // transactions applies it before returning, matching the synchronous androidx
                    // path.
                    fm.executePendingTransactions();
                } else {
                    deepViewFragment.getLegacyInstance().dismissAllowingStateLoss();
                }
            }
            return true;
        }

        // Unwraps context wrappers until an Activity is found.
        @Nullable
        public final Activity findActivity(@NonNull Context context) {
            // Recursion stops when a wrapper has no base context or wraps itself, which would
            // otherwise recurse without end.
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext != null && baseContext != context) return findActivity(baseContext);
            }
            return null;
        }
    };

    boolean launchDeepView(@NonNull Context context, @NonNull BranchDeepViewFragment deepViewFragment);
}
