/*
 * Per-icon callback that hands each BubbleTextView to OplusAllAppsStore.applyHighTempStateToView,
 * for use wherever a Consumer of icons is taken.
 */
package com.android.launcher3.allapps;

import com.android.launcher3.BubbleTextView;

import java.util.function.Consumer;

/**
 * Gives an all apps icon the current high-temperature protection state.
 */
class HighTempStateConsumer implements Consumer<BubbleTextView> {
    @Override
    public void accept(BubbleTextView bubbleTextView) {
        OplusAllAppsStore.applyHighTempStateToView(bubbleTextView);
    }
}
