/*
 * Error screen started with a message in its intent. It disables the home key on creation, sets no
 * listeners, and keeps the message in mErrorMsg after getBundle reads it.
 */
package com.tortafen.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortafen.account.utility.ItsBroadcastApi;
import com.tortafen.accountsystem.R;

public class UnknownErrorActivity extends BaseActivity {


    public static final String BUNDLE_ERROR_MSG = "bundle_error_msg";

    /**
     * Starts empty; getBundle replaces it, with null when the extra is absent.
     */
    String mErrorMsg = "";

    /**
     * NEW_TASK lets a non-activity context start this screen; error is stored under
     * BUNDLE_ERROR_MSG.
     */
    public static Intent getIntent(Context context, String error) {

        Intent intent = new Intent(context, UnknownErrorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BUNDLE_ERROR_MSG, error);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ItsBroadcastApi.setHomeKeyEnabled(this, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_unknown_error;
    }

    @Override
    public void findViews() {
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void getBundle() {

        mErrorMsg = getIntent().getStringExtra(BUNDLE_ERROR_MSG);
    }
}
