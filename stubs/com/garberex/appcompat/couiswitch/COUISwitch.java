// Stand-in for the phone maker's UI widget library (not served): its switch, here the platform switch.
package com.garberex.appcompat.couiswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class COUISwitch extends Switch {
    public COUISwitch(Context context) {
        super(context);
    }

    public COUISwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Told when the switch enters and leaves its loading state. */
    public interface OnLoadingStateChangedListener {
        void onStartLoading();

        void onStopLoading();
    }

    /** Whether the switch shows its loading state. */
    public boolean d;
    private OnLoadingStateChangedListener mLoadingListener;

    public void setOnLoadingStateChangedListener(OnLoadingStateChangedListener listener) {
        mLoadingListener = listener;
    }

    /** With a loading listener set, a toggle puts the switch into its loading state. */
    @Override
    public void toggle() {
        super.toggle();
        if (mLoadingListener != null && !d) {
            d = true;
            mLoadingListener.onStartLoading();
        }
    }

    /** Leaves the loading state. */
    public void f() {
        if (d) {
            d = false;
            if (mLoadingListener != null) {
                mLoadingListener.onStopLoading();
            }
        }
    }

    /** Sets the checked state; the platform switch animates the change when it is shown. */
    public void d(boolean checked, boolean animate) {
        setChecked(checked);
    }
}
