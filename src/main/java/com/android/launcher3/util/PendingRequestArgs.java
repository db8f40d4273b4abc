/*
 * Holds what the launcher needs when a started activity or widget request returns, as an ItemInfo
 * copy of the item involved. The payload is either an intent with its request code or a widget id
 * with its provider. Its kind is fixed at construction in mObjectType, and each getter checks the
 * kind before casting mObject, so asking for the wrong kind gives 0 or null instead of a
 * ClassCastException. The static factories set the payload first and then copy the item's fields.
 */
package com.android.launcher3.util;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;

import com.android.launcher3.model.data.ItemInfo;

/**
 * What the launcher waits for from an activity it started for a result: the request code, the
 * item the result is for, and the intent or widget of the request.
 */
public class PendingRequestArgs extends ItemInfo {

    private static final int TYPE_NONE = 0;
    private static final int TYPE_INTENT = 1;
    private static final int TYPE_APP_WIDGET = 2;

    /**
     * Holds the request code for an intent request and the widget id for a widget request. It is 0
     * when there is no payload.
     */
    private final int mArg1;
    private final int mObjectType;
    private final Object mObject;
    /**
     * Not final, so the family-space factory can set it after forIntent has built the object. It
     * stays false for every other request.
     */
    private boolean mLauncherDialogShown;

    public PendingRequestArgs(ItemInfo info) {
        mArg1 = 0;
        mObjectType = TYPE_NONE;
        mObject = null;
        copyFrom(info);
    }

    private PendingRequestArgs(int arg1, int objectType, Object object) {
        mArg1 = arg1;
        mObjectType = objectType;
        mObject = object;
    }

    /** The request of an activity started for a result, for the item. */
    public static PendingRequestArgs forIntent(int requestCode, Intent intent, ItemInfo info) {
        PendingRequestArgs args = new PendingRequestArgs(requestCode, TYPE_INTENT, intent);
        args.copyFrom(info);
        return args;
    }

    /** The request of the family space check, noting whether the launcher dialog was shown. */
    public static PendingRequestArgs forFamilySpaceIntent(int requestCode,
            boolean launcherDialogShown, Intent intent, ItemInfo info) {
        PendingRequestArgs args = forIntent(requestCode, intent, info);
        args.mLauncherDialogShown = launcherDialogShown;
        return args;
    }

    /** As above, with the dialog flag as the 0/1 the family space verifier passes. */
    public static PendingRequestArgs forFamilySpaceIntent(int requestCode,
            int launcherDialogShown, Intent intent, ItemInfo info) {
        // Any nonzero value counts as shown, so 2 is treated like 1.
        return forFamilySpaceIntent(requestCode, launcherDialogShown != 0, intent, info);
    }

    /** The request to bind or configure a widget. */
    public static PendingRequestArgs forWidgetInfo(int appWidgetId,
            AppWidgetProviderInfo widgetProvider, ItemInfo info) {
        PendingRequestArgs args = new PendingRequestArgs(appWidgetId, TYPE_APP_WIDGET,
                widgetProvider);
        args.copyFrom(info);
        return args;
    }

    public boolean isLauncherDialogShown() {
        return mLauncherDialogShown;
    }

    public int getRequestCode() {
        return mObjectType == TYPE_INTENT ? mArg1 : 0;
    }

    public Intent getPendingIntent() {
        return mObjectType == TYPE_INTENT ? (Intent) mObject : null;
    }

    public int getWidgetId() {
        return mObjectType == TYPE_APP_WIDGET ? mArg1 : 0;
    }

    /** The provider of the widget the request is for, or null. */
    public ComponentName getPendingWidgetProvider() {
        // A widget request built with a null provider returns null here.
        return mObjectType == TYPE_APP_WIDGET && mObject != null
                ? ((AppWidgetProviderInfo) mObject).provider : null;
    }

    @Override
    public ComponentName getTargetComponent() {
        // An intent request returns its intent's component directly, even when that component is
        // null. Otherwise a widget request's provider is used, and only then the copied item's own
        // target.
        if (mObjectType == TYPE_INTENT && mObject != null) {
            return ((Intent) mObject).getComponent();
        }
        ComponentName provider = getPendingWidgetProvider();
        return provider != null ? provider : super.getTargetComponent();
    }
}
