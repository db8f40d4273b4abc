/*
 * Shows the boot-up layout and finishes itself three seconds after its views are set up. It reads
 * no extras and wires no listeners.
 */
package com.tortafen.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.tortafen.accountsystem.R;

/**
 * A boot-up screen shown in place of the real one; it closes itself after three seconds.
 */
public class BootUpActivity extends BaseActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, BootUpActivity.class);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_boot_up;
    }

    @Override
    void findViews() {
    }

    @Override
    void getBundle() {
    }

    @Override
    void setupViews() {
        // new Handler() binds to the looper of the thread running onCreate, which is the main
        // thread; leaving the screen early does not cancel the delayed finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    @Override
    void setupListeners() {
    }
}
