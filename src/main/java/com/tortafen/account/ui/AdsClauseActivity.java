/*
 * Shows the ads clause and waits for an agree or disagree tap. Both buttons call answer. answer
 * saves the choice through the account SDK, broadcasts an upload request, sets RESULT_OK only when
 * the intent marked a registration caller, and then closes. The layout has nothing to find or
 * fill, so those BaseActivity steps are empty.
 */
package com.tortafen.account.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.utility.SettingsManager;
import com.tortafen.account.utility.TermsAndClauseHelper;
import com.tortafen.accountsystem.R;

/**
 * The ads clause: agreeing or not is stored and sent for upload; when opened from the
 * registration, the answer also ends the registration start screen (RESULT_OK).
 */
public class AdsClauseActivity extends BaseActivity {

    /**
     * getBundle sets this, and BaseActivity calls it before setupListeners, so it is ready before
     * any tap.
     */
    private boolean mIsFromRegistration;

    public static Intent getIntent(Context context, boolean isFromRegistration) {
        // The extra key must match the one getBundle reads.
        return new Intent(context, AdsClauseActivity.class).putExtra("bundle_key_from_registration", isFromRegistration);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_ads_clause;
    }

    @Override
    void findViews() {
    }

    @Override
    void getBundle() {
        // A missing extra counts as not coming from registration.
        mIsFromRegistration = getIntent().getBooleanExtra("bundle_key_from_registration", false);
    }

    @Override
    void setupViews() {
    }

    @Override
    void setupListeners() {
        findViewById(R.id.button_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(SettingsManager.User.AdsClauseState.AGREE);
            }
        });
        findViewById(R.id.button_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(SettingsManager.User.AdsClauseState.DISAGREE);
            }
        });
    }

    private void answer(SettingsManager.User.AdsClauseState state) {
        KingwayAccountSdk.setAdsClauseState(getApplicationContext(), state);
        TermsAndClauseHelper.sendBroadcastUploadAdsClause(this);
        // A caller not coming from registration gets the default RESULT_CANCELED, whatever the
        // answer.
        if (mIsFromRegistration) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
