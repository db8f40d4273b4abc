/*
 * First registration screen, where the user agrees to the terms and moves on to the ad-clause
 * screen, reads the terms, or declines. While it is open, mobile data is switched off and the home
 * key is disabled. Declining records both consent states as disagreed, broadcasts upload requests,
 * re-enables the home key, announces that registration is complete and closes the screen. A hidden
 * tap counter sends a factory-mode broadcast, and any child result of RESULT_OK closes this screen
 * too.
 */
package com.tortafen.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.tortafen.account.utility.ItsBroadcastApi;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.utility.SettingsManager;
import com.tortafen.account.utility.TermsAndClauseHelper;
import com.tortafen.account.utility.googleAnalytics.BaseGoogleAnalytics;
import com.tortafen.account.widget.BaseCustomDialog;
import com.tortafen.accountsystem.R;
import com.tortafen.api.utility.UtilityApi;

public class StartRegistrationActivity extends BaseActivity {

    private String TAG = this.getClass().getSimpleName();

    /**
     * Taps left before the factory-mode broadcast. It is never reset, so the fifth tap and every
     * later one send it.
     */
    private int mOfflineCLickCount = 5;

    public static Intent getIntent(Context context) {

        Intent intent = new Intent(context, StartRegistrationActivity.class);
        // NEW_TASK lets a non-activity context start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilityApi.Network.setMobileDataEnabled(false);
        // Disabling is posted twice, at 0 and 500 ms, so the request is sent again after a short
        // delay as well as straight after onCreate returns.
        disableHomeKeyWithDelayTime(0);
        disableHomeKeyWithDelayTime(500);
    }

    private void disableHomeKeyWithDelayTime(long delayMilliseconds) {

        // The Handler binds to the calling thread's looper, the main thread here, and the posted
        // Runnable keeps a reference to the activity until it runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ItsBroadcastApi.setHomeKeyEnabled(StartRegistrationActivity.this, false);
            }
        }, delayMilliseconds);
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseGoogleAnalytics.onStartGaPageView(this, getString(R.string.ga_page_init));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_start_registeration;
    }

    @Override
    public void findViews() {
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void setupListeners() {

        findViewById(R.id.button_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseGoogleAnalytics.setGaClickEvent(StartRegistrationActivity.this, R.string.ga_category_init, R.string.ga_action_init_agree_and_continue);
                // Agreement is saved before the ad-clause screen opens, so it stays recorded even
                // if that screen is left without finishing.
                SettingsManager.User.setPrivacyAndTermsState(StartRegistrationActivity.this, SettingsManager.User.PrivacyAndTermsState.AGREE);
                startActivity(AdsClauseActivity.getIntent(StartRegistrationActivity.this, true));
            }
        });

        // Repeated taps open factory mode
        findViewById(R.id.textView_factory_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrementing before the check makes the count of 5 mean exactly five taps.
                --mOfflineCLickCount;
                if (mOfflineCLickCount <= 0) {
                    Intent intent = new Intent("VELVERA_FACTORY_MODE_ACTIVITY");
                    sendBroadcast(intent);
                }
            }
        });

        findViewById(R.id.textView_disagree_privacy_and_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseGoogleAnalytics.setGaClickEvent(StartRegistrationActivity.this, R.string.ga_category_init, R.string.ga_action_init_disagree);
                getDisagreePrivacyAndTermsDialog(StartRegistrationActivity.this).show();
            }
        });

        findViewById(R.id.textView_privacy_and_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseGoogleAnalytics.setGaClickEvent(StartRegistrationActivity.this, R.string.ga_category_init, R.string.ga_action_init_user_terms);
                Intent intent = PrivacyAndTermsActivity.getIntent(StartRegistrationActivity.this, false);
                startActivity(intent);
            }
        });
    }

    /**
     * Cancel only dismisses; confirm runs the whole decline path and closes the activity.
     */
    private BaseCustomDialog getDisagreePrivacyAndTermsDialog(final Activity activity) {

        final BaseCustomDialog dialog = new BaseCustomDialog(activity, R.style.AppThemeDialog);

        dialog.setTitle(activity.getString(R.string.dialog_disagree_privacy_and_terms_title));
        dialog.setMessage(activity.getString(R.string.dialog_disagree_privacy_and_terms_content));
        dialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(activity.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The disagree states are saved and their upload requested first, then the home
                // key disabled in onCreate is restored and the completion broadcasts go out. The
                // dialog is dismissed before finish so its window is not left attached to a
                // finished activity.
                uploadDisagreePrivacyAndTermsState();
                UtilityApi.Network.setMobileDataEnabled(false);
                ItsBroadcastApi.setHomeKeyEnabled(StartRegistrationActivity.this, true);
                sendBroadcast(new Intent("com.tortafen.initwidget"));
                sendBroadcast(new Intent("com.tortafen.register_completed"));
                dialog.dismiss();
                activity.finish();
            }
        });

        return dialog;
    }

    /**
     * Both consent states become DISAGREE before the two upload broadcasts are sent, so those
     * uploads see the new values.
     */
    private void uploadDisagreePrivacyAndTermsState() {

        KingwayAccountSdk.setPrivacyAndTermsState(this, SettingsManager.User.PrivacyAndTermsState.DISAGREE);
        KingwayAccountSdk.setAdsClauseState(getApplicationContext(), SettingsManager.User.AdsClauseState.DISAGREE);

        TermsAndClauseHelper.sendBroadcastUploadPrivacyAndTerms(this);
        TermsAndClauseHelper.sendBroadcastUploadAdsClause(this);
    }

    @Override
    public void getBundle() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK closes this screen; any other result code leaves it open for another
        // choice.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
