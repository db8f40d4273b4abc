/*
 * Shows a web page under a title bar; the page URL and the title text come from the launching
 * intent's extras. The web view has JavaScript enabled, and page events go to a
 * PrivilegeWebViewClient. The title bar's back action goes to PrivilegeBackListener, and the back
 * key closes the screen.
 */
package com.privilin.loginplugin.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.payPlugin.DensityUtils;
import com.privilin.payPlugin.view.PayAndRechargeViewComponent;

public class ZHVipPrivilegeActivity extends BaseActivity {
	private String url;
	private String title;

	private PayAndRechargeViewComponent payViewComponent;
	WebView webView;
	LinearLayout emptyView;
	private int titleHeight = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate. url and title stay null when no extras are
		// passed.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			title = bundle.getString("title");
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		payViewComponent = new PayAndRechargeViewComponent(this);

		super.onCreate(savedInstanceState);
		// Orientation follows the SDK-wide ZHLoginSDK.orientation value rather than a per-activity
		// setting.
		this.setRequestedOrientation(ZHLoginSDK.orientation);


		RelativeLayout layout = new RelativeLayout(this);
		LayoutParams rParams = new LayoutParams(-1, -1);
		layout.setLayoutParams(rParams);
		layout.setBackgroundColor(0xFFffffff);
		layout.setGravity(Gravity.FILL_VERTICAL);

		webView = new WebView(ZHVipPrivilegeActivity.this);
		// Height is the full screen height minus 50 dp, so it does not count the status bar. For
		// example, if dip2px(50) gives 150 px on a 1920 px screen, the web view is 1770 px tall.
		LayoutParams param0 = new LayoutParams(-1,
				dm.heightPixels - DensityUtils.dip2px(50, this));
		param0.addRule(RelativeLayout.BELOW, 1048579);
		webView.setLayoutParams(param0);

		// Same size and position as the web view, and starts hidden.
		emptyView = new LinearLayout(this);
		LayoutParams param1 = new LayoutParams(-1,
				dm.heightPixels - DensityUtils.dip2px(50, this));
		param1.addRule(RelativeLayout.BELOW, 1048579);
		emptyView.setLayoutParams(param1);
		emptyView.setVisibility(View.GONE);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setWebViewClient(new PrivilegeWebViewClient(this));

		layout.addView(payViewComponent.createTitleBar(title,
				titleHeight, new PrivilegeBackListener(this)));
		layout.addView(webView);
		layout.addView(emptyView);
		setContentView(layout);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		// Returns false for every key without calling super, so this activity does no default key
		// handling. Back only finishes the activity.
		return false;
	}

}
