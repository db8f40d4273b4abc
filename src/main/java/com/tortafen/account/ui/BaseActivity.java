/*
 * Fixes the set-up order every account screen follows in onCreate. The layout comes first so that
 * findViewById works, then intent extras, view lookup, filling and listeners. The steps are
 * package-private, so only this package's screens can implement them.
 */
package com.tortafen.account.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * The account screens' frame: sets the layout, reads the intent, then finds, fills and wires the
 * views, in that order.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        getBundle();
        findViews();
        setupViews();
        setupListeners();
    }

    abstract int getLayoutId();

    abstract void findViews();

    abstract void getBundle();

    abstract void setupViews();

    abstract void setupListeners();
}
