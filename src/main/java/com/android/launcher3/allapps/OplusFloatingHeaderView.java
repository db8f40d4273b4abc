/*
 * Floating header that watches global layouts while attached and reports changes in its maximum
 * translation. On attach it registers a global layout listener on the current view tree observer,
 * and on detach it removes it. On each layout pass with profile management active, it recomputes
 * the expected height. It calls the registered listener only if mMaxTranslation changed.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.android.launcher3.R;
import com.android.launcher3.aer.ProvisionManager;
import com.oplus.basecommon.log.LogUtils;

public class OplusFloatingHeaderView extends FloatingHeaderView {
    private static final String TAG = "OplusFloatingHeaderView";
    private ViewTreeObserver.OnGlobalLayoutListener mViewTreeListenerForHeightChange;
    private ViewTreeObserver mViewTreeObserverForHeightChange;
    private GlobalLayoutAndMaxTranslationChange mMaxTranslationChangeListener;

    public OplusFloatingHeaderView(Context context) {
        super(context);
    }

    public OplusFloatingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor replaces the header top padding with a dimension and applies it as
        // the top padding. The one-argument constructor keeps the parent's values.
        mHeaderTopPadding = context.getResources().getDimensionPixelSize(R.dimen.all_apps_header_top_padding_aer);
        setPadding(getPaddingLeft(), mHeaderTopPadding, getPaddingRight(), getPaddingBottom());
    }

    private void addOnGlobalLayoutListenerForHeightChange() {
        // The observer is stored so that removal uses the same instance the listener was added to.
        mViewTreeObserverForHeightChange = getViewTreeObserver();
        if (mViewTreeObserverForHeightChange == null) {
            LogUtils.d(TAG, "addOnGlobalLayoutListenerForHeightChange failed get");
            return;
        }
        mViewTreeListenerForHeightChange = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Without profile management, no height is recomputed here.
                if (!ProvisionManager.getInstance().isProfileManage()) {
                    return;
                }
                // This snapshot is taken before updateExpectedHeight so a change can be detected.
                // For example, 120 before and 80 after triggers the callback, while equal values
                // do not.
                int oldMaxTranslation = mMaxTranslation;
                updateExpectedHeight();
                if (oldMaxTranslation != mMaxTranslation) {
                    if (mMaxTranslationChangeListener != null) {
                        mMaxTranslationChangeListener.onGlobalLayoutAndMaxTranslationChange();
                    } else {
                        LogUtils.d(TAG, "updateExpectedHeight listener is null");
                    }
                }
            }
        };

        mViewTreeObserverForHeightChange.addOnGlobalLayoutListener(mViewTreeListenerForHeightChange);

        LogUtils.d(TAG, "addOnGlobalLayoutListenerForHeightChange ");
    }

    private void removeOnGlobalLayoutListenerForHeightChange() {
        // Skipped if the observer was never obtained or is no longer alive. The field is cleared
        // only after a removal.
        if (mViewTreeObserverForHeightChange != null && mViewTreeObserverForHeightChange.isAlive()) {
            mViewTreeObserverForHeightChange.removeOnGlobalLayoutListener(mViewTreeListenerForHeightChange);
            mViewTreeObserverForHeightChange = null;
            LogUtils.d(TAG, "removeOnGlobalLayoutListenerForHeightChange done");
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        addOnGlobalLayoutListenerForHeightChange();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeOnGlobalLayoutListenerForHeightChange();
    }

    public void setMaxTranslationChangeListener(GlobalLayoutAndMaxTranslationChange listener) {
        mMaxTranslationChangeListener = listener;
    }

    public interface GlobalLayoutAndMaxTranslationChange {
        void onGlobalLayoutAndMaxTranslationChange();
    }
}
