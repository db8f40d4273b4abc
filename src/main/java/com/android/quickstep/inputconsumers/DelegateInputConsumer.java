/*
 * Base for consumers that wrap a delegate, with three states. Inactive forwards events and may
 * still take over. Active owns the gesture. Delegate-active has committed the gesture to the
 * delegate. Subclasses call setActive to take over. While active, hierarchy lookups return this
 * consumer and parent interception is refused. Otherwise both questions go to the delegate.
 */
package com.android.quickstep.inputconsumers;

import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.android.quickstep.InputConsumer;
import com.android.systemui.shared.system.InputMonitorCompat;

/**
 * A consumer that passes events to a delegate until it decides to take the gesture itself.
 */
public abstract class DelegateInputConsumer implements InputConsumer {

    protected static final int STATE_INACTIVE = 0;
    protected static final int STATE_ACTIVE = 1;
    protected static final int STATE_DELEGATE_ACTIVE = 2;

    protected final InputConsumer mDelegate;
    @Nullable
    protected final InputMonitorCompat mInputMonitor;

    protected int mState;
    /** Set while the circle-to-search (long press) case runs on the delegate. */
    public boolean mIsInCUI;

    public DelegateInputConsumer(InputConsumer delegate, @Nullable InputMonitorCompat inputMonitor) {
        mDelegate = delegate;
        mInputMonitor = inputMonitor;
        mState = STATE_INACTIVE;
    }

    public InputConsumer getDelegate() {
        return mDelegate;
    }

    @Override
    public boolean isConsumerDetachedFromGesture() {
        return mDelegate.isConsumerDetachedFromGesture();
    }

    @Override
    public boolean allowInterceptByParent() {
        // A parent may intercept only if the delegate allows it and this consumer has not taken
        // over.
        return mDelegate.allowInterceptByParent() && mState != STATE_ACTIVE;
    }

    @Override
    public InputConsumer getActiveConsumerInHierarchy() {
        if (mState == STATE_ACTIVE) {
            return this;
        }
        // If not active, the lookup walks down to whatever the delegate reports.
        return mDelegate.getActiveConsumerInHierarchy();
    }

    @Override
    public void onConsumerAboutToBeSwitched() {
        mDelegate.onConsumerAboutToBeSwitched();
    }

    /** Takes over the gesture: pilfers the pointers and cancels the delegate's gesture. */
    protected void setActive(MotionEvent ev) {
        mState = STATE_ACTIVE;
        // Without a monitor the pointers are not pilfered, but the delegate still gets the cancel.
        if (mInputMonitor != null) {
            mInputMonitor.pilferPointers();
        }
        // A copy turned into ACTION_CANCEL ends the delegate's gesture at the same position. It is
        // recycled here because it was obtained here.
        MotionEvent cancelEvent = MotionEvent.obtain(ev);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
        mDelegate.onMotionEvent(cancelEvent);
        cancelEvent.recycle();
    }
}
