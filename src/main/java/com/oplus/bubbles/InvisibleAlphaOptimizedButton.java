/*
 * A button whose four constructors pass straight to the parent, so it can be built from code or
 * inflated from a layout, while its visibility setter keeps it from showing.
 */
package com.oplus.bubbles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.wm.shell.common.AlphaOptimizedButton;

// Stays gone whatever visibility is requested.
public class InvisibleAlphaOptimizedButton extends AlphaOptimizedButton
{
    public InvisibleAlphaOptimizedButton(Context context) {
        super(context);
    }

    public InvisibleAlphaOptimizedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InvisibleAlphaOptimizedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InvisibleAlphaOptimizedButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setVisibility(int visibility) {
        // The requested value is dropped and GONE is forwarded instead, so calls asking for
        // VISIBLE or INVISIBLE have no effect and the button takes no layout space.
        super.setVisibility(View.GONE);
    }
}
