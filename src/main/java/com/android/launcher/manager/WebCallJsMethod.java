/*
 * Lets page script in a WebView show toasts and request app downloads through the hosting
 * MainActivity. A single-URL download goes out as a broadcast carrying the URL, while the
 * five-argument form packs its values into a GameInfo posted on the default EventBus.
 */
package com.android.launcher.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.android.launcher.MainActivity;
import com.android.launcher.event.Event;
import com.android.launcher.model.GameInfo;
import com.android.launcher.util.Constant;

import org.greenrobot.eventbus.EventBus;

/**
 * Description : h5 js交互方法
 */
public class WebCallJsMethod {
	public static final String WEBCALLJSMETHOD="tiantian";
	private MainActivity activity;
	public WebCallJsMethod(Context context) {
		// Throws ClassCastException unless the context is a MainActivity, which then serves as the
		// Context for every toast and broadcast.
		activity = (MainActivity) context;
	}
	/**
	 * On API 17 and later, script can call only methods carrying this annotation.
	 */
	@JavascriptInterface
	public void showAndroidToast() {
		Log.i("devlog", "showSpecial");
	}

	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void downloadApp(String url) {
		Toast.makeText(activity, url, Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		// Receivers of this action read the URL from the DOWNURL extra.
		intent.setAction(Constant.SEND_BROADCASE_DOWNLOADAPP);
		intent.putExtra(Constant.DOWNURL, url);
		activity.sendBroadcast(intent);
	}

	@JavascriptInterface
	public void downloadApp(final String packageName, final String downloadUrl, final String iconUrl, final String appSize, final int index) {
		Toast.makeText(activity, "downloadApp--", Toast.LENGTH_SHORT).show();
		GameInfo game = new GameInfo();
		game.setIconUrl(iconUrl);
		game.setDownPath(downloadUrl);
		game.setPackageName(packageName);
		game.setGameSize(appSize);
		game.setIndex(index);
		// Subscribers to Event.DownloadFromWeb receive this GameInfo; no argument is checked for
		// null first.
		EventBus.getDefault().post(new Event.DownloadFromWeb(game));
	}

	@JavascriptInterface
	public void openApp(String packagename) {
	}

	@JavascriptInterface
	public void runApp(String packageName) {
		Toast.makeText(activity, "runApp", Toast.LENGTH_SHORT).show();
	}
}
