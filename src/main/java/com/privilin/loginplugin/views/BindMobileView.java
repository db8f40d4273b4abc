/*
 * The page is the phone field alone: getView returns the EditText built in the constructor.
 */
package com.privilin.loginplugin.views;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.privilin.loginplugin.views.base.BaseView;
import com.privilin.loginplugin.views.base.ViewHost;

/**
 * Asks an account without a secure level for its mobile number.
 */
public class BindMobileView extends BaseView {
	private final EditText phone;

	public BindMobileView(ViewHost host, Activity activity) {
		super(host, activity);
		phone = new EditText(activity);
		phone.setHint("手机号");
		// The phone input type brings up a dial-pad style keyboard for entering the number.
		phone.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	@Override
	public View getView() {
		return phone;
	}
}
