/*
 * An EditText that hands the back key to an OnBackKeyListener before the input method sees it. It
 * also shows or hides the soft keyboard through InputMethodManager. dispatchBackKey acts out the
 * same back in code: it hides the keyboard, drops focus and notifies the listener.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** The edit text that reports the back key to a listener and hides the keyboard on request. */
public class ExtendedEditText extends EditText {

    /** Told when the back key reaches the field while the keyboard is up. */
    public interface OnBackKeyListener {
        /**
         * Returning true consumes the key in onKeyPreIme; dispatchBackKey ignores the result.
         */
        boolean onBackKey();
    }

    private OnBackKeyListener mBackKeyListener;

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        mBackKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The back key is seen here before the input method consumes it to close itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Only the up event is checked, so the down always goes on to super. If the listener
            // is absent or returns false, the up goes on too and the input method handles it.
            if (mBackKeyListener != null && mBackKeyListener.onBackKey()) {
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /** Hides the keyboard, drops the focus and reports the back key to the listener. */
    public void dispatchBackKey() {
        hideKeyboard();
        clearFocus();
        if (mBackKeyListener != null) {
            mBackKeyListener.onBackKey();
        }
    }

    public void showKeyboard() {
        requestFocus();
        // Focus comes first so that this field is the view the input method serves; a null manager
        // leaves the call without effect.
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            // Uses this field's window token, so it acts on the keyboard of the window the field
            // is attached to.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
