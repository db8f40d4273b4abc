/*
 * A folder-name text field that recolours its cursor and selection handles with the colour from
 * COUIContextUtil.b for couiColorPrimary when it gains focus. It sets the highlight colour from
 * couiColorSecondary each time focus is requested. The constructor caches the primary colour, and
 * onFocusChanged recolours only when a fresh lookup differs from that cache. Focus requests are
 * refused while the launcher's floating-icon container is still running.
 */
package com.android.launcher3.folder;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.launcher.Launcher;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.R;
import com.garberex.appcompat.contextutil.COUIContextUtil;

public class OplusFolderNameEditText extends FolderNameEditText {
    private Context mContext;
    /**
     * The last primary colour seen. Because it starts at the constructor's value, drawables are
     * first tinted only after that value changes.
     */
    private int mCursorColor;

    public OplusFolderNameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mCursorColor = COUIContextUtil.b(context, R.attr.couiColorPrimary, 0);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            int primaryColor = COUIContextUtil.b(this.mContext, R.attr.couiColorPrimary, 0);
            // An unchanged colour skips creating the filter and touching the drawables.
            if (primaryColor != this.mCursorColor) {
                // SRC_ATOP keeps each drawable's shape and alpha and paints the new colour over
                // it.
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
                this.mCursorColor = primaryColor;
                Drawable textCursorDrawable = getTextCursorDrawable();
                Drawable textSelectHandleLeftDrawable = getTextSelectHandleLeft();
                Drawable textSelectHandleRightDrawable = getTextSelectHandleRight();
                Drawable textSelectHandleDrawable = getTextSelectHandle();
                // Each getter can return null when no such drawable is set, so each one is checked
                // on its own.
                if (textCursorDrawable != null) {
                    textCursorDrawable.setColorFilter(colorFilter);
                }
                if (textSelectHandleLeftDrawable != null) {
                    textSelectHandleLeftDrawable.setColorFilter(colorFilter);
                }
                if (textSelectHandleRightDrawable != null) {
                    textSelectHandleRightDrawable.setColorFilter(colorFilter);
                }
                if (textSelectHandleDrawable != null) {
                    textSelectHandleDrawable.setColorFilter(colorFilter);
                }
            }
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Returning false denies focus without calling the superclass, so no highlight colour is
        // set either.
        if (floatingIconAnimRunning()) {
            return false;
        }
        Context context = this.mContext;
        if (context != null) {
            setHighlightColor(COUIContextUtil.b(context, R.attr.couiColorSecondary, 0));
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * A context that is not a Launcher counts as no animation running.
     */
    private boolean floatingIconAnimRunning() {
        BaseActivity baseActivity = BaseActivity.fromContext(getContext());
        if (!(baseActivity instanceof Launcher)) {
            return false;
        }
        return !((Launcher) baseActivity).getFloatingIconContainer().isFinished();
    }
}
