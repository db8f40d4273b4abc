/*
 * Second registration page: it shows the account being registered and asks for a nickname and a
 * password typed twice. On the agree button it validates these in a fixed order, writes the
 * nickname and the Base64-encoded password into the shared RegistrationUserInfoActivity.mUserInfo,
 * and then signals the hosting pager through a static Handler. onViewCreated must look up the
 * views before setupViews and setupListeners use them.
 */
package com.tortafen.account.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortafen.accountsystem.R;
import com.tortafen.api.login.utils.MemberUtils;
import com.tortafen.api.login.utils.PasswordEditText;
import com.tortafen.api.login.utils.UserNameEditText;
import com.tortafen.api.utility.Encoder;

import java.io.UnsupportedEncodingException;

public class KeyinPasswordFragment extends Fragment {

	private PasswordEditText mEditTextPassword;
	private PasswordEditText mEditTextPasswordConfirm;
	private UserNameEditText mEditTextUserName;
	private String mDefaultUserName;
	/**
	 * Static, so the last newInstance call sets the handler for every instance; it is read only
	 * after validation passes.
	 */
	private static Handler mHandlerViewPager;

	/**
	 * The fragment is built without arguments, and the handler goes into the static field instead
	 * of a Bundle.
	 */
	public static final KeyinPasswordFragment newInstance(Handler apHandlerViewPager) {
		mHandlerViewPager = apHandlerViewPager;
		return new KeyinPasswordFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_keyin_password, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		setupViews(view);
		setupListeners(view);
	}

	private void findViews(View view) {
		mEditTextUserName = (UserNameEditText) view.findViewById(R.id.edittext_username);
		mEditTextPassword = (PasswordEditText) view.findViewById(R.id.edittext_password);
		mEditTextPasswordConfirm = (PasswordEditText) view.findViewById(R.id.edittext_confirm_password);
	}

	private void setupViews(View view) {
		TextView textViewPhoneNumber = (TextView) view.findViewById(R.id.textview_phonenumber);
		textViewPhoneNumber.setText(RegistrationUserInfoActivity.mUserInfo.getAccount());


		String phone = RegistrationUserInfoActivity.mUserInfo.getAccount();
		// The default nickname is a fixed prefix plus the last four characters of the account, so
		// an account ending in 5678 gives the prefix followed by 5678. It is shown as the hint and
		// reused if the field is left empty.
		mDefaultUserName = "樂客會員" + phone.substring(phone.length() - 4, phone.length());

		mEditTextUserName.setHint(mDefaultUserName);
		mEditTextUserName.setHintTextColor(getResources().getColor(R.color.white));
	}

	private void setupListeners(View view) {
		view.findViewById(R.id.button_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkEditTextsBeforeSend();
			}
		});
	}

	private void checkEditTextsBeforeSend() {

		// An empty nickname is replaced by the default before the format check, so the hint value
		// is what gets validated and saved.
		if (mEditTextUserName.isEmpty()) {
			mEditTextUserName.setText(mDefaultUserName);
		}
		// The checks run in order and stop at the first failure, so only one field shows an error
		// at a time. The two passwords are compared only once both are non-empty and well-formed.
		if (!mEditTextUserName.isFormat()) {
			mEditTextUserName.setError(MemberUtils.getErrorMessageWithFontColor("暱稱格式不符"));
			return;
		} else if (mEditTextPassword.isEmpty()) {
			mEditTextPassword.setError(MemberUtils.getErrorMessageWithFontColor("密碼不可輸入空白，請再確認您輸入的密碼是否正確"));
			return;
		} else if (!mEditTextPassword.isFormat()) {
			mEditTextPassword.setError(MemberUtils.getErrorMessageWithFontColor("密碼格式錯誤，請再確認您輸入的密碼是否正確"));
			return;
		} else if (mEditTextPasswordConfirm.isEmpty()) {
			mEditTextPasswordConfirm.setError(MemberUtils.getErrorMessageWithFontColor("確認密碼不可輸入空白，請再確認您輸入的密碼是否正確"));
			return;
		} else if (!mEditTextPasswordConfirm.isFormat()) {
			mEditTextPasswordConfirm.setError(MemberUtils.getErrorMessageWithFontColor("確認密碼格式錯誤，請再確認您輸入的密碼是否正確"));
			return;
		} else if (!mEditTextPassword.getText().toString().equals(mEditTextPasswordConfirm.getText().toString())) {
			mEditTextPasswordConfirm.setError(MemberUtils.getErrorMessageWithFontColor("再次輸入密碼與原密碼不同，請再確認您輸入的密碼是否正確"));
			return;
		} else {
			try {
				String userName = mEditTextUserName.getText().toString();
				// Only the encoded form is kept. If encoding throws, the catch below leaves
				// mUserInfo unchanged and the pager gets no message.
				String password = Encoder.getBase64Encode(mEditTextPassword.getText().toString());

				RegistrationUserInfoActivity.mUserInfo.setUserName(userName);
				RegistrationUserInfoActivity.mUserInfo.setPassword(password);

				// Message 1 goes to the pager's handler only after both values are stored.
				mHandlerViewPager.sendEmptyMessage(1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
