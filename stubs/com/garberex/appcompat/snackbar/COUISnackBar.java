// Stand-in for the phone maker's UI widget library (not served): a snack bar with a message and an
// optional action, shown for a set time. Short names kept by callers: i = set action, j = show,
// d = dismiss.
package com.garberex.appcompat.snackbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class COUISnackBar extends LinearLayout {
    /** Told when the snack bar is shown and dismissed. */
    public interface OnStatusChangeListener {
        void onShown(COUISnackBar snackBar);

        void onDismissed(COUISnackBar snackBar);
    }

    private final TextView mContentView;
    private final TextView mActionView;
    private final Runnable mDismissRunnable = this::d;
    private OnStatusChangeListener mListener;
    private int mDuration;

    public COUISnackBar(Context context) {
        this(context, null);
    }

    public COUISnackBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUISnackBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mContentView = new TextView(context);
        mActionView = new TextView(context);
        mActionView.setVisibility(GONE);
        addView(mContentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mActionView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
    }

    /**
     * Makes a snack bar with the message and duration, placed at the bottom of the view's window
     * (raised by marginBottom); it shows on {@link #j()}.
     */
    public static COUISnackBar g(Context context, View view, String message, int duration,
            int marginBottom) {
        COUISnackBar snackBar = new COUISnackBar(context);
        snackBar.setContentText(message);
        snackBar.setDuration(duration);
        snackBar.setVisibility(GONE);
        View root = view != null ? view.getRootView() : null;
        if (root instanceof android.view.ViewGroup) {
            android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = marginBottom;
            ((android.view.ViewGroup) root).addView(snackBar, lp);
        }
        return snackBar;
    }

    /** How long a snack bar made by {@link #make} stays, in ms. */
    private static final int DEFAULT_DURATION = 3000;

    /** {@link #g} on the view's context with the default duration. */
    public static COUISnackBar make(View view, String message, int marginBottom) {
        return g(view.getContext(), view, message, DEFAULT_DURATION, marginBottom);
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        mListener = listener;
    }

    public void setContentText(String text) {
        mContentView.setText(text);
    }

    /** How long the snack bar stays, in ms; 0 or less keeps it until dismissed. */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    /** Sets the action text and its click listener. */
    public void i(String actionText, View.OnClickListener listener) {
        mActionView.setText(actionText);
        mActionView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            d();
        });
        mActionView.setVisibility(actionText == null || actionText.isEmpty() ? GONE : VISIBLE);
    }

    /** Shows the snack bar, dismissing it after the duration. */
    public void j() {
        removeCallbacks(mDismissRunnable);
        setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onShown(this);
        }
        if (mDuration > 0) {
            postDelayed(mDismissRunnable, mDuration);
        }
    }

    /** Dismisses the snack bar. */
    public void d() {
        removeCallbacks(mDismissRunnable);
        setVisibility(GONE);
        if (mListener != null) {
            mListener.onDismissed(this);
        }
    }
}
