/*
 * Shows a phone number and collects an SMS verification code through an on-screen keypad, then
 * checks the code with the server for either the registration flow or the forget/change password
 * flow. The flow comes from the come-from extra read in getBundle, and both the resend and agree
 * buttons branch on it to choose one of four web calls. Each web call builds its post object
 * inside getWebAgentResult, runs through VelveRaDialogWebAsyncTask on a new cached thread pool,
 * and treats result code 1 as success; any other code shows the server's error message as a toast.
 * A successful check opens the next screen (login, registration details or password reset) and
 * finishes this one.
 */
package com.tortafen.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.utility.googleAnalytics.BaseGoogleAnalytics;
import com.tortafen.account.web.VelveRaDialogWebAsyncTask;
import com.tortafen.account.web.WebAgent;
import com.tortafen.account.web.parse.CheckRegisterParse;
import com.tortafen.account.web.parse.NoMessageParse;
import com.tortafen.account.web.post.CheckForgetPasswordCaptchaPost;
import com.tortafen.account.web.post.CheckRegisterPost;
import com.tortafen.account.web.post.ResendRegisterPost;
import com.tortafen.account.web.post.SendForgetPasswordCaptchaPost;
import com.tortafen.account.widget.KeyBoardWidget;
import com.tortafen.account.widget.KeyboardPressListener;
import com.tortafen.accountsystem.R;
import com.tortafen.api.login.utils.CaptchaEditText;
import com.tortafen.api.login.utils.MemberUtils;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;

import java.util.concurrent.Executors;

public class CaptchaActivity extends BaseActivity {

    //================= Use Bundle =================
    public static final String BUNDLE_KEY_COME_FROM = "bundle_key_come_from";
    /**
     * Values expected in BUNDLE_KEY_COME_FROM; any other string makes both the resend and the
     * agree buttons do nothing.
     */
    public static final String KEY_PHONE_REGISTER = "key_phone_register";
    public static final String KEY_FORGET_PASSWORD = "key_forget_password";
    public static final String KEY_CHANGE_PASSWORD = "key_change_password";
    //================= Use Bundle =================

    private TextView mTextViewPhoneNumber;

    /**
     * Holds the typed code; it is filled only through mKeyBoardWidget because touches on it are
     * swallowed in setupViews.
     */
    private CaptchaEditText mEditTextCaptcha;
    KeyBoardWidget mKeyBoardWidget;

    /**
     * Filled from the "bundle_key_phone_number" extra in getBundle and passed unchanged to every
     * web call and to the next screen.
     */
    String mPhoneNumber;
    /**
     * The caller passes the phone number and one of the KEY_ constants as comeFrom, for example
     * KEY_CHANGE_PASSWORD from ChangePasswordActivity after it sends a captcha.
     */
    public static Intent getIntent(Context context, String phoneName, String comeFrom) {
        Intent intent = new Intent(context, CaptchaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("bundle_key_phone_number", phoneName);
        intent.putExtra(BUNDLE_KEY_COME_FROM, comeFrom);
        return intent;
    }

    /**
     * Selects the flow: KEY_PHONE_REGISTER for registration, or KEY_FORGET_PASSWORD /
     * KEY_CHANGE_PASSWORD, which share the same password web calls.
     */
    String mBundleComeFrom;



    @Override
    int getLayoutId() {
        return R.layout.activity_captcha;
    }

    @Override
    void findViews() {
        mKeyBoardWidget = (KeyBoardWidget) findViewById(R.id.custom_keyboard_widget);
        mTextViewPhoneNumber = (TextView) findViewById(R.id.textview_phonenumber);
        mEditTextCaptcha = (CaptchaEditText) findViewById(R.id.edittext_captcha);
    }

    @Override
    void setupViews() {
        // Returning true consumes every touch, so the field never reacts to taps and the code can
        // only be entered through the custom keypad.
        mEditTextCaptcha.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Depends on getBundle having already filled mPhoneNumber.
        mTextViewPhoneNumber.setText(mPhoneNumber);

        // Connects the keypad to the edit text so digits, delete and clear all act on
        // mEditTextCaptcha.
        mKeyBoardWidget.setKeyboardPressedListener(mKeyboardPressListener);
    }

    @Override
    void setupListeners() {
        findViewById(R.id.buttonResendCaptha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Registration resends through the register endpoint, while both password flows
                // log an analytics click and use the forget-password endpoint.
                if(mBundleComeFrom.equals(KEY_PHONE_REGISTER)) {//普通註冊流程
                    ResendRegisterWebService(CaptchaActivity.this, mPhoneNumber);
                }else if(mBundleComeFrom.equals(KEY_FORGET_PASSWORD) || mBundleComeFrom.equals(KEY_CHANGE_PASSWORD)){//忘記密碼、修改密碼流程
                    BaseGoogleAnalytics.setGaClickEvent(CaptchaActivity.this, R.string.ga_category_verification_code, R.string.ga_action_init_verification_code);

                    sendForgetPasswordCaptchaWebService(CaptchaActivity.this, mPhoneNumber);
                }
            }
        });

        // Confirms the code using the endpoint for the current flow; each path first rejects an
        // empty field before any request is sent.
        findViewById(R.id.button_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBundleComeFrom.equals(KEY_PHONE_REGISTER)){//普通註冊流程
                    checkPhoneCaptchaBeforeSend();
                }else if(mBundleComeFrom.equals(KEY_FORGET_PASSWORD) || mBundleComeFrom.equals(KEY_CHANGE_PASSWORD)){//忘記密碼、修改密碼流程
                    checkForgetPasswordCaptchaBeforeSend();
                }
            }
        });
    }

    @Override
    void getBundle() {
        mPhoneNumber = getIntent().getStringExtra("bundle_key_phone_number");
        // The extra keys here must match those written in getIntent, or the fields stay null.
        mBundleComeFrom = getIntent().getStringExtra(BUNDLE_KEY_COME_FROM);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Records a page view each time the screen becomes visible, not only when it is first
        // created.
        BaseGoogleAnalytics.onStartGaPageView(this, getString(R.string.ga_page_verification_code));
    }

    /**
     * Turns keypad events into edits of mEditTextCaptcha so the field behaves like one driven by a
     * real keyboard.
     */
    KeyboardPressListener mKeyboardPressListener = new KeyboardPressListener() {
        @Override
        public void OnInputDone(CharSequence input) {
            //edittext 輸入指標回到游標原在位置再進行輸入
            int index = mEditTextCaptcha.getSelectionStart();
            // Inserts at the current cursor position instead of appending, so text goes where the
            // cursor was left.
            mEditTextCaptcha.getEditableText().insert(index , input);
        }

        @Override
        public void OnDeleteLastChar() {
            // A synthetic DEL key press lets the edit text delete the character before the cursor
            // (or the selection) the same way a hardware backspace would.
            mEditTextCaptcha.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }

        @Override
        public void onPressClear() {
            // Clears the whole code at once.
            mEditTextCaptcha.setText("");
        }
    };




//    ================================================= Logic Business =================================================

    private void checkPhoneCaptchaBeforeSend(){
        // An empty code only shows an inline error; no request is made.
        if(mEditTextCaptcha.isEmpty()){
            mEditTextCaptcha.setError( MemberUtils.getErrorMessageWithFontColor("驗證碼不可輸入空白，請再確認您輸入的驗證碼是否正確") );
        }else{
            String captcha = mEditTextCaptcha.getText().toString();
            checkRegisterWebService(this, mPhoneNumber, captcha);

        }
    }

    /**
     * Same empty check as the registration path, but the code is sent to the forget-password check
     * instead.
     */
    private void checkForgetPasswordCaptchaBeforeSend(){
        if(mEditTextCaptcha.isEmpty()){
            mEditTextCaptcha.setError( MemberUtils.getErrorMessageWithFontColor("驗證碼不可輸入空白，請再確認您輸入的驗證碼是否正確") );
        }else{
            String captcha = mEditTextCaptcha.getText().toString();
            checkForgetPasswordCaptchaWebService(this, mPhoneNumber, captcha);
        }
    }


//    ================================================= WebService =================================================

    /** 註冊 - 取得驗證碼 */
    private void ResendRegisterWebService(final Activity activity, final String phoneNumber){
        // Asks the server to send a new registration code; code 1 shows a success toast, and any
        // other code shows the server's message.
        new VelveRaDialogWebAsyncTask<NoMessageParse>(activity, new WebAgentCallback<NoMessageParse>(){

            @Override
            public NoMessageParse getWebAgentResult() throws Exception {
                // Each request carries the device-based passcode from getPasscodeByDeviceId
                // together with the phone number.
                ResendRegisterPost resendRegisterPost = new ResendRegisterPost(activity, phoneNumber, KingwayAccountSdk.getPasscodeByDeviceId(activity));
                return WebAgent.resendRegister(activity, resendRegisterPost);
            }
        })
                .setWebCallback(new WebCallback<NoMessageParse>(){
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResultSucceed(NoMessageParse result) {
                        switch (result.getResultCode()){

                            case 1:{
                                UtilityApi.showToast(activity, "索取驗證碼成功");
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
                .executeOnExecutor(Executors.newCachedThreadPool())
        ;
    }

    /** 忘記密碼、修改密碼 - 取得驗證碼 */
    private void sendForgetPasswordCaptchaWebService(final Activity activity, final String phoneNumber) {
        // Asks the server for a new password-flow code; on code 1 the screen stays as it is with
        // no toast, and other codes show the server's message.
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
                        switch (result.getResultCode()){

                            case 1:{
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
                .executeOnExecutor(Executors.newCachedThreadPool())
        ;
    }



    /** 註冊 - 驗證 */
    private void checkRegisterWebService(final Activity activity, final String phoneNumber, final String captcha) {
        // Checks the registration code; on success the phone number is sent on to either the login
        // screen or the registration details screen.
        new VelveRaDialogWebAsyncTask<CheckRegisterParse>(activity, new WebAgentCallback<CheckRegisterParse>() {

            @Override
            public CheckRegisterParse getWebAgentResult() throws Exception {
                // Besides the phone number and code, the post also carries the IMSI from
                // UtilityApi and the device passcode.
                CheckRegisterPost checkRegisterPost = new CheckRegisterPost(activity, phoneNumber, UtilityApi.getIMSI(activity), captcha, KingwayAccountSdk.getPasscodeByDeviceId(activity));
                return WebAgent.checkRegister(activity, checkRegisterPost);
            }
        })
                .setWebCallback(new WebCallback<CheckRegisterParse>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResultSucceed(CheckRegisterParse result) {
                        switch (result.getResultCode()) {

                            case 1: {
                                // The server's flag decides the next screen: an existing member
                                // goes to login, a new number goes on to fill in user details.
                                if (result.isLocalkingMember()) {
                                    // 已是會員，直接跳到登入畫面
                                    startActivity(LoginActivity.getIntent(activity, phoneNumber));
                                } else {
                                    startActivity(RegistrationUserInfoActivity.getIntent(activity, phoneNumber));
                                }
                                // Either branch finishes this screen so that back navigation does
                                // not return to the code entry.
                                finish();
                                break;
                            }

                            default: {
                                UtilityApi.showToast(activity, result.getErrorMsg());
                                // A rejected code is cleared so the user types a fresh one instead
                                // of editing the wrong one.
                                mEditTextCaptcha.setText("");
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
                .executeOnExecutor(Executors.newCachedThreadPool())
        ;
    }

    /** 忘記密碼 - 驗證 */
    private void checkForgetPasswordCaptchaWebService(final Activity activity, final String phoneNumber, final String captcha){
        // Checks the password-flow code; on success the verified code moves on to the reset
        // screen.
        new VelveRaDialogWebAsyncTask<NoMessageParse>(activity, new WebAgentCallback<NoMessageParse>() {

            @Override
            public NoMessageParse getWebAgentResult() throws Exception {
                CheckForgetPasswordCaptchaPost checkForgetPasswordCaptchaPost = new CheckForgetPasswordCaptchaPost(phoneNumber, captcha, KingwayAccountSdk.getPasscodeByDeviceId(activity));
                return WebAgent.checkForgetPasswordCaptcha(activity, checkForgetPasswordCaptchaPost);
            }
        })
                .setWebCallback(new WebCallback<NoMessageParse>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResultSucceed(NoMessageParse result) {
                        switch (result.getResultCode()) {

                            case 1: {
                                // Passes the verified captcha and mBundleComeFrom along, so
                                // ResetPasswordActivity receives the code and knows whether it is
                                // a forget or change flow.
                                startActivity(ResetPasswordActivity.getIntent(activity, phoneNumber, captcha, mBundleComeFrom));
                                finish();
                                break;
                            }

                            // A rejected code keeps what was typed in the field, unlike the
                            // registration path.
                            default: {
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
                .executeOnExecutor(Executors.newCachedThreadPool())
        ;
    }
}
