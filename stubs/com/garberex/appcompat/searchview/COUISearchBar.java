// Stand-in for the phone maker's UI widget library (not served): a search bar, here a horizontal
// layout around an edit text, in the normal state (0) or the editing state (1).
package com.garberex.appcompat.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class COUISearchBar extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_EDIT = 1;

    /** Told where the bar's background is drawn when that changes. */
    public interface OnSearchBarBackgroundBoundsChangedListener {
        void onBackgroundBoundsChanged(int left, int top, int right, int bottom);
    }

    /** Told when the bar's animation to a state starts and ends. */
    public interface OnAnimationListener {
        void onAnimationStart(int state);

        void onAnimationEnd(int state);

        default void onUpdate(int state, android.animation.ValueAnimator animator) {
        }
    }

    private OnAnimationListener mOnAnimationListener;
    private final EditText mSearchEditText;
    private final ImageButton mOuterPrimaryButton;
    private final ImageButton mQuickDeleteButton;
    private final android.widget.TextView mFunctionalButton;
    private int mSearchAnimateType;
    private int mSearchState = STATE_NORMAL;
    private boolean mUseResponsivePadding = true;
    private boolean mInputMethodAnimationEnabled = true;
    private OnSearchBarBackgroundBoundsChangedListener mBoundsListener;

    public COUISearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public COUISearchBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(HORIZONTAL);
        mSearchEditText = new EditText(context);
        mSearchEditText.setSingleLine(true);
        // In the normal state a tap on the field is a click, not a focus: the field takes the
        // focus by touch only while the bar edits
        mSearchEditText.setFocusableInTouchMode(false);
        addView(mSearchEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mQuickDeleteButton = new ImageButton(context);
        mQuickDeleteButton.setOnClickListener(v -> mSearchEditText.setText(""));
        addView(mQuickDeleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mOuterPrimaryButton = new ImageButton(context);
        addView(mOuterPrimaryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mFunctionalButton = new android.widget.TextView(context);
        addView(mFunctionalButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Faded out, the bar takes no touch: the launcher's colour mode leaves it faded out but
     * visible and full width over the colour buttons, which sit under it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return getAlpha() > 0f && super.dispatchTouchEvent(ev);
    }

    /** The button that clears the search text. */
    public ImageButton getQuickDeleteButton() {
        return mQuickDeleteButton;
    }

    /** The text button at the end of the bar (such as cancel). */
    public android.widget.TextView getFunctionalButton() {
        return mFunctionalButton;
    }

    /** The icon of the button beside the search field. */
    public void setOuterPrimaryButton(android.graphics.drawable.Drawable icon) {
        mOuterPrimaryButton.setImageDrawable(icon);
    }

    /** The search icon at the start of the field. */
    public void setSearchViewIcon(android.graphics.drawable.Drawable icon) {
        mSearchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    public void setSearchBackgroundColor(android.content.res.ColorStateList color) {
        setBackgroundTintList(color);
    }

    /** How the bar animates between its states. */
    public void setSearchAnimateType(int type) {
        mSearchAnimateType = type;
    }

    /** Shows (or hides) the input method for the search field. */
    public void openSoftInput(boolean open) {
        android.view.inputmethod.InputMethodManager imm = getContext().getSystemService(
                android.view.inputmethod.InputMethodManager.class);
        if (imm == null) {
            return;
        }
        if (open) {
            mSearchEditText.requestFocus();
            imm.showSoftInput(mSearchEditText, 0);
        } else {
            imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        }
    }

    /** The button beside the search field (for the list's options). */
    public ImageButton getOuterPrimaryButton() {
        return mOuterPrimaryButton;
    }

    public EditText getSearchEditText() {
        return mSearchEditText;
    }

    public int getSearchState() {
        return mSearchState;
    }

    /** Switches to the state at once: the edit text takes the focus in the editing state. */
    public void changeStateImmediately(int state) {
        mSearchState = state;
        mSearchEditText.setFocusableInTouchMode(state == STATE_EDIT);
        if (state == STATE_EDIT) {
            mSearchEditText.requestFocus();
        } else {
            mSearchEditText.clearFocus();
        }
    }

    /** Whether the bar animates along with the input method showing or hiding. */
    public void setInputMethodAnimationEnabled(boolean enabled) {
        mInputMethodAnimationEnabled = enabled;
    }

    /** Switches to the state (this stand-in does not animate: the change starts and ends at once). */
    public void changeStateWithAnimation(int state) {
        if (mOnAnimationListener != null) {
            mOnAnimationListener.onAnimationStart(state);
        }
        changeStateImmediately(state);
        if (mOnAnimationListener != null) {
            mOnAnimationListener.onAnimationEnd(state);
        }
    }

    public void setOnAnimationListener(OnAnimationListener listener) {
        mOnAnimationListener = listener;
    }

    /** Whether the horizontal padding follows the window width. */
    public void setUseResponsivePadding(boolean useResponsivePadding) {
        mUseResponsivePadding = useResponsivePadding;
        requestLayout();
    }

    public void setOnSearchBarBackgroundBoundsChangedListener(
            OnSearchBarBackgroundBoundsChangedListener listener) {
        mBoundsListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && mBoundsListener != null) {
            mBoundsListener.onBackgroundBoundsChanged(0, 0, r - l, b - t);
        }
    }
}
