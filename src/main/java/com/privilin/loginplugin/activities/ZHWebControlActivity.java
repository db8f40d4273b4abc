/*
 * Shows a URL from the intent in a full-screen web view under a red title bar. The bar shows a
 * default title and has a close button. Page events go to a WebControlWebViewClient. When the
 * activity is destroyed, it sends a ZH_WEB_CLOSED broadcast if the URL contains one of the two
 * configured close-notify URLs. getTitleFromUrl pulls a "zhtitle" value out of a URL's query
 * string.
 */
package com.privilin.loginplugin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.privilin.lib.config.UrlConfig;
import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.resource.ResourceHelper;
import com.privilin.payPlugin.DensityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ZHWebControlActivity extends BaseActivity implements OnClickListener {
	
	private ResourceHelper resourceHelper;
	private ImageButton closeButton;
	TextView titleView;
	String defaultTitle;
	private String url;
	
	private WebView webView;

	/**
	 * Splits the text after the first "?" on "&" and URL-decodes the part after "=" of any
	 * parameter that contains "zhtitle=". If several parameters match, the last one wins. For
	 * "page?a=1&zhtitle=My+Props" it returns "My Props". Without a "?", or with no match, it
	 * returns an empty string.
	 */
	static String getTitleFromUrl(String url) {
		if (!url.contains("?")) {
			return "";
		}
		String queryString = url.substring(url.indexOf("?")+1);
		String[] params = queryString.split("&");
		String title = "";
		for(int i=0; i<params.length; ++i) {
			if(params[i].contains("zhtitle=")) {
				try {
					// Takes everything after the parameter's first "=", so "=" characters later in
					// the value are kept.
					title = params[i].substring(params[i].indexOf("=")+1);
					title = URLDecoder.decode(title, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return title;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Id assigned to the close button in onCreate.
		case 1050370:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shown until something else sets titleView, which is package-visible.
		defaultTitle = getIntent().getStringExtra("default_title");
		this.setRequestedOrientation(ZHLoginSDK.orientation);
		resourceHelper = ResourceHelper.getInstance(this);

		RelativeLayout mainLayout = new RelativeLayout(this);
		LayoutParams rParam = new LayoutParams(-1,-1);
		mainLayout.setLayoutParams(rParam);

		RelativeLayout titleLayout = new RelativeLayout(this);
		// Given an id so the web view can be laid out below it.
		titleLayout.setId(1050369);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(50, this));
		titleLayout.setBackgroundColor(0xFFc5051b);
		titleLayout.setLayoutParams(param);

		titleView = new TextView(this);
		LayoutParams param0 = new LayoutParams(-2, -2);
		param0.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setTextColor(0xffffffff);
		titleView.setText(defaultTitle);
		titleView.setTextSize(DensityUtils.scaleTextSize(10, this));
		titleView.setLayoutParams(param0);
		
		closeButton = new ImageButton(this);
		closeButton.setId(1050370);
		LayoutParams param1 = new LayoutParams(DensityUtils.dip2px(15, this), DensityUtils.dip2px(15, this));
		param1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param1.addRule(RelativeLayout.CENTER_VERTICAL);
		// A 15 dp square icon placed 30 dp in from the right edge, centred vertically in the 50 dp
		// bar.
		param1.rightMargin = DensityUtils.dip2px(30, this);
		closeButton.setBackgroundDrawable(DensityUtils.createSelector(resourceHelper.getDrawable("zh_close_blue_normal.png"), resourceHelper.getDrawable("zh_close_blue_press.png"), null));
		closeButton.setLayoutParams(param1);
		
		titleLayout.addView(titleView);
		titleLayout.addView(closeButton);

		webView = new WebView(this);
		LayoutParams rParam0 = new LayoutParams(-1,-1);
		rParam0.addRule(RelativeLayout.BELOW, 1050369);
		webView.setLayoutParams(rParam0);

		mainLayout.addView(titleLayout);
		mainLayout.addView(webView);
		setContentView(mainLayout);  
		
		closeButton.setOnClickListener(this);
		webView.setWebViewClient(new WebControlWebViewClient(this));
		// url is stored in a field because onDestroy checks it again.
		url = getIntent().getStringExtra("url");
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matching is by substring, so any URL that embeds either configured close-notify URL
		// triggers the ZH_WEB_CLOSED broadcast.
		if(url.contains(UrlConfig.CLOSE_NOTIFY_URL) || url.contains(UrlConfig.CLOSE_NOTIFY_ALT_URL) ) {
			Intent intent = new Intent("ZH_WEB_CLOSED");
			sendBroadcast(intent);
		}
	}


}
