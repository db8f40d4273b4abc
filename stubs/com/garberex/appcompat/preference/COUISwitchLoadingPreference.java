// Stand-in for the phone maker's UI widget library (not served): a switch preference whose
// switch can show a loading state while the change it started is applied.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.couiswitch.COUISwitch;

public class COUISwitchLoadingPreference extends COUISwitchPreference {
    private int mEndRedDotMode;
    /** The switch widget of the bound view, null until bound. */
    public View d;
    private COUISwitch.OnLoadingStateChangedListener mLoadingListener;

    public COUISwitchLoadingPreference(Context context) {
        super(context);
    }

    public COUISwitchLoadingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISwitchLoadingPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAssignment(CharSequence assignment) {
        setSummary(assignment);
    }

    public void setEndRedDotMode(int mode) {
        if (mEndRedDotMode != mode) {
            mEndRedDotMode = mode;
            notifyChanged();
        }
    }

    /** Sets the listener told when the switch enters and leaves its loading state. */
    public void b(COUISwitch.OnLoadingStateChangedListener listener) {
        mLoadingListener = listener;
        if (d instanceof COUISwitch) {
            ((COUISwitch) d).setOnLoadingStateChangedListener(listener);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        d = findSwitch(holder.itemView);
        if (d instanceof COUISwitch) {
            ((COUISwitch) d).setOnLoadingStateChangedListener(mLoadingListener);
        }
    }

    private static View findSwitch(View view) {
        if (view instanceof android.widget.CompoundButton) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findSwitch(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
