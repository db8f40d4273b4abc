/*
 * Password login for a phone number passed in the Intent, plus the entry to password recovery.
 * After local checks the password is Base64-encoded and a two-step chain runs on background tasks.
 * getPassCodeThenGetLKUserDataWebService fetches a pass code and stores it and the account through
 * KingwayAccountSdk. getLKUserDataWebService then fetches the profile, opens
 * RegistrationUserInfoActivity in car-info edit mode and finishes the calling activity. The
 * forgot-password link requests a captcha and moves to CaptchaActivity. The layout, view lookup
 * and bundle reading are supplied through the overridden BaseActivity hooks.
 */
package com.tortafen.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tortafen.account.model.UserInfo;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.web.VelveRaDialogWebAsyncTask;
import com.tortafen.account.web.WebAgent;
import com.tortafen.account.web.parse.GetLKUserDataParse;
import com.tortafen.account.web.parse.GetPassParse;
import com.tortafen.account.web.parse.NoMessageParse;
import com.tortafen.account.web.post.GetPassByPhonePost;
import com.tortafen.account.web.post.NoMessagePost;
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

public class LoginActivity extends BaseActivity {

	String mPhoneNumber;
	private PasswordEditText mEditTextPassword;

	/**
	 * The phone number travels under the same extra key that getBundle reads, so both must change
	 * together.
	 */
	public static Intent getIntent(Context context, String phoneName) {
		Intent it = new Intent(context, LoginActivity.class);
		it.putExtra("bundle_key_phone_number", phoneName);
		return it;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mEditTextPassword is already used here, so findViews must have run by the end of
		// super.onCreate.
		mEditTextPassword.setImeActionLabel("登入", EditorInfo.IME_ACTION_DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Lifting a finger on an area that no child view handles clears any password error shown.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mEditTextPassword.setError(null);
		}
		return super.onTouchEvent(event);
	}

	@Override
	int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	void findViews() {
		mEditTextPassword = (PasswordEditText) findViewById(R.id.edittext_password);
	}

	@Override
	void getBundle() {
		mPhoneNumber = getIntent().getStringExtra("bundle_key_phone_number");
	}

	@Override
	void setupViews() {
		TextView textViewPhoneNumber = (TextView) findViewById(R.id.textview_phonenumber);
		textViewPhoneNumber.setText(mPhoneNumber);
	}

	@Override
	void setupListeners() {
		mEditTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either a hardware Enter key or the keyboard's done action submits. Returning
				// false leaves the event unconsumed, so default handling still runs.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
					checkAccountBeforeSend();
				}
				return false;
			}
		});
		findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAccountBeforeSend();
			}
		});
		findViewById(R.id.textView_forget_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendForgetPasswordCaptchaWebService(LoginActivity.this, mPhoneNumber);
			}
		});
	}

	private void checkAccountBeforeSend() {
		if (mEditTextPassword.isEmpty()) {
			mEditTextPassword.setError(MemberUtils.getErrorMessageWithFontColor("密碼不可輸入空白，請再確認您輸入的密碼是否正確"));
		} else if (!mEditTextPassword.isFormat()) {
			mEditTextPassword.setError(MemberUtils.getErrorMessageWithFontColor("密碼格式錯誤，請再確認您輸入的密碼是否正確"));
		} else {
			try {
				// Only the encoded password leaves this method; an encoding failure is printed and
				// no request starts.
				String passwordBase64Encode = Encoder.getBase64Encode(mEditTextPassword.getText().toString());
				getPassCodeThenGetLKUserDataWebService(LoginActivity.this, mPhoneNumber, passwordBase64Encode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static and uses only its arguments, so it needs no LoginActivity instance.
	 */
	public static void getPassCodeThenGetLKUserDataWebService(final Activity activity, final String phoneNumber, final String passwordBase64Encode) {

		new VelveRaDialogWebAsyncTask<GetPassParse>(activity, new WebAgentCallback<GetPassParse>() {
			@Override
			public GetPassParse getWebAgentResult() {
				String phoneID = "";
				try {
					// The encoded password is decoded back to plain text to derive the phone ID
					// sent with the request. If decoding throws, phoneID keeps its initial value.
					phoneID = TokenEncode.getPhoneID(Encoder.getBase64Decode(passwordBase64Encode));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				GetPassByPhonePost postPassByPhone = new GetPassByPhonePost(activity, phoneNumber, phoneID);
				return WebAgent.PassCode.getPassCodeByPhone(activity, postPassByPhone);
			}
		}).setWebCallback(new WebCallback<GetPassParse>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onResultSucceed(GetPassParse result) {
				// Code 1 continues the chain. Code -4 shows the server message, or a fixed
				// fallback text when that message is empty. Any other code shows the server
				// message as is.
				switch (result.getResultCode()) {
					default:
						UtilityApi.showToast(activity, result.getErrorMsg());
						break;
					case -4:
						if (UtilityApi.checkStringNotEmpty(result.getErrorMsg())) {
							UtilityApi.showToast(activity, result.getErrorMsg());
						} else {
							UtilityApi.showToast(activity, "帳號或密碼錯誤");
						}
						break;
					case 1:
						// The pass code is saved first. Then a fresh UserInfo with the phone
						// number and the still-encoded password is handed to KingwayAccountSdk,
						// before the profile request uses the pass code.
						WebAgent.PassCode.setPassCodeAndLastUpdatedTime(activity, result);

						UserInfo userInfo = new UserInfo();
						userInfo.setAccount(phoneNumber);
						userInfo.setPassword(passwordBase64Encode);

						KingwayAccountSdk.setUserInfo(activity, userInfo);

						getLKUserDataWebService(activity, userInfo, result.getPassCode());
						break;
				}
			}

			@Override
			public void onResultFail() {
				UtilityApi.showToast(activity, R.string.network_connect_error);
			}

			@Override
			public void onResultFinal() {

			}
		}).executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Second step of the login chain. userInfoCached supplies the account and encoded password,
	 * which are copied onto the UserInfo the server returns before it is passed on.
	 */
	private static void getLKUserDataWebService(final Activity activity, final UserInfo userInfoCached, final String passCode) {
		new VelveRaDialogWebAsyncTask<GetLKUserDataParse>(activity, new WebAgentCallback<GetLKUserDataParse>() {
			@Override
			public GetLKUserDataParse getWebAgentResult() throws Exception {

				NoMessagePost postNoMessage = new NoMessagePost(activity);
				postNoMessage.setPassCode(passCode);
				return WebAgent.getLKUserData(activity, postNoMessage);
			}
		}).setWebCallback(new WebCallback<GetLKUserDataParse>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onResultSucceed(GetLKUserDataParse result) {
				switch (result.getResultCode()) {
					default:
						UtilityApi.showToast(activity, result.getErrorMsg());
						break;
					case 1:
						UserInfo userInfo = result.getUserInfo();
						userInfo.setAccount(userInfoCached.getAccount());
						userInfo.setPassword(userInfoCached.getPassword());
						// The next screen is started before finishing, so the login activity
						// leaves the back stack once the profile screen opens.
						intentKeyInCarInfoFragment(userInfo);
						activity.finish();
						break;
				}
			}

			private void intentKeyInCarInfoFragment(UserInfo userInfo) {
				Intent intent = RegistrationUserInfoActivity.getIntentInEditCarInfoMode(activity, userInfo);
				activity.startActivity(intent);
			}

			@Override
			public void onResultFail() {
				UtilityApi.showToast(activity, R.string.network_connect_error);
			}

			@Override
			public void onResultFinal() {

			}
		}).executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Uses startActivity and finish of this instance rather than the activity parameter. The two
	 * are the same object only because the click listener passes LoginActivity.this.
	 */
	private void sendForgetPasswordCaptchaWebService(final Activity activity, final String phoneNumber) {
		new VelveRaDialogWebAsyncTask<NoMessageParse>(activity, new WebAgentCallback<NoMessageParse>() {
			@Override
			public NoMessageParse getWebAgentResult() throws Exception {
				// The request carries the phone number and a pass code obtained from
				// KingwayAccountSdk for this device.
				SendForgetPasswordCaptchaPost SendForgetPasswordCaptchaPost = new SendForgetPasswordCaptchaPost(phoneNumber, KingwayAccountSdk.getPasscodeByDeviceId(activity));
				return WebAgent.sendForgetPasswordCaptcha(activity, SendForgetPasswordCaptchaPost);
			}
		}).setWebCallback(new WebCallback<NoMessageParse>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onResultSucceed(NoMessageParse result) {
				if (result.getResultCode() == 1) {
					// Result code 1 opens CaptchaActivity with the forget-password key and closes
					// this screen; any other code only shows the server message.
					startActivity(CaptchaActivity.getIntent(activity, phoneNumber, "key_forget_password"));
					finish();
				} else {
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
		}).executeOnExecutor(Executors.newCachedThreadPool());
	}
}
