/*
 * Builds the login form eagerly in the constructor and returns that same vertical layout from
 * getView, so BaseView's lazy createView chain is not used. The button writes the typed name onto
 * the user object from ZHUserInfo.getInstance and passes the password separately to
 * ZHLoginSDK.login. Back leaves through the activity rather than the host's page stack.
 */
package com.privilin.loginplugin.views;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.views.base.BaseView;
import com.privilin.loginplugin.views.base.ViewHost;

/**
 * The account and password form; its button logs in through the SDK, whose login listeners hear
 * the result. Back cancels the login.
 */
public class LoginView extends BaseView {
	private final LinearLayout layout;
	final EditText userName;
	final EditText password;

	public LoginView(ViewHost host, Activity activity) {
		super(host, activity);
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		userName = new EditText(activity);
		userName.setHint("账号");
		password = new EditText(activity);
		password.setHint("密码");
		// Combining the text class with the password variation masks the typed characters.
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button login = new Button(activity);
		login.setText("登录");
		login.setOnClickListener(v -> {
			ZHUserInfo user = ZHUserInfo.getInstance();
			// The name is set before login runs, so it stays on the user object even if the login
			// then fails.
			user.userName = userName.getText().toString();
			ZHLoginSDK.getInstance().login(user, password.getText().toString(), null, activity, false);
		});
		layout.addView(userName);
		layout.addView(password);
		layout.addView(login);
	}

	@Override
	public View getView() {
		return layout;
	}

	@Override
	public void onBackPressed() {
		// Order is cancel, then notify listeners, then finish the activity.
		ZHLoginSDK.getInstance().cancelLogin();
		ZHLoginSDK.getInstance().notifyLoginCancel();
		activity.finish();
	}
}
