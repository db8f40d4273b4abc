/*
 * A mutable holder for a popup widget shortcut's style id, launch intent and host component, with
 * plain getters, setters and a toString. Nothing is set or checked on construction, so each getter
 * returns null until its setter has been called.
 */
package com.android.launcher3.model;

import android.content.ComponentName;
import android.content.Intent;

/**
 * To represent the PopupWidget shortcut
 */
public class FixedPopupWidgetShortcutInfo {

    private static final String TAG = "FixedPopupWidgetShortcutInfo";

    /**
     * No default value; it is null until setStyleId is called.
     */
    private String mStyleId;

    // The shortcut launch intent
    private Intent mIntent;

    // The shortcut host ComponentName
    private ComponentName mHostComponent;

    public ComponentName getHostComponent() {
        return mHostComponent;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public String getStyleId() {
        return mStyleId;
    }

    public void setHostComponent(ComponentName component) {
        mHostComponent = component;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    public void setStyleId(String styleId) {
        mStyleId = styleId;
    }

    @Override
    public String toString() {
        // Only the style id is wrapped in quotes, so its start and end stay visible in log output
        // even when it contains spaces.
        return "FixedPopupWidgetShortcutInfo{"
                + "mStyleId=\"" + mStyleId + '"'
                + ", mIntent="+ mIntent
                + ", mHostComponent=" + mHostComponent + '}';
    }
}
