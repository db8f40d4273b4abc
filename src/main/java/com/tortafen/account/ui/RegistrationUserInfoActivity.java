/*
 * Runs the registration pages in one container. It starts with the password page, or with the car
 * page alone in edit mode, and each page sends a message to the handler to move on. The pages
 * share the static mUserInfo, which the intent factories reset or replace, so a factory must be
 * called before the activity starts.
 */
package com.tortafen.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.tortafen.account.model.UserInfo;
import com.tortafen.accountsystem.R;

/**
 * The registration pages: password, then user info, then car info, each page filling the shared
 * mUserInfo and telling the pager handler its number when done; after the car page the screen
 * closes. In car-info edit mode only the car page is shown.
 */
public class RegistrationUserInfoActivity extends FragmentActivity {

    /**
     * Static so that the factories and every page see the same object; each getIntent call
     * replaces it with a new, empty one.
     */
    public static UserInfo mUserInfo = new UserInfo();
    private static final String KEY_EDIT_CAR_INFO = "bundle_key_edit_car_info";

    public static Intent getIntent(Context context, String phoneNumber) {
        // Resetting drops data from any earlier registration before the phone number is stored as
        // the account.
        mUserInfo = new UserInfo();
        mUserInfo.setAccount(phoneNumber);
        return new Intent(context, RegistrationUserInfoActivity.class);
    }

    public static Intent getIntentInEditCarInfoMode(Context context, UserInfo userInfo) {
        // The given object itself is kept, so edits on the car page change the caller's UserInfo.
        mUserInfo = userInfo;
        return new Intent(context, RegistrationUserInfoActivity.class).putExtra(KEY_EDIT_CAR_INFO, true);
    }

    /**
     * Bound to the main looper, so a page may send from any thread and the page switch still runs
     * on the UI thread.
     */
    private final Handler mHandlerViewPager = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Each new page receives this same handler, so it can report in turn.
                showPage(KeyinUserInfoFragment.newInstance(this));
            } else if (msg.what == 2) {
                showPage(KeyinCarInfoFragment.newInstance(this));
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_user_info);
        if (getIntent().getBooleanExtra(KEY_EDIT_CAR_INFO, false)) {
            showPage(KeyinCarInfoFragment.newInstance(mHandlerViewPager));
        } else {
            showPage(KeyinPasswordFragment.newInstance(mHandlerViewPager));
        }
    }

    private void showPage(Fragment page) {
        // replace removes the previous page, and no back stack entry is added, so Back leaves the
        // activity instead of returning to the previous page.
        getSupportFragmentManager().beginTransaction().replace(R.id.registration_page, page).commit();
    }
}
