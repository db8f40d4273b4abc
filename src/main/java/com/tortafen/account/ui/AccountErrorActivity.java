/*
 * Reuses UnknownErrorActivity's intent with its extras and only points it at this class, so both
 * screens read the error message the same way.
 */
package com.tortafen.account.ui;

import android.content.Context;
import android.content.Intent;

/** The error screen for an account that the server refuses (not the car's owner), carrying its message. */
public class AccountErrorActivity extends UnknownErrorActivity {

    public static Intent getIntent(Context context, String error) {
        return UnknownErrorActivity.getIntent(context, error).setClass(context, AccountErrorActivity.class);
    }
}
