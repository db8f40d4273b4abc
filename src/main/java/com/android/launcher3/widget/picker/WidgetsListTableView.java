/*
 * A table layout whose drawable state also includes the state set of an attached
 * WidgetsListDrawableState, so its backgrounds and other drawables can match on those extra
 * states. With no state attached it behaves like a plain TableLayout.
 */
package com.android.launcher3.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;

public class WidgetsListTableView extends TableLayout {

    private WidgetsListDrawableState mListDrawableState;

    public WidgetsListTableView(Context context) {
        super(context);
    }

    public WidgetsListTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        WidgetsListDrawableState listDrawableState = mListDrawableState;
        if (listDrawableState == null) {
            return super.onCreateDrawableState(extraSpace);
        }
        // Extra space is reserved for the added states first, because mergeDrawableStates writes
        // them into that free room in the array.
        int[] createdDrawableState = super.onCreateDrawableState(
                extraSpace + listDrawableState.mStateSet.length);
        View.mergeDrawableStates(createdDrawableState, mListDrawableState.mStateSet);
        return createdDrawableState;
    }

    public void setListDrawableState(WidgetsListDrawableState drawableState) {
        // Equality here is by identity, so only a different object triggers refreshDrawableState,
        // and that call rebuilds the state through onCreateDrawableState.
        if (drawableState != mListDrawableState) {
            mListDrawableState = drawableState;
            refreshDrawableState();
        }
    }
}
