/*
 * A stateless Consumer that hands each all apps icon to the store's static helper, which applies
 * the current update-dot setting to it.
 */
package com.android.launcher3.allapps;

import com.android.launcher3.BubbleTextView;

import java.util.function.Consumer;

/**
 * Gives an all apps icon the current setting of the app-update dot.
 */
class UpdateDotSwitchConsumer implements Consumer<BubbleTextView> {
    @Override
    public void accept(BubbleTextView bubbleTextView) {
        OplusAllAppsStore.applyAppUpdateDotSwitch(bubbleTextView);
    }
}
