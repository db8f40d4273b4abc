/*
 * Collects a new password twice for a phone number that was verified earlier with a captcha,
 * checks it locally, and sends it Base64-encoded to the server in a background task. The phone
 * number, captcha and origin travel in the launching intent built by getIntent and are read back
 * into fields by getBundle. On a success code the encoded password is handed on, either to
 * ChangePasswordActivity or to LoginActivity depending on the origin string, and the screen
 * closes.
 */
package com.tortafen.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.web.VelveRaDialogWebAsyncTask;
import com.tortafen.account.web.WebAgent;
import com.tortafen.account.web.parse.NoMessageParse;
import com.tortafen.account.web.post.ChangeNewPasswordPost;
import com.tortafen.accountsystem.R;
import com.tortafen.api.login.utils.MemberUtils;
import com.tortafen.api.login.utils.PasswordEditText;
import com.tortafen.api.utility.Encoder;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executors;

public class ResetPasswordActivity extends BaseActivity {

    public static final String BUNDLE_KEY_CAPTCHA = "bundle_key_captcha";

    private PasswordEditText mEditTextPassword;
    private PasswordEditText mEditTextPasswordConfirm;

    String mPhoneNumber;
    String mCaptcha;
    String mBundleComeFrom;

    /**
     * The three extra keys must match the strings read in getBundle, so a renamed key has to
     * change in both places; phoneName is stored as the phone number.
     */
    public static Intent getIntent(Context context, String phoneName, String captcha, String comeFromWhere) {

        Intent intent = new Intent(context, ResetPasswordActivity.class);
        intent.putExtra("bundle_key_phone_number", phoneName);
        intent.putExtra(BUNDLE_KEY_CAPTCHA, captcha);
        intent.putExtra("bundle_key_come_from", comeFromWhere);

        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    public void findViews() {
        mEditTextPassword = (PasswordEditText) findViewById(R.id.edittext_password);
        mEditTextPasswordConfirm = (PasswordEditText) findViewById(R.id.edittext_confirm_password);
    }

    @Override
    public void setupViews() {

        TextView textViewPhoneNumber = (TextView) findViewById(R.id.textview_phonenumber);
        // mPhoneNumber is filled by getBundle, so getBundle must run before this for the number to
        // appear.
        textViewPhoneNumber.setText(mPhoneNumber);
    }

    @Override
    public void setupListeners() {

        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswordBeforeSend();
            }
        });
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so only one field shows an
     * error at a time: the password's emptiness and format, then the same for the confirmation,
     * then equality. Only when all pass is the password encoded and sent. Example: "abc123" and
     * "abc124", both well formed, reach the equality test and the error lands on the confirmation
     * field.
     */
    private void checkPasswordBeforeSend() {

        if (mEditTextPassword.isEmpty()) {

            mEditTextPassword.setError(MemberUtils.getErrorMessageWithFontColor("\u5bc6\u78bc\u4e0d\u53ef\u8f38\u5165\u7a7a\u767d\uff0c\u8acb\u518d\u78ba\u8a8d\u60a8\u8f38\u5165\u7684\u5bc6\u78bc\u662f\u5426\u6b63\u78ba"));

        } else if (!mEditTextPassword.isFormat()) {

            mEditTextPassword.setError(MemberUtils.getErrorMessageWithFontColor("\u5bc6\u78bc\u683c\u5f0f\u932f\u8aa4\uff0c\u8acb\u518d\u78ba\u8a8d\u60a8\u8f38\u5165\u7684\u5bc6\u78bc\u662f\u5426\u6b63\u78ba"));

        } else if (mEditTextPasswordConfirm.isEmpty()) {

            mEditTextPasswordConfirm.setError(MemberUtils.getErrorMessageWithFontColor("\u78ba\u8a8d\u5bc6\u78bc\u4e0d\u53ef\u8f38\u5165\u7a7a\u767d\uff0c\u8acb\u518d\u78ba\u8a8d\u60a8\u8f38\u5165\u7684\u5bc6\u78bc\u662f\u5426\u6b63\u78ba"));

        } else if (!mEditTextPasswordConfirm.isFormat()) {

            mEditTextPasswordConfirm.setError(MemberUtils.getErrorMessageWithFontColor("\u78ba\u8a8d\u5bc6\u78bc\u683c\u5f0f\u932f\u8aa4\uff0c\u8acb\u518d\u78ba\u8a8d\u60a8\u8f38\u5165\u7684\u5bc6\u78bc\u662f\u5426\u6b63\u78ba"));

        } else if (!mEditTextPassword.getText().toString().equals(mEditTextPasswordConfirm.getText().toString())) {

            // A plain String comparison, so the two entries must match exactly, case included.
            mEditTextPasswordConfirm.setError(MemberUtils.getErrorMessageWithFontColor("\u78ba\u8a8d\u5bc6\u78bc\u8207\u539f\u5bc6\u78bc\u4e0d\u540c\uff0c\u8acb\u518d\u78ba\u8a8d\u60a8\u8f38\u5165\u7684\u5bc6\u78bc\u662f\u5426\u6b63\u78ba"));

        } else {

            try {
                // The server and the later passcode calls receive only this encoded form. If
                // encoding throws, the trace is printed and nothing is sent, with no message shown
                // to the user.
                String encodePassword = Encoder.getBase64Encode(mEditTextPassword.getText().toString());
                changeNewPasswordWebService(this, mPhoneNumber, mCaptcha, encodePassword);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * getWebAgentResult builds the request on the task's worker, adding the passcode
     * KingwayAccountSdk returns for this device, and the WebCallback methods receive the outcome.
     * A new cached thread pool is created for every call.
     */
    private void changeNewPasswordWebService(final Activity activity, final String phoneNumber, final String captcha, final String encodePassword) {

        new VelveRaDialogWebAsyncTask<>(activity, new WebAgentCallback<NoMessageParse>() {

            @Override
            public NoMessageParse getWebAgentResult() throws Exception {
                ChangeNewPasswordPost post = new ChangeNewPasswordPost(phoneNumber, captcha, encodePassword, KingwayAccountSdk.getPasscodeByDeviceId(activity));
                return WebAgent.changeNewPassword(activity, post);
            }
        }).setWebCallback(new WebCallback<NoMessageParse>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResultSucceed(NoMessageParse result) {

                // Result code 1 is the only success; any other code shows the server's error
                // message and keeps the screen open so the user can try again.
                switch (result.getResultCode()) {
                    case 1:

                        // equals is called on mBundleComeFrom, so the come-from extra must always
                        // be supplied when launching this screen.
                        if (mBundleComeFrom.equals("key_change_password")) {
                            ChangePasswordActivity.getPassCode(activity, phoneNumber, encodePassword);
                            ChangePasswordActivity.setIsRunning(false);
                        } else {
                            LoginActivity.getPassCodeThenGetLKUserDataWebService(activity, phoneNumber, encodePassword);
                        }
                        finish();
                        break;

                    default:

                        UtilityApi.showToast(activity, result.getErrorMsg());
                        break;
                }
            }

            @Override
            public void onResultFail() {

                // Reached when no parsed result arrives, so a generic network error is shown
                // instead of a server message.
                UtilityApi.showToast(activity, R.string.network_connect_error);
            }

            @Override
            public void onResultFinal() {
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void getBundle() {

        // Each extra absent from the intent leaves its field null.
        mPhoneNumber = getIntent().getStringExtra("bundle_key_phone_number");
        mCaptcha = getIntent().getStringExtra(BUNDLE_KEY_CAPTCHA);
        mBundleComeFrom = getIntent().getStringExtra("bundle_key_come_from");
    }
}
