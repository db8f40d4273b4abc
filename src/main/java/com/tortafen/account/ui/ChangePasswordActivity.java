/*
 * Asks the user for a password for the given phone number, checks it locally, and exchanges it
 * with the server for a new passcode, while the home key is blocked. onCreate disables the home
 * key and raises the static isRunning flag; only the success branch of getPassCode re-enables the
 * key, clears the flag and finishes the screen. After validation the password is Base64-encoded,
 * decoded again inside the request, and turned into the posted value by TokenEncode.getPhoneID,
 * while the Base64 form is what gets stored in UserInfo. The forget-password link instead requests
 * a captcha and hands over to CaptchaActivity in the change-password flow.
 */
package com.tortafen.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortafen.account.model.UserInfo;
import com.tortafen.account.utility.ItsBroadcastApi;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.utility.SettingsManager;
import com.tortafen.account.web.VelveRaDialogWebAsyncTask;
import com.tortafen.account.web.WebAgent;
import com.tortafen.account.web.parse.GetPassParse;
import com.tortafen.account.web.parse.NoMessageParse;
import com.tortafen.account.web.post.GetPassByPhonePost;
import com.tortafen.account.web.post.SendForgetPasswordCaptchaPost;
import com.tortafen.accountsystem.R;
import com.tortafen.api.login.utils.MemberUtils;
import com.tortafen.api.login.utils.PasswordEditText;
import com.tortafen.api.utility.Encoder;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.utility.encode.TokenEncode;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executors;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * Shared across all instances: set to true in onCreate and cleared only by a successful
     * getPassCode, so onDestroy leaves it unchanged.
     */
    private static boolean isRunning = false;
    private PasswordEditText mEditTextPassword;

    public static synchronized boolean isRunning() {
        return isRunning;
    }

    public static void setIsRunning(boolean _isRunning) {
        isRunning = _isRunning;
    }

    String mPhoneNumber;
    /**
     * FLAG_ACTIVITY_NEW_TASK allows this intent to be started from a Context that is not an
     * Activity.
     */
    public static Intent getIntent(Context context, String phoneName) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        intent.putExtra("bundle_key_phone_number", phoneName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 密碼修改畫面遮罩Home鍵
        ItsBroadcastApi.setHomeKeyEnabled(this, false);
        // 記錄密碼修改畫面是否正在執行
        setIsRunning(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    void findViews() {
        mEditTextPassword = (PasswordEditText) findViewById(R.id.edittext_password);
    }

    /**
     * Shows the phone number from getBundle, which must already have run.
     */
    @Override
    void setupViews() {
        ((TextView)findViewById(R.id.textview_phonenumber)).setText(mPhoneNumber);
    }

    @Override
    void setupListeners() {
        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAccountBeforeSend();

            }
        });
        findViewById(R.id.textView_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen through the captcha flow; the home key state and isRunning
                // are left as they are here.
                sendForgetPasswordCaptchaWebService(ChangePasswordActivity.this, mPhoneNumber);
            }
        });
    }

    private void checkAccountBeforeSend(){
        // The checks run in order: empty first, then format, and only input that passes both is
        // sent.
        if (mEditTextPassword.isEmpty()) {
            mEditTextPassword.setError(MemberUtils.getErrorMessageWithFontColor("密碼不可輸入空白，請再確認您輸入的密碼是否正確"));
        } else if (!mEditTextPassword.isFormat()) {
            mEditTextPassword.setError(MemberUtils.getErrorMessageWithFontColor("密碼格式錯誤，請再確認您輸入的密碼是否正確"));
        }

        //判斷通過後，就可以開始取密碼
        else {
            try {
                // If encoding throws, the exception is only printed and no request is made.
                String passwordBase64Encode = Encoder.getBase64Encode(mEditTextPassword.getText().toString());

                getPassCode(this, mPhoneNumber, passwordBase64Encode);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Static so it can run against any Activity; the success branch finishes the activity passed
     * in, not necessarily this one.
     */
    public static void getPassCode(final Activity activity, final String phoneNumber, final String passwordBase64Encode){
        new VelveRaDialogWebAsyncTask<GetPassParse>(activity, new WebAgentCallback<GetPassParse>(){

            @Override
            public GetPassParse getWebAgentResult() {
                String encodePassword = "";
                try {
                    // Undoes the Base64 step and turns the plain password into the value that is
                    // posted; a decode failure is only printed and the request still goes ahead.
                    encodePassword = TokenEncode.getPhoneID(Encoder.getBase64Decode(passwordBase64Encode));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                GetPassByPhonePost getPassByPhonePost = new GetPassByPhonePost(activity, phoneNumber, encodePassword);
                return WebAgent.PassCode.getPassCodeByPhone(activity, getPassByPhonePost);
            }
        })
                .setWebCallback(new WebCallback<GetPassParse>(){
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResultSucceed(GetPassParse result) {
                        switch (result.getResultCode()){
                            case 1: {

                                // 把新密碼存到系統裡
                                UserInfo user = SettingsManager.User.getUserInfo(activity);
                                // Stores the Base64 form of the new password in the saved user
                                // info, not the value that was posted.
                                user.setPassword(passwordBase64Encode);
                                SettingsManager.User.setUserInfo(activity, user);

                                // Saves the new passcode returned by the server together with its
                                // update time.
                                WebAgent.PassCode.setPassCodeAndLastUpdatedTime(activity, result);

                                // 解除密碼修改畫面遮罩Home鍵
                                ItsBroadcastApi.setHomeKeyEnabled(activity, true);
                                // 紀錄密碼修改畫面不再執行
                                setIsRunning(false);

                                activity.finish();

                                break;
                            }
                            // A wrong account or password: shows the server's message if there is
                            // one, otherwise a fixed fallback text.
                            case -4:{
                                if (UtilityApi.checkStringNotEmpty(result.getErrorMsg())){
                                    UtilityApi.showToast(activity, result.getErrorMsg());
                                } else {
                                    UtilityApi.showToast(activity, "帳號或密碼錯誤");
                                }
                                break;
                            }

                            default:{
                                UtilityApi.showToast(activity, result.getErrorMsg());
                                break;
                            }
                        }
                    }

                    @Override
                    public void onResultFail() {
                        UtilityApi.showToast(activity, R.string.network_connect_error);
                    }

                    @Override
                    public void onResultFinal() {

                    }
                })
                .executeOnExecutor(Executors.newCachedThreadPool());
    }

    /** 忘記密碼、修改密碼 - 取得驗證碼 */
    private void sendForgetPasswordCaptchaWebService(final Activity activity, final String phoneNumber) {
        new VelveRaDialogWebAsyncTask<NoMessageParse>(activity, new WebAgentCallback<NoMessageParse>() {

            @Override
            public NoMessageParse getWebAgentResult() throws Exception {
                SendForgetPasswordCaptchaPost sendForgetPasswordCaptchaPost = new SendForgetPasswordCaptchaPost(phoneNumber, KingwayAccountSdk.getPasscodeByDeviceId(activity));
                return WebAgent.sendForgetPasswordCaptcha(activity, sendForgetPasswordCaptchaPost);
            }
        })
                .setWebCallback(new WebCallback<NoMessageParse>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResultSucceed(NoMessageParse result) {
                        // Code 1 means the SMS was sent, so the user continues on the captcha
                        // screen marked as the change-password flow and this screen closes.
                        if(result.getResultCode() == 1){
                            startActivity(CaptchaActivity.getIntent(activity, phoneNumber, CaptchaActivity.KEY_CHANGE_PASSWORD));
                            finish();
                        }else{
                            UtilityApi.showToast(activity, result.getErrorMsg());
                        }
                    }

                    @Override
                    public void onResultFail() {
                        UtilityApi.showToast(activity, R.string.network_connect_error);
                    }

                    @Override
                    public void onResultFinal() {
                    }
                })
                .executeOnExecutor(Executors.newCachedThreadPool())
        ;
    }

    @Override
    void getBundle() {
        // Must use the same extra key that getIntent writes.
        mPhoneNumber = getIntent().getStringExtra("bundle_key_phone_number");
    }
}
