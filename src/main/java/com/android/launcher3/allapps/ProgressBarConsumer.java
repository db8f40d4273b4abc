/*
 * Wraps one AppInfo in a Consumer so it can be applied to each icon in turn. accept hands the app
 * and the icon to the store's static helper, which applies that app's progress to the icon.
 */
package com.android.launcher3.allapps;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.model.data.AppInfo;

import java.util.function.Consumer;

/**
 * Shows the install progress of one app on the all apps icons that show it.
 */
class ProgressBarConsumer implements Consumer<BubbleTextView> {
    private final AppInfo mAppInfo;

    /** {@code unused} is kept for the callers' argument list. */
    ProgressBarConsumer(AppInfo appInfo, int unused) {
        mAppInfo = appInfo;
    }

    @Override
    public void accept(BubbleTextView bubbleTextView) {
        OplusAllAppsStore.applyProgressBarToView(mAppInfo, bubbleTextView);
    }
}
