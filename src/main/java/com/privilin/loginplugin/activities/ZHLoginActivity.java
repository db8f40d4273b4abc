/*
 * Shows one login-flow screen, chosen by the event_code extra, inside a LoginViewHost whose
 * rootView becomes the content. When the SDK status is 5, code 240 shows mobile binding or the
 * secure view, depending on the user's secure level. The Back key goes to the host's current view,
 * and finish() broadcasts ZH_LOGINVIEW_CLOSED with the view type. The host is also told about
 * resume and destroy.
 */
package com.privilin.loginplugin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.bean.ZHNoticeBean;
import com.privilin.loginplugin.constants.ErrorCodes;
import com.privilin.loginplugin.views.BindMobileView;
import com.privilin.loginplugin.views.LoginView;
import com.privilin.loginplugin.views.NoticeView;
import com.privilin.loginplugin.views.SecureView;
import com.privilin.loginplugin.views.base.BaseView;
import com.privilin.loginplugin.views.base.ViewHost;

/**
 *  登录主View的控制
 */
public class ZHLoginActivity extends BaseActivity {

	/**
	 * Stays 0 when the activity starts without extras, so finish() then broadcasts viewType 0.
	 */
	private int viewType;
	private ViewHost viewController;
	private SecureView secureView;

	/**
	 * Broadcasts before closing; the logout path in BaseActivity also ends here, so that close is
	 * announced too.
	 */
	@Override
	public void finish() {
		Intent in = new Intent();
		in.setAction("ZH_LOGINVIEW_CLOSED");
		in.putExtra("loginSDK", ZHLoginSDK.getInstance().toString());
		in.putExtra("viewType", viewType);
		sendBroadcast(in);
		super.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data==null){
			return;
		}
		// From request 1001, only the switch-account error code triggers an action; any other code
		// is ignored.
		if (requestCode == 1001) {
			int errorCode = data.getIntExtra("errorCode", 0);
			if (errorCode == ErrorCodes.CODE_SWITCH_ACCOUNT) {
				// 退出后重新登录
				ZHLoginSDK.getInstance().switchAccount(this);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = this.getIntent().getExtras();
		// Built before the extras check, so onResume, onDestroy and onKeyDown have a host even
		// when no content view is set.
		viewController = new LoginViewHost(this, this);
		if (extras == null)
			return;
		// Orientation comes from a static SDK field.
		setRequestedOrientation(ZHLoginSDK.orientation);
		viewType = extras.getInt("event_code");
		
		// 240: 登录界面, 245: 绑定手机界面, 246: 公告界面
		if (viewType == 240) {
			if (ZHLoginSDK.getInstance().getStatus() != 5) {
				LoginView loginView = new LoginView(viewController, this);
				viewController.showView(loginView, true);
				setContentView(viewController.rootView);
			} else {
				if (ZHLoginSDK.getInstance().getUserInfo().secureLevel == ZHUserInfo.SECURE_LEVEL_0) {
					BindMobileView bindMobileView = new BindMobileView(
							viewController, this);
					viewController.showView(bindMobileView, true);
				} else {
					secureView = new SecureView(viewController, this);
					viewController.showView(secureView, true);
				}
				setContentView(viewController.rootView);
			}
		}
		else if (viewType == 245) {
			BindMobileView bindMobileView = new BindMobileView(
					viewController, this);
			viewController.showView(bindMobileView, true);
			setContentView(viewController.rootView);
		}
		else if (viewType == 246) {
			ZHNoticeBean notice = (ZHNoticeBean)extras
					.getSerializable("ZHNoticeBean");
			NoticeView noticeView = new NoticeView(
					viewController, this, notice);
			// The notice is added with addView, not showView as the other screens are.
			viewController.addView(noticeView);
			setContentView(viewController.rootView);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		viewController.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Returns true for every key, so all keys are consumed; Back never closes the activity
		// unless the current view does so.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseView view = viewController.getCurrentView();
			if (view != null)
				view.onBackPressed();
			return true;
		}
		return true;
	};

	@Override
	protected void onResume() {
		super.onResume();
		viewController.onResume();
		// Non-null only when onCreate built a SecureView; it is refreshed on each resume.
		if(secureView!=null)
		secureView.refresh();
	}
}
