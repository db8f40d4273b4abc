/*
 * Builds a single-line EditText in code. Once initialize has run, each text change goes to the app
 * list as the search query and the list scrolls to the top. Focus changes of the box are copied
 * into the adapter's keyboard flag. Both setAllApp and initialize must be called before typing
 * filters anything; until then, changes are ignored.
 */
package com.android.launcher.powersave.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.launcher.powersave.model.SuperPowerSaveSelectAppsList;
import com.android.launcher.powersave.view.SuperPowerSaveSelectAppRecyclerView;
import com.android.launcher.powersave.view.SuperPowerSaveSelectAppsAdapter;
import com.android.launcher3.R;

/** Search box of the super power save "select app" screen: its text narrows the app list. */
public class SuperPowerSaveSearchContainerLayout extends FrameLayout implements TextWatcher {
    private final EditText mInput;
    private SuperPowerSaveSelectAppsList mApps;
    private SuperPowerSaveSelectAppRecyclerView mRecyclerView;

    public SuperPowerSaveSearchContainerLayout(Context context) {
        this(context, null);
    }

    public SuperPowerSaveSearchContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInput = new EditText(context);
        mInput.setSingleLine(true);
        mInput.setHint(R.string.all_apps_search_bar_hint);
        addView(mInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAllApp(SuperPowerSaveSelectAppsList apps) {
        mApps = apps;
    }

    public void initialize(SuperPowerSaveSelectAppRecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // Listeners are attached only here, so text and focus changes go unseen if initialize is
        // never called.
        mInput.addTextChangedListener(this);
        mInput.setOnFocusChangeListener((v, hasFocus) -> setKeyBoardShow(hasFocus));
    }

    public void hideKeyBoard() {
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        }
        // Clearing focus already fires the focus listener with false. The explicit call below also
        // covers a box that had no focus or no listener yet.
        mInput.clearFocus();
        setKeyBoardShow(false);
    }

    private void setKeyBoardShow(boolean show) {
        if (mRecyclerView != null && mRecyclerView.getAdapter() instanceof SuperPowerSaveSelectAppsAdapter) {
            ((SuperPowerSaveSelectAppsAdapter) mRecyclerView.getAdapter()).setKeyBoardShow(show);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mApps != null) {
            mApps.setSearchQuery(s.toString());
        }
        if (mRecyclerView != null) {
            // The list returns to the top so the first matches stay in view after it shrinks.
            mRecyclerView.scrollToPosition(0);
        }
    }
}
