/*
 * A plain view whose four constructors pass straight to the parent, while its visibility setter
 * keeps it from showing.
 */
package com.oplus.bubbles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// Stays gone whatever visibility is requested.
public class InvisibleView extends View
{
    public InvisibleView(Context context) {
        super(context);
    }

    public InvisibleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InvisibleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InvisibleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setVisibility(int visibility) {
        // The argument is ignored and GONE is forwarded, so the view never draws and never takes
        // layout space.
        super.setVisibility(View.GONE);
    }
}
