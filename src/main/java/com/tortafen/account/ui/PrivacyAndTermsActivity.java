/*
 * Shows the privacy and terms layout and closes when the close button is tapped. No result is set
 * on closing, so a caller waiting for one gets RESULT_CANCELED.
 */
package com.tortafen.account.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tortafen.accountsystem.R;

/**
 * Shows the privacy policy and terms of use; closing it returns to the caller.
 */
public class PrivacyAndTermsActivity extends BaseActivity {

    public static Intent getIntent(Context context, boolean isFromRegistration) {
        // Uses the same registration extra key as the ads clause screen.
        return new Intent(context, PrivacyAndTermsActivity.class).putExtra("bundle_key_from_registration", isFromRegistration);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_privacy_and_terms;
    }

    @Override
    void findViews() {
    }

    @Override
    void getBundle() {
    }

    @Override
    void setupViews() {
    }

    @Override
    void setupListeners() {
        // The close button is the only view wired up; the other set-up steps do nothing here.
        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
