/*
 * Dialog-styled screen that shows a countdown and then requests a factory reset before finishing.
 * The home key is disabled and outside touches are ignored. Nothing here cancels the timer, so
 * leaving the screen does not stop the reset.
 */
package com.tortafen.account.ui;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.tortafen.account.utility.ItsBroadcastApi;
import com.tortafen.accountsystem.R;

public class UnBindDialogActivity extends BaseActivity {

    TextView mTextViewTitle;
    TextView mTextViewMessage;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_unbind_dialog;
    }

    @Override
    public void findViews() {

        mTextViewTitle = (TextView) findViewById(R.id.textview_title);
        mTextViewMessage = (TextView) findViewById(R.id.textView_message);
    }

    @Override
    public void setupViews() {

        ItsBroadcastApi.setHomeKeyEnabled(this, false);
        setFinishOnTouchOutside(false);

        // The size is given in raw pixels, so it is the same pixel size on every screen density.
        getWindow().setLayout(650, 420);

        mTextViewMessage.setText(R.string.unBindingHardwareWebService_content);

        // Count down, then factory-reset the device
        new CountDownTimer(11000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                int remaintime = (int) (millisUntilFinished / 1000);
                mTextViewTitle.setText(getString(R.string.unBindingHardwareWebService_title, remaintime));
            }

            @Override
            public void onFinish() {

                // The reset request is sent before finish, so the screen stays up until the
                // request has gone out.
                ItsBroadcastApi.factoryReset(UnBindDialogActivity.this);
                finish();
            }
        }.start();
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void getBundle() {
    }
}
