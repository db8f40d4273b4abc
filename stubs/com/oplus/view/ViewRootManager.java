// Stand-in for the phone maker's framework helper com.oplus.view.ViewRootManager: a background
// blur drawable of the window a view is in, with its radius, corners and tint. The stand-in uses
// the platform's window background blur drawable; the framework's extra blur parameters are not
// applied.
package com.oplus.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewRootImpl;

import com.android.internal.graphics.drawable.BackgroundBlurDrawable;
import com.oplus.graphics.OplusBlurParam;

public class ViewRootManager {
    private final View mView;
    private BackgroundBlurDrawable mDrawable;

    public ViewRootManager(View view) {
        mView = view;
    }

    /** The blur drawable of the view's window, null while the view has no window. */
    public Drawable getBackgroundBlurDrawable() {
        if (mDrawable == null) {
            ViewRootImpl root = mView.getViewRootImpl();
            if (root != null) {
                mDrawable = root.createBackgroundBlurDrawable();
            }
        }
        return mDrawable;
    }

    public void setBlurRadius(int radius) {
        if (mDrawable != null) {
            mDrawable.setBlurRadius(radius);
        }
    }

    public void setCornerRadius(float radius) {
        if (mDrawable != null) {
            mDrawable.setCornerRadius(radius);
        }
    }

    public void setColor(int color) {
        if (mDrawable != null) {
            mDrawable.setColor(color);
        }
    }

    /** Framework blur parameters (material, mirror); the platform drawable has none. */
    public void setBlurParams(OplusBlurParam params) {
    }
}
