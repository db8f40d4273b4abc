/*
 * Sends analytics event hits and screen views through one lazily created Tracker shared by all
 * static methods. Every send first checks DebugHelper.bUseGoogleAnalytics and does nothing when it
 * is off. Event categories, and in one overload the action, are resolved from string resources;
 * each event overload sends the most detailed event its non-empty inputs allow. getTracker builds
 * the tracker on first use from a configuration chosen by package name, and the page-view methods
 * set the screen name on that tracker before sending.
 */
package com.tortafen.account.utility.googleAnalytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tortafen.account.utility.DebugHelper;
import com.tortafen.accountsystem.R;
import com.tortafen.api.utility.UtilityApi;

public class BaseGoogleAnalytics {

    private static final String TAG = "BaseGoogleAnalytics";

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Created once by getTracker and reused by every later call; onStartGaPageView also assigns
     * it.
     */
    private static Tracker mTracker;

    public static void setGaClickEvent(Context context, int resCateID, String actionstr) {
        setGaClickEvent(context, resCateID, actionstr, null, null);
    }

    public static void setGaClickEvent(Context context, int resCateID, int resActionID) {
        setGaClickEvent(context, resCateID, resActionID, null, null);
    }

    public static void setGaClickEvent(Context context, int resCateID, int resActionID, String label) {
        setGaClickEvent(context, resCateID, resActionID, label, null);
    }

    public static void setGaClickEvent(Context context, int resCateID, int resActionID, String label, Long value) {
        // Resource ids of zero or below, or a null context, make this a silent no-op.
        if (!DebugHelper.bUseGoogleAnalytics || resCateID <= 0 || resActionID <= 0 || context == null) return;

        try {
            String cateStr = context.getString(resCateID);
            String actionStr = context.getString(resActionID);

            // This local variable shadows the static field of the same name.
            Tracker mTracker = getTracker(context);
            if (mTracker != null && UtilityApi.checkStringNotEmpty(cateStr)) {

                // Fields are added in nesting order, so a label is dropped when the action is
                // empty and a value is dropped when the label is empty; for example action "open",
                // label "menu", value null sends category, action and label only.
                if (UtilityApi.checkStringNotEmpty(actionStr)) {
                    if (UtilityApi.checkStringNotEmpty(label)) {
                        if (value != null) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(cateStr)
                                    .setAction(actionStr)
                                    .setLabel(label)
                                    .setValue(value)
                                    .build());
                        } else {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(cateStr)
                                    .setAction(actionStr)
                                    .setLabel(label)
                                    .build());
                        }
                    } else {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(cateStr)
                                .setAction(actionStr)
                                .build());
                    }
                } else {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(cateStr)
                            .build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setGaClickEvent(Context context, int resCateID, String actionStr, String label, Long value) {
        // There is no null check on context here; a null context throws inside the try and the
        // exception is caught and printed.
        if (!DebugHelper.bUseGoogleAnalytics || resCateID <= 0) return;

        try {
            String cateStr = context.getString(resCateID);

            Tracker mTracker = getTracker(context);
            if (mTracker != null && UtilityApi.checkStringNotEmpty(cateStr)) {

                if (UtilityApi.checkStringNotEmpty(actionStr)) {
                    if (UtilityApi.checkStringNotEmpty(label)) {
                        if (value != null) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(cateStr)
                                    .setAction(actionStr)
                                    .setLabel(label)
                                    .setValue(value)
                                    .build());
                        } else {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(cateStr)
                                    .setAction(actionStr)
                                    .setLabel(label)
                                    .build());
                        }
                    } else {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(cateStr)
                                .setAction(actionStr)
                                .build());
                    }
                } else {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(cateStr)
                            .build());
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the shared {@link Tracker}, creating it on first use.
     *
     * @return tracker, or null if context is null
     */
    public static Tracker getTracker(Context context) {
        if (context != null) {
            if (mTracker == null) {
                    GoogleAnalytics mgAnalytics = GoogleAnalytics.getInstance(context);
                    if(context.getPackageName().equals("com.android.launcher"))
                    {
                        mTracker = mgAnalytics.newTracker(R.xml.global_tracker_launcher);
                    }
                    else
                    {
                        mTracker = mgAnalytics.newTracker(R.xml.global_tracker_velvera);
                    }
                    // Turns on advertising id collection for every hit this tracker sends.
                    mTracker.enableAdvertisingIdCollection(true);

            }
            return mTracker;
        } else
            return null;
    }

    /**
     * Resource ids of zero or below are skipped without sending anything.
     */
    public static void onStartGaPageView(Activity act, int resPageViewName) {
        if (resPageViewName > 0) {
            String pageViewName = act.getString(resPageViewName);
            onStartGaPageView(act, pageViewName);
        }
    }

    public static void onStartGaPageView(Activity act, String pageViewName) {
        if (!DebugHelper.bUseGoogleAnalytics || !UtilityApi.checkStringNotEmpty(pageViewName)) return;

        try {
            mTracker = getTracker(act);

            // The screen name stays set on the shared tracker, so later hits from it also carry
            // this name until it is set again.
            mTracker.setScreenName(pageViewName);

            mTracker.send(new HitBuilders.AppViewBuilder()
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStopGaPageView(Activity act) {
        if (!DebugHelper.bUseGoogleAnalytics) return;

        // Reports the stop to GoogleAnalytics directly; the shared tracker is not used here.
        GoogleAnalytics.getInstance(act).reportActivityStop(act);
    }

}
