/*
 * Maps each position of a row (first, middle, last, or alone) to the platform drawable state
 * attributes for that position.
 */
package com.android.launcher3.widget.picker;

/**
 * Where a row of the widget list stands among its neighbours, as the drawable states that
 * WidgetsListTableView adds to its own.
 */
public enum WidgetsListDrawableState {
    FIRST(android.R.attr.state_first),
    MIDDLE(android.R.attr.state_middle),
    LAST(android.R.attr.state_last),
    /**
     * A lone row carries both the first and the last state.
     */
    FIRST_AND_LAST(android.R.attr.state_first, android.R.attr.state_last);

    final int[] mStateSet;

    WidgetsListDrawableState(int... stateSet) {
        mStateSet = stateSet;
    }
}
