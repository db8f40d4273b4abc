/*
 * Runs a home-screen launcher. It reads launchable apps from PackageManager into one sorted list,
 * cuts that list into fixed-size grid pages shown in a ViewPager, and keeps a row of numbered page
 * selectors under them, next to a WebView tab of recommended apps. Broadcast receivers and
 * background threads post numeric messages to one UIHandler on the main thread. That handler adds,
 * replaces or removes desktop items as downloads move forward and packages install or uninstall.
 * Every page adapter reads the same static list mData, so any change to it must be followed by a
 * refresh of the affected pages and, when the page count changes, by updatePageSelectors.
 */
package com.android.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher.adapter.BinderAdapter;
import com.android.launcher.adapter.LooseleafAdapter;
import com.android.launcher.db.DownloadDatabaseController;
import com.android.launcher.layout.LooseleafLayout;
import com.android.launcher.model.AppItem;
import com.android.launcher.model.CmdResult;
import com.android.launcher.model.DesktopItem;
import com.android.launcher.model.DownloadAppInfo;
import com.android.launcher.model.FolderInfo;
import com.android.launcher.model.FolderItem;
import com.android.launcher.model.PrepareItem;
import com.android.launcher.receiver.BinlaiaServiceReceiver;
import com.android.launcher.receiver.HaimawanDownloadReceiver;
import com.android.launcher.receiver.PackageModificationReceiver;
import com.android.launcher.receiver.PackageScannerCompleteRecevier;
import com.android.launcher.receiver.SuspendFrameDownloadReceiver;
import com.android.launcher.utils.AnimationCreator;
import com.android.launcher.utils.CmdUtils;
import com.android.launcher.utils.DataReporter;
import com.android.launcher.utils.DownloadAndInstallUtils;
import com.android.launcher.utils.ItemManager;
import com.android.launcher.utils.LoadConfigUtil;
import com.android.launcher.utils.MarkUtils;
import com.android.launcher.utils.NetworkUtils;
import com.android.launcher.utils.SystemProperties;
import com.android.launcher.utils.TextCreator;
import com.android.launcher.utils.WindowUtils;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHPayUserInfo;
import com.privilin.loginplugin.callback.OnLoginCancelListener;
import com.privilin.loginplugin.callback.OnLoginListener;
import com.privilin.loginplugin.callback.OnRegistCancelListener;
import com.privilin.plugin.hmpad.HMPay;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

/**
 * The activity is also the login callback target for HMPay. Its three listener interfaces feed
 * login success, failure, logout and cancel back into the static flags isNeedLoginAgain and
 * isLoginStateChanged.
 */
@SuppressLint("HandlerLeak")
public class HomeActivity extends Activity implements OnLoginListener, OnLoginCancelListener, OnRegistCancelListener {


	/* For Desktop */
	private CountDownTimer mTimer;
	/**
	 * Created in initComponents and null before that call. It is static so getHandler() can give
	 * it to receivers and utility classes that post messages into this activity.
	 */
	private static UIHandler mHandler;

	private static ViewPager 			desktop;
	/**
	 * Holds one LooseleafLayout per grid page. addItem, removeItem and
	 * handleMsgPackageScannerComplete keep its size equal to getExpectPageCount(0), and
	 * updatePageSelectors derives the selector row from it.
	 */
	private static ArrayList<ViewGroup> mPages;
	/**
	 * The ordered list of every desktop item, shared by all page adapters. Index i is shown on
	 * page i / (mColNum * mRowNum). For example, on an 8x5 grid item 45 sits on page 1, slot 5.
	 */
	private static ArrayList<DesktopItem> mData;
	/**
	 * Apps that isSystemAppExceptHMW accepts; they appear only inside the system folder, never on
	 * the desktop pages.
	 */
	private static ArrayList<DesktopItem> mSystemAppFolderData;
	private static ArrayList<DesktopItem> mSearchAppFolderData;
	private static PagerAdapter 		mDesktopAdapter;
	private static PackageManager 		pm;

	/**
	 * Lets initData and handleMsgPackageScannerComplete agree, under one lock, on whether the app
	 * list has been built and whether the package scanner has finished.
	 */
	private Object mDataLock = new Object();

	/**
	 * Grid columns and rows. Every offset and page count divides by them, so initParams must set
	 * them before any page is built.
	 */
	private int mColNum = 1;
	private int mRowNum = 1;
	/**
	 * Sent as the limit field of the recommendation request in loadTabRecommand: 6 in landscape
	 * modes, 3 in portrait ones.
	 */
	private int appLimit = 6;
	/**
	 * The most numbered selectors shown at once. Once mPages grows past it, the row becomes a
	 * sliding window with arrow selectors at both ends.
	 */
	private int pageSelectorsLimit = 7;

	private static NetworkUtils 		mNetworkManager;
	private static NotificationQueryThread mNotificationManager;
	/**
	 * Packages whose download this launcher started from the gift dialog. It stops the dialog from
	 * offering the same package again, and entries are dropped on install, on download failure or
	 * when the download is removed.
	 */
	private static ArrayList<String>	installingList;
	private static PackageModificationReceiver packageModificationReceiver;
	private static SuspendFrameDownloadReceiver suspendFrameDownloadReceiver;
	private static PackageScannerCompleteRecevier packageScannerCompleteRecevier;
	/* End */


	/* Tab Indicator */
	private static TextView indicatorRecommand;
	private static TextView indicatorDesktop;
	private static TextView textDownloadCnt;
	/**
	 * View id of the selected tab. IndicatorClickListener ignores a click on the tab already
	 * shown.
	 */
	private static int lastIndicator = R.id.indicator_desktop;

	private static ViewGroup tabRecommand;
	private static ViewGroup tabDesktop;
	private static ViewGroup tabBaseDesktop;
	private static WebView tabRecommandPage;
	private static boolean flagPackageScannerComplete = false;
	/**
	 * Set for English in initComponents. loadTabRecommand then shows the unavailable mask instead
	 * of sending a request.
	 */
	private static boolean flagShouldNotLoadTabRecommand = false;
	/**
	 * 0 for landscape, 1 for portrait. getResolution sets it only while it is still 0, and
	 * HMPay.init receives mOritentation == 0 as its landscape flag.
	 */
	public static int mOritentation;
	/**
	 * Read once when the class loads. The value "en" hides the login button, skips the
	 * recommendation tab and changes which apps are hidden or launched.
	 */
	public static String systemLanguage = SystemProperties.get("ro.droid4x.language");
	public static final TextCreator textCreator =
			new TextCreator(systemLanguage);

	/* For Selectors */
	private static LinearLayout pageSelectors;
	private static int selector_enable_color = Color.WHITE;
	private static int selector_disable_color = Color.GRAY;
	private static TextView leftSelector;
	private static TextView rightSelector;
	private LinearLayout.LayoutParams selectorParams;
	private LinearLayout.LayoutParams focusSelectorParams;
	/**
	 * Text sizes of the focused and unfocused selectors. Only the 900x1440 mode raises them, to 16
	 * and 12.
	 */
	private static int selector_focus_size = 14;
	private static int selector_blur_size = 10;
	/* End */

	/* For Notification */
	private static View btnNotification;
	private static View btnHaimawan;
	private static View systemAppFolderView;
	private static View btnCloseSystemAppFolder;
	private static View btnUserLogin;

	private static LooseleafLayout systemAppFolder;

	/***********  Util Variable  *****************/
	private static boolean isFocus = false;

	/**
	 * Dirty flag for the login button. setLoginButton redraws only while it is true, then clears
	 * it.
	 */
	private static boolean isLoginStateChanged = true;
	/**
	 * Set when a LOGIN_STATE broadcast asks for a login. onResume calls HMPay.login while it is
	 * true, and every login callback clears it.
	 */
	private static boolean isNeedLoginAgain = false;
	private static String channelType;
	private static String startPackage;
	/**
	 * When true, updateInstalledAppList follows the per-package isShow decision. When false, every
	 * installed package is shown on the desktop.
	 */
	private boolean isCheckShow = false;
	/**
	 * Install and show decisions waiting per package name. An entry is created by a broadcast or
	 * an install event and removed once updateInstalledAppList has handled it.
	 */
	private static Map<String, PackageStateManager> packageStateList;
	private static BinlaiaServiceReceiver binlaiaServiceReceiver;
	private static HaimawanDownloadReceiver haimawanDownloadReceiver;
	private static DownloadDatabaseController downloadDBController;
	/**
	 * Display updates for newly installed apps that arrived while the window had no focus.
	 * onWindowFocusChanged drains it in order.
	 */
	private static ArrayList<InstalledAppDisplayInfo> updateAppItemBuffer;

	private static TYPE_RESOLUTION mResolution;
	private static ImageView tabRecommandMaskBg;
	private static LinearLayout tabRecommandMask;
	/**
	 * The download-count badge is only shown while the recommendation tab is on screen.
	 */
	private boolean onDesktopTab = true;
	/**
	 * Zero-based page index that the first numbered selector stands for; switchSelector recomputes
	 * it.
	 */
	private int firstSelectorPage = 0;
	private int currentPage = 0;
	/**
	 * Cleared by onReceivedError. TabRecommandMaskListener only retries while it is false.
	 */
	private boolean flagLoadingTabRecommand = true;
	/**
	 * Set by the page's loadSuccess call. switchTab reloads the page on each visit until it is
	 * true.
	 */
	private boolean flagLoadTabRecommandSuccess = false;
	/**
	 * Stays false until initTabRecommand has configured the WebView, so switchTab cannot load into
	 * an unconfigured page.
	 */
	private boolean flagTabRecommandInit = false;
	private boolean flagInitDataComplete = false;

	/**
	 * Chooses grid size, recommendation limit and selector geometry from the screen mode that
	 * getResolution reports. For example, 1920x1080 gives 8 columns by 5 rows, 40 items per page;
	 * 720x1280 gives 4 by 6, 24 per page. It must run first in onCreate, because every page
	 * calculation divides by mColNum and mRowNum, and getResolution also fixes the screen
	 * orientation.
	 */
	private void initParams() {
		mResolution = getResolution();
		switch (mResolution) {
			case RESOLUTION_1920x1080:
				mColNum = 8;
				mRowNum = 5;
				appLimit = 6;
				selectorParams = new LinearLayout.LayoutParams(40, 32);
				selectorParams.leftMargin = 4;
				selectorParams.rightMargin = 4;
				focusSelectorParams = new LinearLayout.LayoutParams(60, 48);
				focusSelectorParams.leftMargin = 4;
				focusSelectorParams.rightMargin = 4;
				break;

			case RESOLUTION_1440x900:
				mColNum = 7;
				mRowNum = 2;
				appLimit = 6;
				selectorParams = new LinearLayout.LayoutParams(40, 32);
				selectorParams.leftMargin = 4;
				selectorParams.rightMargin = 4;
				focusSelectorParams = new LinearLayout.LayoutParams(60, 48);
				focusSelectorParams.leftMargin = 4;
				focusSelectorParams.rightMargin = 4;
				break;

			case RESOLUTION_1280x720:
				mColNum = 7;
				mRowNum = 2;
				appLimit = 6;
				selectorParams = new LinearLayout.LayoutParams(40, 32);
				selectorParams.leftMargin = 4;
				selectorParams.rightMargin = 4;
				focusSelectorParams = new LinearLayout.LayoutParams(60, 48);
				focusSelectorParams.leftMargin = 4;
				focusSelectorParams.rightMargin = 4;
				break;

			case RESOLUTION_900x1440:
				mColNum = 4;
				mRowNum = 4;
				appLimit = 3;
				selectorParams = new LinearLayout.LayoutParams(60, 48);
				selectorParams.leftMargin = 4;
				selectorParams.rightMargin = 4;
				focusSelectorParams = new LinearLayout.LayoutParams(80, 64);
				focusSelectorParams.leftMargin = 4;
				focusSelectorParams.rightMargin = 4;
				selector_focus_size = 16;
				selector_blur_size = 12;
				break;

			case RESOLUTION_720x1280:
				mColNum = 4;
				mRowNum = 6;
				appLimit = 3;
				selectorParams = new LinearLayout.LayoutParams(40, 32);
				selectorParams.leftMargin = 4;
				selectorParams.rightMargin = 4;
				focusSelectorParams = new LinearLayout.LayoutParams(60, 48);
				focusSelectorParams.leftMargin = 4;
				focusSelectorParams.rightMargin = 4;
				break;

			case RESOLUTION_1080x1920:
				mColNum = 5;
				mRowNum = 5;
				appLimit = 3;
				selectorParams = new LinearLayout.LayoutParams(40, 32);
				selectorParams.leftMargin = 4;
				selectorParams.rightMargin = 4;
				focusSelectorParams = new LinearLayout.LayoutParams(60, 48);
				focusSelectorParams.leftMargin = 4;
				focusSelectorParams.rightMargin = 4;
				break;

			// Any size getResolution does not list falls back to a 4x2 grid with the smaller
			// portrait-style limit.
			default:
				mColNum = 4;
				mRowNum = 2;
				appLimit = 3;
				selectorParams = new LinearLayout.LayoutParams(40, 32);
				selectorParams.leftMargin = 4;
				selectorParams.rightMargin = 4;
				focusSelectorParams = new LinearLayout.LayoutParams(60, 48);
				focusSelectorParams.leftMargin = 4;
				focusSelectorParams.rightMargin = 4;
		}

		pageSelectorsLimit = 7;
	}

	/**
	 * The call order matters. findComponents runs before initData because initData stores
	 * tabBaseDesktop and systemAppFolderView in the folder info. initData runs before
	 * initComponents because initDesktop sizes pages from mData. initComponents creates mHandler
	 * before the download utilities and receivers are handed it. registerReceiversAndThreads
	 * creates mNetworkManager before addBackendTask queues work on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
		logger("cbx", "#### HomeActivity: onCreate");
		initParams();
		findComponents();
		initData();
		initComponents();
		DownloadAndInstallUtils.initDownloadingAppInfos(mHandler, this);
		registerReceiversAndThreads();
		addBackendTask();
		executeCmd();
		initBinlaia();
	}

	/**
	 * Starts two services by component string through CmdUtils on every onCreate.
	 * checkIfBinlaiaService starts the first one again after its package installs.
	 */
	private void initBinlaia() {
		CmdUtils.startServiceByName("com.tech.binlaia/com.tech.binlaia.service.MyService");
		CmdUtils.startServiceByName("com.tech.updateservice/com.tech.updateservice.service.UpdateService");
	}

	private void initXposed() {
		if (systemLanguage.equals("en")) {
			isCheckShow = false;
		} else {
			logger("cbx", "###   initXposed2 START -------------->");
			if (!isXposedStarted()) {
				logger("cbx", "initXposed2 isXposedStarted == false");
				CmdUtils.initXposedDataFiles();
				isCheckShow = false;
			} else {
				logger("cbx", "initXposed2 isXposedStarted == true");
			}
			logger("cbx", "###   initXposed2 END -------------->");
		}
	}

	/**
	 * If the startpackage system property names a package, that package is launched. Otherwise the
	 * help-center app is launched, but only on the first run ever, recorded by the
	 * already_run_helpers preference. setLLCFlag runs on both branches.
	 */
	private void executeCmd() {
		setChannelTypeAndStartPackage();
		if (!startPackage.equals("")) {
			CmdUtils.runApp(startPackage);
			CmdUtils.setLLCFlag();
		} else {
			CmdUtils.setLLCFlag();

			if (!getStorageBooleanValue("already_run_helpers")) {
				setStorageBooleanValue("already_run_helpers", true);
				CmdUtils.runApp("me.privilin.helpcenter");
			}			
		}
	}

	private void findComponents() {
		indicatorRecommand = (TextView) findViewById(R.id.indicator_recommand);
		indicatorDesktop = (TextView) findViewById(R.id.indicator_desktop);
		textDownloadCnt = (TextView) findViewById(R.id.cnt_download_app);
		tabDesktop = (ViewGroup) findViewById(R.id.tab_desktop);
		tabBaseDesktop = (ViewGroup) findViewById(R.id.tab_base_desktop);
		pageSelectors = (LinearLayout) findViewById(R.id.page_selectors);
		btnNotification = findViewById(R.id.btn_notification);
		btnHaimawan = findViewById(R.id.btn_haimawan);
		btnUserLogin = findViewById(R.id.btn_user_login);
		tabRecommandMask = (LinearLayout) findViewById(R.id.tab_recommand_mask);
		tabRecommandMaskBg = (ImageView) findViewById(R.id.tab_recommand_mask_bg);
		tabRecommand = (ViewGroup) findViewById(R.id.tab_recommand);
		tabRecommandPage = (WebView) findViewById(R.id.tab_recommand_page);
		desktop = (ViewPager) findViewById(R.id.desktop);
		btnCloseSystemAppFolder = findViewById(R.id.folder_system_back);
		systemAppFolder = (LooseleafLayout) findViewById(R.id.folder_system);
		systemAppFolderView = findViewById(R.id.tab_folder_systemapp);
	}

	/**
	 * Marks unseen notifications by swapping the button icon; NotificationBtnClickListener swaps
	 * it back when the button is pressed.
	 */
	private void notifyNewNotificationComing() {
		btnNotification.setBackground(getResources().getDrawable(R.drawable.icon_new_notification));
	}

	/**
	 * Builds mData with the system-folder item first, then sends each launchable, non-hidden app
	 * either to the folder list or to the desktop list. Package names are joined as "a.b;c.d;".
	 * The result is saved as package_all_string only if the scanner property already reports
	 * completion; otherwise handleMsgPackageScannerComplete saves it later.
	 */
	private synchronized void initData() {
		pm = getPackageManager();
		List<ResolveInfo> infos = queryAvailableApps();
		
		
		mData = new ArrayList<>();
		mSystemAppFolderData = new ArrayList<>();
		mSearchAppFolderData = new ArrayList<>();
		updateAppItemBuffer = new ArrayList<>();
		packageStateList = new HashMap<>();
		installingList = new ArrayList<>();


		// 系统APP 数据
		FolderInfo systemAppFolderInfo = new FolderInfo();
		systemAppFolderInfo.fromView = tabBaseDesktop;
		systemAppFolderInfo.folderView = systemAppFolderView;
		systemAppFolderInfo.icon = getResources().getDrawable(R.drawable.system_folder_bg);
		systemAppFolderInfo.label = textCreator.SYSTEM_APP_FOLDER_LABEL;
		systemAppFolderInfo.priority = 0;
		FolderItem systemAppFolderItem = new FolderItem(HomeActivity.this, systemAppFolderInfo);
		mData.add(systemAppFolderItem);

		// Marking the data complete under mDataLock means handleMsgPackageScannerComplete, which
		// takes the same lock, only merges apps into a list that has finished building.
		synchronized (mDataLock) {
			flagInitDataComplete = true;
			flagPackageScannerComplete =
					SystemProperties.get("debug.droid4x.sd.scan").equals("1") ? true : false;
			StringBuffer packageNameBuffer = new StringBuffer();
			for(int i = 0; i < infos.size(); i++) {
				ResolveInfo info = infos.get(i);
				String packageName = info.activityInfo.packageName;
				packageNameBuffer.append(packageName + ";");

				if (isHideApp(packageName)) continue;
				AppItem item = new AppItem(HomeActivity.this, pm, infos.get(i));
				item.uniformIcon(14);

				if (item.isSystemAppExceptHMW()) {
					mSystemAppFolderData.add(item);
				} else {
					mData.add(item);
				}
			}

			// flagInitDataComplete is already true at this point, so the save depends only on
			// whether the scanner has finished.
			if ((flagInitDataComplete) && (flagPackageScannerComplete)) {
				setStorageStringValue("package_all_string", packageNameBuffer.toString());
			}

			// Sorted inside the lock, so the scanner handler never sees an unsorted list; the
			// folder list is not shared with that handler and is sorted afterwards.
			Collections.sort(mData);
		}

		Collections.sort(mSystemAppFolderData);
	}

	/**
	 * Wires listeners, sets up the login plugin and the recommendation tab, builds the desktop
	 * pages, then the selectors. leftSelector and rightSelector must exist before
	 * updatePageSelectors, because that call may insert them into the row.
	 */
	private void initComponents() {
		mHandler = new UIHandler();
		downloadDBController = DownloadDatabaseController.getInstance(this);

		indicatorRecommand.setText(textCreator.INDICATOR_RECOMMAND_LABEL);
		indicatorRecommand.setOnClickListener(new IndicatorClickListener());
		indicatorDesktop.setOnClickListener(new IndicatorClickListener());
		indicatorDesktop.setText(textCreator.INDICATOR_DESKTOP_LABEL);
		indicatorDesktop.setBackgroundColor(getResources().getColor(R.color.indicator_bg_color));

		btnNotification.setOnClickListener(new NotificationBtnClickListener());
		((TextView)btnHaimawan).setText(textCreator.BTN_HAIMAWAN_LABEL);
		btnHaimawan.setOnClickListener(new HaimawanBtnClickListener());

		// English hides the login button and disables the recommendation request. The click
		// listener is still attached but cannot be reached while the button is invisible.
		if (systemLanguage.equals("en")) {
			flagShouldNotLoadTabRecommand = true;
			btnUserLogin.setVisibility(View.INVISIBLE);
		}
		btnUserLogin.setOnClickListener(new UserLoginBtnClickListener());
		
		HMPay.init(HomeActivity.this, mOritentation == 0, null, null, 
            false, 1);
		HMPay.setIsLauncher(true);
		HMPay.setLoginListener(this);

		initTabRecommand();
		initDesktop();

		leftSelector = createSelector();
		leftSelector.setText("<");
		rightSelector = createSelector();
		rightSelector.setText(">");
		updatePageSelectors();

		// System Folder
		setLooseleafLayout(systemAppFolder, 0, mSystemAppFolderData);
		// A no-op listener makes the folder overlay clickable, so taps on it are consumed instead
		// of reaching the desktop behind it.
		systemAppFolderView.setOnClickListener(new IdleClickListener());
		((TextView)btnCloseSystemAppFolder).setText(textCreator.BACK_TEXT);
		btnCloseSystemAppFolder.setBackgroundColor(getResources().getColor(R.color.btn_normal_bg_color));
		((TextView)btnCloseSystemAppFolder).setTextColor(getResources().getColor(R.color.normal_btn_color));
		btnCloseSystemAppFolder.setOnClickListener(new CloseViewBtnClickListener(systemAppFolderView));

		LoadConfigUtil.init(this, mHandler);
	}

	/**
	 * JavaScript is enabled and D4XWebAPI is exposed as d4x_api, so the recommendation page can
	 * call downloadApp, runApp and loadSuccess. A load error clears the loading flag and shows the
	 * failure mask, and a tap on that mask then retries the load.
	 */
	@SuppressLint("JavascriptInterface")
	private void initTabRecommand() {
		tabRecommandMask.setOnClickListener(new TabRecommandMaskListener());
		tabRecommandPage.setBackgroundColor(getResources().getColor(R.color.alpha_color));
		WebSettings mSettings = tabRecommandPage.getSettings();
		mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mSettings.setJavaScriptEnabled(true);
		tabRecommandPage.addJavascriptInterface(new D4XWebAPI(), "d4x_api");

		tabRecommandPage.setWebChromeClient(new WebChromeClient() {});
		tabRecommandPage.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Gives the tab container focus once the page finishes loading.
				tabRecommand.requestFocus();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				flagLoadingTabRecommand = false;
				flagLoadTabRecommandSuccess = false;
				showTabRecommandMask(R.drawable.tab_recommand_load_failed, true);
			}
		});
		loadTabRecommand();
		flagTabRecommandInit = true;
	}
	
	/**
	 * With show true, the WebView is hidden behind a mask showing maskImgId. With show false, the
	 * WebView returns, maskImgId is ignored and the mask image is reset to the unavailable
	 * picture, which is why message 109 can pass 0.
	 */
	private void showTabRecommandMask(int maskImgId, boolean show) {
		if (show) {
			tabRecommandPage.setVisibility(View.INVISIBLE);
			tabRecommandMaskBg.setImageDrawable(getResources().getDrawable(maskImgId));
			tabRecommandMask.setVisibility(View.VISIBLE);
		} else {
			tabRecommandPage.setVisibility(View.VISIBLE);
			tabRecommandMaskBg.setImageDrawable(getResources().getDrawable(R.drawable.tab_recommand_unavailable));
			tabRecommandMask.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Posts the saved package list and the per-mode limit as a form body, for example
	 * filter=a.b;c.d;&limit=6. The loading mask stays up until the page calls loadSuccess (message
	 * 109) or the WebViewClient reports an error.
	 */
	private void loadTabRecommand() {
		if (flagShouldNotLoadTabRecommand) {
            showTabRecommandMask(R.drawable.tab_recommand_unavailable, true);
		} else {
			flagLoadingTabRecommand = true;
            showTabRecommandMask(R.drawable.tab_recommand_loading, true);
			String packageNameAll = getStorageStringValue("package_all_string");
			tabRecommandPage.postUrl("https://api.recommend.example/api/recommendPage",
				EncodingUtils.getBytes("filter=" + packageNameAll + "&limit=" + appLimit, "base64"));
		}
	}

	/**
	 * Builds getExpectPageCount(0) pages over the shared mData, each adapter starting at its
	 * page's offset. mData always holds at least the folder item, so there is always at least one
	 * page.
	 */
	private void initDesktop() {
		mPages = new ArrayList<>();
		mDesktopAdapter = new BinderAdapter(mPages);
		
		for(int i = 0; i < getExpectPageCount(0); i++) {
			LooseleafLayout page = createLooseleafLayout(i);
			mPages.add(page);
		}

		desktop.setAdapter(mDesktopAdapter);
		desktop.setOnPageChangeListener(new SwitchPageListener());
	}

	/**
	 * Every activity that has MAIN and LAUNCHER is returned, one entry per activity, so a package
	 * with two launcher activities appears twice.
	 */
	private List<ResolveInfo> queryAvailableApps() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		return infos;
	}

	/**
	 * getExpectPageCount(1) is the page count once this item is added. For example, with 40 items
	 * on an 8x5 grid, ceil(41/40) = 2 is greater than 1, so a page with offset 40 is appended. If
	 * the user was on the page just before the new one, the view moves to the new page; otherwise
	 * the item goes to the existing last page.
	 */
	private void addItem(DesktopItem item) {
		LooseleafLayout page;
		
		if (getExpectPageCount(1) > mPages.size()) {
			page = createLooseleafLayout(getExpectPageCount(1) - 1);
			mPages.add(page);
			mDesktopAdapter.notifyDataSetChanged();
			updatePageSelectors();

			if (currentPage == mPages.size() - 2) {
				switchSelector(mPages.size() - 1);
			}
		} else {
			page = (LooseleafLayout) mPages.get(mPages.size() - 1);
		}

		page.getAdapter().add(item);
	}

	/**
	 * pos is an index into mData. Its page is pos / (cols * rows), and its child slot on that page
	 * is pos minus that page's offset; for example, 45 on a 40-item page is page 1, child 5.
	 * Removal shifts every later item back one slot, so that page and all following pages are
	 * refreshed, and a page that is now empty is dropped.
	 */
	private void removeItem(int pos) {
		if(pos < 0) {
			Log.w("cbx", "Error position for removing apps: " + pos);
			return;
		}

		int posOnPage = getPositionOnPage(pos);
		if (posOnPage == currentPage) {
			View item = mPages.get(posOnPage).getChildAt(pos - mColNum * posOnPage * mRowNum);
			item.startAnimation(AnimationCreator.createRemoveItemAnimation(-item.getLeft() - item.getWidth(), -item.getTop() - item.getHeight()));
		}
		
		mData.remove(pos);

		for (int i = posOnPage; i < mPages.size(); i++) {
			((LooseleafLayout)mPages.get(i)).refresh();
		}

		if (getExpectPageCount(0) < mPages.size()) {
			mPages.remove(mPages.size() - 1);
			mDesktopAdapter.notifyDataSetChanged();

			// If the dropped page was the one shown, the view steps back to the new last page
			// before the selectors are rebuilt.
			if (currentPage == mPages.size()) {
				currentPage--;
			}

			updatePageSelectors();
		}
	}
	
	/**
	 * Swaps the item in place, for example an installed app replacing its download placeholder.
	 * Indexes do not shift, so only its own page needs a refresh; a negative pos is ignored.
	 */
	private void replaceItem(DesktopItem item, int pos) {
		if (pos < 0) {
			return;
		}

		int posOnPage = getPositionOnPage(pos);

		mData.set(pos, item);
		((LooseleafLayout)mPages.get(posOnPage)).refresh();
		
	}

	/**
	 * Splits the vbox_graph_mode property on x or -, and the first two parts are width and height;
	 * for example, 1280x720 gives RESOLUTION_1280x720. A value without two integers makes
	 * Integer.parseInt throw. Orientation is set only while mOritentation is 0: a portrait screen
	 * sets it to 1, so later calls skip this block.
	 */
	private TYPE_RESOLUTION getResolution() {
		String[] resolutionSplit = SystemProperties.get("droid4x.vbox_graph_mode").split("x|-");
		int width = Integer.parseInt(resolutionSplit[0]);
		int height = Integer.parseInt(resolutionSplit[1]);

		if (mOritentation == 0) {
			if (width > height) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				mOritentation = 0;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mOritentation = 1;
			}
		}

		if ((width == 1440) && (height == 900)) {
			return TYPE_RESOLUTION.RESOLUTION_1440x900;
		} else if ((width == 1280) && (height == 720)) {
			return TYPE_RESOLUTION.RESOLUTION_1280x720;
		} else if ((width == 1920) && (height == 1080)) {
			return TYPE_RESOLUTION.RESOLUTION_1920x1080;
		} else if ((width == 900) && (height == 1440)) {
			return TYPE_RESOLUTION.RESOLUTION_900x1440;
		} else if ((width == 720) && (height == 1280)) {
			return TYPE_RESOLUTION.RESOLUTION_720x1280;
		} else if ((width == 1080) && (height == 1920)){
			return TYPE_RESOLUTION.RESOLUTION_1080x1920;
		} else {
			return TYPE_RESOLUTION.RESOLUTION_UNKNOWN;
		}
	}

	/**
	 * Takes a DesktopItem (its mTag) or a String tag; any other type searches for the empty tag. A
	 * linear scan returns the first index whose mTag matches, or -1. Callers pass package names,
	 * so mTag acts as the package key on the desktop.
	 */
	private int getPosition(Object clue) {
		String tag = new String();
		
		if (clue instanceof DesktopItem) {
			tag = ((DesktopItem)clue).mTag;
		} else if (clue instanceof String) {
			tag = (String)clue;
		}

		for (int i = 0; i < mData.size(); i++) {
			if (tag.equals(mData.get(i).mTag)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * The launcher itself is always hidden. The assistant package is hidden only in English, where
	 * HaimawanBtnClickListener opens a different package instead.
	 */
	private boolean isHideApp(String packageName) {
		return packageName.equals("com.android.launcher") 
			|| (systemLanguage.equals("en") && packageName.equals("me.privilin.androidassist"));
	}

	/**
	 * Returns the page index of an mData position by integer division; for example, 45 / 8 / 5 = 1
	 * on an 8x5 grid.
	 */
	private int getPositionOnPage(int pos) {
		return pos / mColNum / mRowNum;
	}

	/**
	 * The adapter's start offset is cols * pageIndex * rows; for example, page 2 of a 7x2 grid
	 * starts at mData index 28.
	 */
	private LooseleafLayout createLooseleafLayout(int pageIndex) {
		LooseleafLayout page = new LooseleafLayout(this);
		LooseleafAdapter pageAdapter = new LooseleafAdapter(this, mData, mColNum * pageIndex * mRowNum);

		page.setColNum(mColNum);
		page.setRowNum(mRowNum);
		page.setAdapter(pageAdapter);
		page.refresh();
		
		return page;
	}
	
	/**
	 * Same adapter setup as createLooseleafLayout, but on an existing view and over any list,
	 * which the system folder needs.
	 */
	private void setLooseleafLayout(LooseleafLayout view, int pageIndex, ArrayList<DesktopItem> items) {
		LooseleafAdapter pageAdapter = new LooseleafAdapter(this, items, mColNum * pageIndex * mRowNum);

		view.setColNum(mColNum);
		view.setRowNum(mRowNum);
		view.setAdapter(pageAdapter);
		view.refresh();
	}
	
	/**
	 * Pages needed for mData plus modification items, rounded up; for example, 29 items on a 7x2
	 * grid give ceil(29 / 14) = 3. addItem passes 1 to test whether one more item needs a new
	 * page.
	 */
	private int getExpectPageCount(int modification) {
		return (int)Math.ceil((mData.size() + modification) * 1.0 / mRowNum / mColNum);	
	}

	
	/* Responsive Layout */
	private void addBackendTask() {
		mNetworkManager.addTaskWithoutData(302);
	}

	/**
	 * Keeps the selector row in step with mPages. Going from 7 to 8 pages fills the numbered
	 * selectors up to the limit and adds both arrows; going from 8 back to 7 removes the arrows.
	 * While both counts are at or under the limit, the difference is added or removed. While both
	 * are above it, nothing changes, because the 7-number window is reused. switchSelector then
	 * renumbers everything.
	 */
	private synchronized void updatePageSelectors() {
		int oldCount = pageSelectors.getChildCount();
		int newCount = mPages.size();
		int modification = 0;
		boolean addDirectionSelector = false;

		if ((newCount > pageSelectorsLimit) 
				&& (oldCount <= pageSelectorsLimit)) {
			modification = pageSelectorsLimit - oldCount;
			addDirectionSelector = true;
		} else if ((newCount <= pageSelectorsLimit)
				&& (oldCount > pageSelectorsLimit)) {
			modification = newCount - pageSelectorsLimit;
			pageSelectors.removeView(rightSelector);
			pageSelectors.removeView(leftSelector);
		} else if ((newCount <= pageSelectorsLimit)
				&& (oldCount <= pageSelectorsLimit)) {
			modification = newCount - oldCount;
		}
	
		// Surplus selectors are removed from the front. Which ones go does not matter, because
		// switchSelector rewrites every label and tag afterwards.
		if (modification < 0) {
			for (;modification != 0; modification++) {
				pageSelectors.removeViewAt(0);
			}
		} else {
			for (;modification != 0; modification--) {
				pageSelectors.addView(createSelector());
			}
		}

		if (addDirectionSelector) {
			pageSelectors.addView(leftSelector, 0);
			pageSelectors.addView(rightSelector);
		}

		switchSelector(currentPage);
	}

	/**
	 * Picks which pages the numbered selectors stand for, with halfGap 3 for a limit of 7. With 7
	 * or fewer pages, the window starts at 0. With 12 pages, target 5 gives a window starting at 2
	 * (labels 3 to 9, 6 highlighted), and target 10 is at or past 9, so the window starts at 5
	 * (labels 6 to 12). Arrows are disabled at the first and last page, and the ViewPager is moved
	 * to distPage.
	 */
	private synchronized void switchSelector(int distPage) {
		int rightBound = mPages.size();
		int halfGap = pageSelectorsLimit / 2;
		
		setEnable(leftSelector, true);
		setEnable(rightSelector, true);
		
		if (rightBound <= pageSelectorsLimit) { 
			firstSelectorPage = 0;
		} else if (distPage < halfGap) {
			firstSelectorPage = 0;
		} else if (distPage >= rightBound - halfGap) {
			firstSelectorPage = rightBound - pageSelectorsLimit;
		} else {
			firstSelectorPage = distPage - halfGap;
		}
		
		TextView selector;
		int index = firstSelectorPage;
		for (int i = 0; i < pageSelectors.getChildCount(); i++) {
			selector = (TextView)pageSelectors.getChildAt(i);
			
			if ((selector == leftSelector) || (selector == rightSelector))
				continue;
			
			// The tag holds the zero-based page index that SelectorClickListioner reads, while the
			// label shown is that index plus one.
			selector.setTag(new Integer(index));

			if (index == distPage) {
				updateSelector(selector, true);
			} else {
				updateSelector(selector, false);
			}
			
			selector.setText("" + ++index);
		}

		// Disabled views do not deliver clicks, so the arrows cannot step past the first or last
		// page.
		if (distPage == 0) {
			setEnable(leftSelector, false);
		} 
		if (distPage == rightBound - 1) {
			setEnable(rightSelector, false);
		} 

		currentPage = distPage;
		desktop.setCurrentItem(currentPage);
	}
	
	/**
	 * The selected page gets the larger layout params and text size chosen in initParams; every
	 * other page gets the smaller ones.
	 */
	private void updateSelector(TextView selector, boolean isSelected) {
		if (isSelected) {
			selector.setBackgroundColor(getResources().getColor(R.color.normal_color));
			selector.setTextColor(Color.WHITE);
			selector.setTextSize(selector_focus_size);
			selector.setLayoutParams(focusSelectorParams);
		} else {
			selector.setBackgroundColor(getResources().getColor(R.color.btn_normal_bg_color));
			selector.setTextColor(getResources().getColor(R.color.normal_color));
			selector.setTextSize(selector_blur_size);
			selector.setLayoutParams(selectorParams);
		}
	}

	/**
	 * New selectors start unselected and unlabeled; switchSelector gives them their tag and
	 * number.
	 */
	private TextView createSelector() {
		TextView selector = new TextView(this);
		selector.setGravity(Gravity.CENTER);
		selector.setTextColor(getResources().getColor(R.color.normal_color));
		updateSelector(selector, false);
		selector.setOnClickListener(new SelectorClickListioner());
		selector.getPaint().setFakeBoldText(true);
		return selector;
	}

	/**
	 * Dims the text as well as disabling the view, so an arrow at either end looks inactive.
	 */
	private void setEnable(TextView selector, boolean isEnable) {
		if (isEnable) {
			selector.setTextColor(selector_enable_color);
		} else {
			selector.setTextColor(selector_disable_color);
		}
		selector.setEnabled(isEnable);
	}


	/* End */

	public void registerReceiversAndThreads() {
		packageModificationReceiver = new PackageModificationReceiver(mHandler);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addDataScheme("package");
		registerReceiver(packageModificationReceiver, filter);

		mNetworkManager = new NetworkUtils(this, mHandler);
		mNetworkManager.start();

		suspendFrameDownloadReceiver = new SuspendFrameDownloadReceiver(mNetworkManager);
		IntentFilter downloadAppFilter = new IntentFilter();
		downloadAppFilter.addAction("com.droid4x.DOWNLOAD_APP");
		registerReceiver(suspendFrameDownloadReceiver, downloadAppFilter);

		packageScannerCompleteRecevier = new PackageScannerCompleteRecevier(mHandler);
		IntentFilter storageCleanFilter = new IntentFilter();
		storageCleanFilter.addAction("android.content.pm.CLEAN_EXTERNAL_STORAGE");
		registerReceiver(packageScannerCompleteRecevier, storageCleanFilter);

		binlaiaServiceReceiver = new BinlaiaServiceReceiver();
		IntentFilter updateBroadcastFilter = new IntentFilter();
		updateBroadcastFilter.addAction("com.tech.update.broadcast");
		registerReceiver(binlaiaServiceReceiver, updateBroadcastFilter);

		haimawanDownloadReceiver = new HaimawanDownloadReceiver(mHandler);
		IntentFilter haimawanDownloadFilter = new IntentFilter();
		haimawanDownloadFilter.addAction("com.droid4x.HAIMAWAN_DOWNLOAD");
		registerReceiver(haimawanDownloadReceiver, haimawanDownloadFilter);

		IntentFilter installUninstallFilter = new IntentFilter();
		installUninstallFilter.addAction("com.droid4x.INSTALL_OFFICIAL");
		installUninstallFilter.addAction("com.droid4x.UNINSTALL_ORDINARY");
		installUninstallFilter.addAction("com.droid4x.SHOW_AND_INSTALL");
		registerReceiver(installAndUninstallReceiver, installUninstallFilter);

		IntentFilter loginStateFilter = new IntentFilter();
		loginStateFilter.addAction("com.android.launcher.LOGIN_STATE");
		registerReceiver(changeReceiver, loginStateFilter);

		mNotificationManager = new NotificationQueryThread();
		mNotificationManager.start();
	}

	/**
	 * Each receiver or thread is released only if its field is non-null, and the field is then
	 * cleared, so a second call does nothing. Threads are stopped by interrupt rather than joined.
	 */
	public void unregisterReceiversAndThreads() {
		if (packageModificationReceiver != null) {
			unregisterReceiver(packageModificationReceiver);
			packageModificationReceiver = null;
		}
		
		if (mNetworkManager != null) {
			mNetworkManager.interrupt();
			mNetworkManager = null;
		}

		if (suspendFrameDownloadReceiver != null) {
			unregisterReceiver(suspendFrameDownloadReceiver);
			suspendFrameDownloadReceiver = null;
		}

		if (packageScannerCompleteRecevier != null) {
			unregisterReceiver(packageScannerCompleteRecevier);
			packageScannerCompleteRecevier = null;
		}

		if (installAndUninstallReceiver != null) {
			unregisterReceiver(installAndUninstallReceiver);
			installAndUninstallReceiver = null;
		}

		if (haimawanDownloadReceiver != null) {
			unregisterReceiver(haimawanDownloadReceiver);
			haimawanDownloadReceiver = null;
		}

		if (binlaiaServiceReceiver != null) {
			unregisterReceiver(binlaiaServiceReceiver);
			binlaiaServiceReceiver= null;
		}

		if (mNotificationManager != null) {
			mNotificationManager.interrupt();
			mNotificationManager = null;
		}

		if (changeReceiver != null) {
			unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}
	}

	/**
	 * Retries a login that a LOGIN_STATE broadcast asked for while the activity was away, then
	 * redraws the login button if it was flagged as changed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		HMPay.onResume(this);
		if (isNeedLoginAgain) {
			HMPay.login(this, this);
		}
		setLoginButton();
	}

	@Override
	protected void onPause() {
		super.onPause();
		HMPay.onPause();
	}

	/**
	 * Receivers and threads are released before the activity is torn down. The login listener is
	 * removed last.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiversAndThreads();
		super.onDestroy();
		HMPay.removeLoginListener(this);
	}

	/**
	 * Deferred installed-app updates are applied in arrival order once focus returns; while
	 * unfocused, updateInstalledAppList only queues them.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		isFocus = hasFocus;
		if (isFocus) {
			while (updateAppItemBuffer.size() > 0) {
				InstalledAppDisplayInfo info = updateAppItemBuffer.remove(0);
				updateInstalledAppDisplay(info);
			}
		}
	}

	/**
	 * HOME and BACK are always consumed by returning true, so BACK never finishes the launcher; if
	 * the system folder is open, they close it. All other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isfinish = true;

		if ((keyCode == KeyEvent.KEYCODE_HOME) || (keyCode == KeyEvent.KEYCODE_BACK)){ 
			if (systemAppFolderView.getVisibility() == View.VISIBLE) {
				AnimationCreator.fadeIn(tabBaseDesktop);
				AnimationCreator.hideView(systemAppFolderView);
			} 
		} else {
			isfinish = super.onKeyDown(keyCode, event);
		}

        return isfinish;
    }
	
	/**
	 * pos -1 means no item with this tag exists, so the app is appended. Otherwise the item
	 * already carrying that tag, such as its download placeholder, is replaced in place.
	 */
	private void updateInstalledAppDisplay(InstalledAppDisplayInfo info) {
		if (info.pos != -1) {
			replaceItem(info.item, info.pos);
		} else {
			addItem(info.item);
		}
	}

	/**
	 * Returns 0 when no desktop item has the tag, 1 for an installed app, the placeholder's
	 * downloadState for a download in progress, and -1 for anything else, such as the folder.
	 */
	public int getItemStatus(String tag) {
		int pos = getPosition(tag);

		if (pos == -1) {
			return 0;
		} else {
			DesktopItem item = mData.get(pos);
			if (item instanceof AppItem) {
				return 1;
			} else if (item instanceof PrepareItem) {
				return ((PrepareItem) item).downloadState;
			}
		}

		return -1;
	}

	/**
	 * Returns the updated placeholder, or null when the tag is absent or belongs to an item that
	 * is not a PrepareItem.
	 */
	public PrepareItem setPrepareItemStatus(String tag, int state) {
		int pos = getPosition(tag);

		if (pos == -1) {
			return null;
		} else {
			DesktopItem item = mData.get(pos);
			if (item instanceof PrepareItem) {
				((PrepareItem) item).downloadState = state;
				return (PrepareItem) item;
			}
		}

		return null;
	}

	/**
	 * Calls the recommendation page's complete(name, success) function so it can update that app's
	 * button.
	 */
	private void notifyRecommandAppHandleResult(String packageName, boolean success) {
		tabRecommandPage.loadUrl("javascript:complete(\"" + packageName + "\", " + success + ")");
	}

	private void notifyRecommandAppUninstalled(String packageName) {
		tabRecommandPage.loadUrl("javascript:remove(\"" + packageName + "\")");
	}

	/**
	 * All four storage helpers use the same private preferences file. commit writes synchronously,
	 * and missing keys read as "" or false.
	 */
	private void setStorageStringValue(String key, String value) {
		SharedPreferences share = getSharedPreferences("launcher_permanent_storage", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private String getStorageStringValue(String key) {
		SharedPreferences share = getSharedPreferences("launcher_permanent_storage", Activity.MODE_PRIVATE);
		String value = share.getString(key, "");
		return value;
	}

	private void setStorageBooleanValue(String key, boolean value) {
		SharedPreferences share = getSharedPreferences("launcher_permanent_storage", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	private boolean getStorageBooleanValue(String key) {
		SharedPreferences share = getSharedPreferences("launcher_permanent_storage", Activity.MODE_PRIVATE);
		boolean value = share.getBoolean(key, false);
		return value;
	}

	/**
	 * A value such as abc1:com.example.game is split into channelType ABC1 and startPackage
	 * com.example.game. A value without a letters-and-digits prefix and a colon is kept whole, and
	 * channelType is left unset.
	 */
	private void setChannelTypeAndStartPackage() {
		startPackage = SystemProperties.get("ro.droid4x.startpackage", "");
		Pattern pattern = Pattern.compile("^([a-zA-Z0-9]+):(.+)");
		Matcher m = pattern.matcher(startPackage);
		if (m.matches()) {
			channelType = m.group(1).toUpperCase();
			startPackage = m.group(2);
			Log.d("kct", channelType);
		} else {
			Log.d("kct", startPackage);
		}
	}

	/**
	 * Reached on message 101 when a package is installed. It drops the package's download record
	 * and its installing mark, and records the package as installed, creating an entry with
	 * NO_ACTION if none exists. Then it lets updateInstalledAppList decide whether to show it.
	 */
	private void handleMsgReceiveInstalledApp(String packageName) {

		downloadDBController.deleteDownloadTask(packageName);
		if (packageName != null) {
			if (installingList.contains(packageName)) installingList.remove(packageName);
			if (packageStateList.containsKey(packageName)) {
				packageStateList.get(packageName).isInstalled = true;
			} else {
				packageStateList.put(packageName, new PackageStateManager(true, NO_ACTION));
			}
			logger("cbx", "handleMsgReceiveInstalledApp: " + packageName);
			logger("cbx", "packageStateList.get(packageName) is show: " + packageStateList.get(packageName).isShow);
			logger("cbx", "packageStateList.get(packageName) is installed: " + packageStateList.get(packageName).isInstalled);
			updateInstalledAppList(packageName);
			checkIfBinlaiaService(packageName);
		}
	}

	/**
	 * Acts only on packages that have an entry and are marked installed, so a show or uninstall
	 * decision that arrives before the install is stored and applied later. With isCheckShow on,
	 * NO_ACTION waits and UNSHOW_ICON uninstalls silently. Otherwise the first launcher activity
	 * becomes an AppItem that is shown now or buffered until focus returns. The entry is removed
	 * whether or not a launcher activity was found.
	 */
	private void updateInstalledAppList(String packageName) {
		if (packageStateList.containsKey(packageName)) {
			PackageStateManager psm = packageStateList.get(packageName);
			if (!psm.isInstalled) return;
			if (isCheckShow) {
				if (psm.isShow == NO_ACTION) return;
				else if (psm.isShow == SHOW_ICON) {
					logger("cbx", "show icon on Launcher ");
				} else if (psm.isShow == UNSHOW_ICON) {
					CmdUtils.silentUninstall(packageName);
					packageStateList.remove(packageName);
					return;
				}
			} else {
				logger("cbx", "show icon on Launcher ");
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(packageName);

			List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

			if (infos.size() > 0) {
				ResolveInfo info = infos.get(0);
				AppItem item = new AppItem(HomeActivity.this, pm, info);
				item.uniformIcon(14);

				int pos = getPosition(item);
				InstalledAppDisplayInfo displayInfo = new InstalledAppDisplayInfo(item, pos);
				
				if (isFocus) {
					updateInstalledAppDisplay(displayInfo);
				} else {
					updateAppItemBuffer.add(displayInfo);
				}

				// Reports success to the recommendation page only when a launcher activity was
				// found.
				notifyRecommandAppHandleResult(packageName, true);
			} else {
				Log.w("cbx", "Don't find installed app: " + packageName);
			}

			packageStateList.remove(packageName);
			updateTextDownloadCnt();
		
		}
		
	}

	/**
	 * Only desktop items are looked up, so uninstalling an app that sits in the system folder
	 * changes nothing here.
	 */
	private void handleMsgReceiveUninstallApp(String packageName) {
		int pos = getPosition(packageName);
		if (pos != -1) {
			removeItem(pos);
			notifyRecommandAppUninstalled(packageName);
		}
	}

	/**
	 * Launches the app first, then, outside English, checks the loaded config. A package marked
	 * for a present sends a present request. Otherwise the mapped package is looked up: an empty
	 * mapping does nothing, a mapping already received, installed or installing is only reported,
	 * and any other mapping opens the gift dialog.
	 */
	private void handleMsgOnStartApp(ComponentName app) {
		DataReporter.downloadStateReport(app.getPackageName(), "3.1", null);
		startApp(app);
		if(!systemLanguage.equals("en")) {
			String packageName = app.getPackageName();
			String privilinPackageName;
			String gameName = "";
			if (LoadConfigUtil.isNeedPresent(packageName)) {
				try {
					gameName = (String)pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES));
				} catch (final PackageManager.NameNotFoundException e) {
					logger("cbx", "Can not got gameName");
	                e.printStackTrace();
	            }	
				LoadConfigUtil.sendPresentRequest(packageName, gameName);
				logger("cbx", "send present and return");
				
			} else {
				privilinPackageName = LoadConfigUtil.getPackageNameMapping(packageName);
				logger("cbx", "getPackageNameMapping: " + privilinPackageName);
				if (privilinPackageName.equals("")) {
					logger("cbx", "return : privilinPackageName: " + privilinPackageName);
				} else if (LoadConfigUtil.isPresentReceived(privilinPackageName)
						|| isPackageInstalled(privilinPackageName)
						|| installingList.contains(privilinPackageName)) {
					// no official package/ present received/ official installed / official is installing
					DataReporter.blacklistCheckReport(packageName, "1.2");
					logger("cbx", "no official package/ present received/ official installed / official is installing, return");
				} else {
					logger("cbx", "showReceiveGiftDialog:" + packageName + "->" + privilinPackageName);
					DataReporter.blacklistCheckReport(packageName, "1.1");
					showReceiveGiftDialog(packageName, privilinPackageName);
				}
			}
		}
	}

	/**
	 * Queues download task 301 on the network thread, passing the source number as a string.
	 */
	private void handleMsgDownloadNewApp(DownloadAppInfo app, int source) {
		mNetworkManager.addTask(301, app, source + "");
	}
			
	/**
	 * NEW_TASK starts the app in its own task. RESET_TASK_IF_NEEDED brings an existing task of
	 * that app forward in its root state instead of stacking a new instance on it.
	 */
	private void startApp(ComponentName app) {
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setComponent(app);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
			| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(launchIntent);
	}

	/**
	 * Null or empty names count as not installed. GET_UNINSTALLED_PACKAGES also finds packages
	 * that were uninstalled but kept their data.
	 */
	public boolean isPackageInstalled(String packageName) {
		if(packageName == null || "".equals(packageName))
			return false;
		try {
			pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Logout and login success both mark the button dirty, redraw it and broadcast the new state,
	 * "0" or "1", to other components.
	 */
	@Override
	public void onLogOut() {
		isLoginStateChanged = true;
        isNeedLoginAgain = false;
        setLoginButton();
        CmdUtils.sendLoginStateBroadCast("com.privilin.action.LOGIN_STATE", "0");
	}

	@Override
	public void onLoginFailed(ZHErrorInfo errorInfo) {
		isNeedLoginAgain = false;
	}

	@Override
	public void onLoginSuccess(ZHPayUserInfo userInfo) {
		isLoginStateChanged = true;
        isNeedLoginAgain = false;
        setLoginButton();
        CmdUtils.sendLoginStateBroadCast("com.privilin.action.LOGIN_STATE", "1");
	}

	/**
	 * pos is the mData index from getPosition at creation time, or -1 when the app is new to the
	 * desktop.
	 */
	class InstalledAppDisplayInfo {
		AppItem item;
		int pos;

		public InstalledAppDisplayInfo(AppItem item, int pos) {
			this.item = item;
			this.pos = pos;
		}
	}

	public static Handler getHandler() {
		return mHandler;
	}

	private void leadLogin() {
		if (HMPay.isLogined()) return;
		String title = textCreator.GET_PRESENT_PROMPT_TITLE;
		String msg = textCreator.GET_REGIST_DEFAULT_MASSAGE;
		String positiveBtn = textCreator.GET_PRESENT_PROMPT_POSITIVE;
		String negativeBtn = textCreator.GET_PRESENT_PROMPT_NEGATIVE;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HMPay.login(HomeActivity.this, HomeActivity.this);	
			}
		});
		builder.setNegativeButton(negativeBtn,null);
		builder.create().show();
	}
	
	/**
	 * Redraws only after a login state change, so onResume does not reload the drawable every
	 * time.
	 */
	public void setLoginButton() {
		if(isLoginStateChanged) {
			refreshLoginButton();
			isLoginStateChanged = false;
		}
	}

	/**
	 * Picks one of three icons: logged out, logged in with the plugin's red-dot flag set, or
	 * logged in without it.
	 */
	public void refreshLoginButton() {
		if (!HMPay.isLogined()) {
			logger("cbx", "not login");
			btnUserLogin.setBackground(getResources().getDrawable(R.drawable.icon_user_login));
		} else {
			if (HMPay.getRedRound()) {
				logger("cbx", "got red round");
				btnUserLogin.setBackground(getResources().getDrawable(R.drawable.icon_user_center_reddot));
			} else {
				logger("cbx", "no red dot");
				btnUserLogin.setBackground(getResources().getDrawable(R.drawable.icon_user_center));
			}
		}
	}

	/**
	 * "1" logs in only when logged out, and "0" logs out only when logged in; any other value, or
	 * a state that already matches, does nothing.
	 */
	public void handleLoginState(String isLogin) {
		if (!HMPay.isLogined() && isLogin.equals("1")) {
			HMPay.login(this, this);
        } else if (HMPay.isLogined() && isLogin.equals("0")) {
			HMPay.logOut();
		}
	}

	/**
	 * Shows a popup that offers the mapped package, with configured text replacing the default
	 * message when it is non-empty. Accepting hides the popup, starts the download with source
	 * "3", marks the present and adds the package to installingList so the dialog is not offered
	 * again, then asks for login if needed. Closing, or letting the 10-second timer run out, just
	 * hides and reports.
	 */
	private void showReceiveGiftDialog(final String packageName, final String privilinPackageName){
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_notification_gift, null);
		LinearLayout positiveBtn = (LinearLayout) view.findViewById(R.id.positiveButton);
		final TextView nCountDownTimeText = (TextView)view.findViewById(R.id.countDownTimeText);
		final ImageView nCloseButton = (ImageView)view.findViewById(R.id.iv_close_button);
		TextView message = (TextView)view.findViewById(R.id.message);
		String msg = LoadConfigUtil.getStartupPopupText(privilinPackageName);
		if (!msg.equals("")) {
			message.setText(msg);
		}

		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowUtils.hidePopupWindow();
				// mTimer is assigned in the same main-thread call that shows the popup, so it is
				// set before any button click can run.
				mTimer.cancel();
				mTimer = null;
				logger("cbx", "downloadAppByPackageName & markPresentFlg");
				DataReporter.popupClickReport(packageName, "1.1");
				LoadConfigUtil.downloadAppByPackageName(privilinPackageName, "3");
				LoadConfigUtil.markPresentFlg(privilinPackageName, 1);
				installingList.add(privilinPackageName);
				if (!HMPay.isLogined()) {
					HMPay.login(HomeActivity.this, HomeActivity.this);
				}
			}
		});

		nCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowUtils.hidePopupWindow();
				mTimer.cancel();
				mTimer = null;
				DataReporter.popupClickReport(packageName, "1.2");
			}
		});
		WindowUtils.showPopupWindow(this, view);

		// A 10-second countdown with 1-second ticks closes the popup by itself if the user does
		// nothing.
		mTimer = new CountDownTimer(10000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Displays whole seconds left minus one; for example, a tick at 9500 ms left shows
				// (8).
				nCountDownTimeText.setText("(" + ((millisUntilFinished / 1000) - 1) + ")");
			}

			@Override
			public void onFinish() {
				WindowUtils.hidePopupWindow();
				mTimer.cancel();
				mTimer = null;
				DataReporter.popupClickReport(packageName, "1.2");
			}
		};
		mTimer.start();
	}

	/**
	 * Both overloads have empty bodies, so every logger call in this class produces nothing; only
	 * the Log.d, Log.w and Log.e calls reach logcat.
	 */
	public static void logger(String tag, String msg) {
	}

	public static void logger(String msg) {
	}




	/**
	 * Arrows move one page from currentPage, and numbered selectors jump to the zero-based page
	 * index that switchSelector stored in their tag.
	 */
	class SelectorClickListioner implements OnClickListener {
		@Override
		public void onClick(View view) {
			if (view == leftSelector) {
				switchSelector(currentPage - 1);
			} else if (view == rightSelector) {
				switchSelector(currentPage + 1);
			} else {
				int distPage = (Integer)view.getTag();
				switchSelector(distPage);
			}
		}
	}

	/**
	 * Switches tabs only when a different indicator is clicked, then remembers it in
	 * lastIndicator.
	 */
	class IndicatorClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			if (lastIndicator != id) {
				switchTab(id);
				lastIndicator = id;
			}
		}

		/**
		 * Selected indicators get the highlight text colour and background; unselected ones lose
		 * their background entirely.
		 */
		private void isSelected(TextView v, boolean isSelected) {
			if (isSelected) {
				v.setTextColor(getResources().getColor(R.color.indicator_selected_color));
				v.setBackgroundColor(getResources().getColor(R.color.indicator_bg_color));
			} else {
				v.setTextColor(getResources().getColor(R.color.indicator_label_color));
				v.setBackgroundResource(0);
			}
		}
		
		public void switchTab(int id) {
			testCode();
			switch (id) {
				case R.id.indicator_desktop: {
					onDesktopTab = true;
					tabDesktop.setVisibility(View.VISIBLE);
					tabRecommand.setVisibility(View.INVISIBLE);
					textDownloadCnt.setVisibility(View.INVISIBLE);
					isSelected(indicatorDesktop, true);
					isSelected(indicatorRecommand, false);
				};
				break;

				// Entering the recommendation tab refreshes the download badge and retries the
				// page load if it has not yet succeeded, but only after initTabRecommand has run.
				case R.id.indicator_recommand: {
					onDesktopTab = false;
					tabDesktop.setVisibility(View.INVISIBLE);
					tabRecommand.setVisibility(View.VISIBLE);
					updateTextDownloadCnt();

					if (!flagLoadTabRecommandSuccess && flagTabRecommandInit) {
						loadTabRecommand();
					}
					isSelected(indicatorRecommand, true);
					isSelected(indicatorDesktop, false);
				}
				break;

				default: {
					
				}
			}
		}
	}

	/**
	 * Logged-in users get the user center and a refreshed icon; everyone else gets the login flow.
	 */
	class UserLoginBtnClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			if (HMPay.isLogined()) {
				HMPay.startUserCenter(HomeActivity.this);
				refreshLoginButton();
			} else {
				HMPay.login(HomeActivity.this, HomeActivity.this);
			}
		}
	}

	/**
	 * Resets the unseen-notification icon before opening the notification screen.
	 */
	class NotificationBtnClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			btnNotification.setBackground(getResources().getDrawable(R.drawable.icon_notification));
			Intent intent = new Intent(HomeActivity.this, NotificationActivity.class);
			HomeActivity.this.startActivity(intent);
		}
	}

	class HaimawanBtnClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			startHaimawan();
		}

		/**
		 * Launches the first launcher activity of a fixed package chosen by language; if that
		 * package has no launcher activity, the click does nothing.
		 */
		private void startHaimawan() {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			if (systemLanguage.equals("en")) {
				intent.setPackage("com.android.vending");
			} else {
				intent.setPackage("me.privilin.androidassist");
			}
			
			List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

			if (infos.size() > 0) {
				ResolveInfo info = infos.get(0);
				ComponentName app = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
				
				intent = new Intent(Intent.ACTION_MAIN);
				intent.setComponent(app);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				HomeActivity.this.startActivity(intent);
			}
		}

	}

	/**
	 * Taps on the mask retry the load only when no load is running, so repeated taps while loading
	 * do not start new requests.
	 */
	class TabRecommandMaskListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			if (!flagLoadingTabRecommand) {
				loadTabRecommand();
			}
		}
	}

	/**
	 * A swipe on the ViewPager moves the selector window through switchSelector, so swipes and
	 * selector taps stay in step.
	 */
	class SwitchPageListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			currentPage = index;
			switchSelector(index);
		}
	
	}

	/**
	 * Created on the main thread in initComponents, so every message runs there. That lets
	 * receivers, the network thread and the JavaScript bridge change the desktop without touching
	 * views from their own threads. Handlers that add or remove download placeholders also refresh
	 * the count badge.
	 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				/*****  Download And Intall From Haimawan *****/
				case 6: {
					handleMsgUpdateItemFromHaimawan((String) msg.obj, msg.arg1);
				}
				break;
				case 118: {
					handleMsgDownloadAppInitFromHaimawan((DownloadAppInfo) msg.obj);
					updateTextDownloadCnt();
				}
				break;
				/**********************************************************************/

				case 107: {
					handleMsgPackageScannerComplete();
				}
				break;

				case 101: {
					handleMsgReceiveInstalledApp((String) msg.obj);
				}
				break;
				
				case 102: {
					handleMsgReceiveUninstallApp((String) msg.obj);
				}
				break;

				case 106: {
					handleMsgInstallAppFailed((DownloadAppInfo)msg.obj);
					updateTextDownloadCnt();
				}
				break;

				case 103: {
					handleMsgDownloadAppInit((DownloadAppInfo)msg.obj);
					updateTextDownloadCnt();
				}
				break;
				
				case 105: {
					handleMsgDownloadAppFailed((DownloadAppInfo)msg.obj, msg.arg1);
					updateTextDownloadCnt();
				}
				break;

				case 104: {
					handleMsgDownloadAppUpdate((DownloadAppInfo)msg.obj, msg.arg1);
				}
				break;

				case 110: {
					handleMsgDownloadAppBeginDownload((DownloadAppInfo)msg.obj);
				}
				break;

				case 119: {
					handleMsgLoadDownloadAppInfoFailed();
				}
				break;

				
				case 108: {
					notifyNewNotificationComing();
				}
				break;

				case 111: {
					handleMsgOnStartApp((ComponentName)msg.obj);
				}
				break;

				case 112: {
					handleMsgDownloadNewApp((DownloadAppInfo)msg.obj, msg.arg1);
				}
				break;

				case 113: {
					updateInstalledAppList((String) msg.obj);
				}
				break;

				case 114: {
					refreshLoginButton();
				}
				break;

				case 115: {
					showDownloadingApps();
				}
				break;

				case 116: {
					handleMsgRemoveDownloadingApp((String)msg.obj);
					updateTextDownloadCnt();
				}
				break;

				case 117: {
					handleMsgPrepareItemClicked((String)msg.obj);
				}
				break;

				case 109: {
					showTabRecommandMask(0, false);
					initRecommendPageState();
				}
				break;

				default:{
					
				}
				break;
			}
		}

		/**
		 * After the package scanner finishes, launchable apps not yet on the desktop are merged
		 * into mData, skipping hidden, system and already-present ones, and the full package list
		 * is saved. Pages are added for the growth, then every page is refreshed, because sorting
		 * can move items across pages. The complete flag is set either way, so an initData that
		 * runs later saves the list itself.
		 */
		public void handleMsgPackageScannerComplete() {
			synchronized (mDataLock) {
				if (flagInitDataComplete) {
					List<ResolveInfo> infos = queryAvailableApps();
					int currentPageCount = mPages.size();
					
					StringBuffer packageNameBuffer = new StringBuffer();
					for(int i = 0; i < infos.size(); i++) {
						ResolveInfo info = infos.get(i);
						String packageName = info.activityInfo.packageName;
						packageNameBuffer.append(packageName + ";");

						if (isHideApp(packageName)) continue;
						if (getPosition(packageName) != -1) continue;

						AppItem item = new AppItem(HomeActivity.this, pm, info);
						if (item.isSystemAppExceptHMW()) {
							continue;
						} else {
							item.uniformIcon(14);
							mData.add(item);
						}
					}

					setStorageStringValue("package_all_string", packageNameBuffer.toString());

					int addPageCount = getExpectPageCount(0) - currentPageCount;
					
					for (int i = 0; i < addPageCount; i++) {
						LooseleafLayout page = createLooseleafLayout(currentPageCount + i);
						mPages.add(page);
						mDesktopAdapter.notifyDataSetChanged();
					}

					Collections.sort(mData);

					for (int i = 0; i < mPages.size(); i++) {
						((LooseleafLayout)mPages.get(i)).refresh();
					}

					updatePageSelectors();
				}

				flagPackageScannerComplete = true;
			}
		}

		/**
		 * Drops the placeholder of an app that failed to install, tells the user with a toast and
		 * tells the recommendation page it failed.
		 */
		private void handleMsgInstallAppFailed(DownloadAppInfo app) {
			int pos = getPosition(app.mPackageName);
			if (pos >= 0) {
				removeItem(pos);
			}

			Log.e("cbx", "Error in installing app " + app.mPackageName);
			Toast.makeText(HomeActivity.this, textCreator.INSTALL_APP_FAILED, 
					Toast.LENGTH_SHORT).show();
			notifyRecommandAppHandleResult(app.mPackageName, false);
		}

		/**
		 * Cleans up every record of a failed download — installing mark, database task and desktop
		 * placeholder — before the toast and the page notice, so a retry starts from nothing.
		 */
		private void handleMsgDownloadAppFailed(DownloadAppInfo app, int errorCode) {
			if (installingList.contains(app.mPackageName)) 
				installingList.remove(app.mPackageName);

			downloadDBController.deleteDownloadTask(app.mPackageName);

			int pos = getPosition(app.mPackageName);
			if (pos >= 0) {
				removeItem(pos);
			}

			Log.e("cbx", "Error in downloading app " + app.mPackageName
					+ ": " + errorCode);
			Toast.makeText(HomeActivity.this, textCreator.DOWNLOAD_APP_FAILED, 
					Toast.LENGTH_SHORT).show();
			notifyRecommandAppHandleResult(app.mPackageName, false);
		}

		private void handleMsgLoadDownloadAppInfoFailed() {
			Log.e("cbx", "Error in load downloading app info. ");
			Toast.makeText(HomeActivity.this, textCreator.DOWNLOAD_APP_FAILED,
					Toast.LENGTH_SHORT).show();
		}

		/**
		 * Removes a download from the desktop. A placeholder that came from the Haimawan path gets
		 * state 102 sent back. Any other placeholder is recorded as paused on the network thread
		 * and its task is deleted; its source is read before the delete, because the report needs
		 * it. Whatever item holds the tag is removed.
		 */
		private void handleMsgRemoveDownloadingApp(String mPackageName) {
			if (installingList.contains(mPackageName)) 
				installingList.remove(mPackageName);

			int pos = getPosition(mPackageName);
			if (pos >= 0) {
				DesktopItem srcItem = mData.get(pos);
				if (srcItem instanceof PrepareItem) {
					PrepareItem item = (PrepareItem)srcItem;
					logger("cbx", "handleMsgRemoveDownloadingApp: " + mPackageName);
					notifyRecommandAppHandleResult(mPackageName, false);
					if (item.isFromHaimawan) {
						DownloadAndInstallUtils.sendItemStateToHaimawan(mPackageName, 102);
					} else {
						String source = downloadDBController.getDownloadAppSource(mPackageName);
						mNetworkManager.addPausedPackageName(mPackageName);
						downloadDBController.deleteDownloadTask(mPackageName);
						DataReporter.downloadStateReport(mPackageName, "1.6", "207", source);
					}
				}
				removeItem(pos);
			}
		}

		/**
		 * Options from the Haimawan side: 1 pauses and sets state 4, 2 shows progress 101 with
		 * state 5, 3 removes the item. Other values and items that are not placeholders are
		 * ignored.
		 */
		private void handleMsgUpdateItemFromHaimawan(String packagename, int option) {
			int pos = getPosition(packagename);
			if (pos >= 0) {
				logger("cbx", "handleMsgUpdateItemFromHaimawan: " + packagename + ", option: " + option);
				DesktopItem srcItem = mData.get(pos);
				if (srcItem instanceof PrepareItem) {
					PrepareItem item = (PrepareItem)srcItem;
					switch(option) {
						case 1: {
							item.pause();
							item.downloadState = 4;
						}
						break;

						case 2: {
							item.update(101);
							item.downloadState = 5;
						}
						break;

						case 3: {
							removeItem(pos);
						}
						break;

						default:
					}

					updateTextDownloadCnt();
				}
			}
		}

		/**
		 * Tapping a placeholder toggles it. States 2 and 3 pause it, and state 4 resumes it.
		 * Haimawan-origin items are toggled by messages 101 and 102 and get their state set here.
		 * Other items are paused through the network thread's paused list, or resumed by
		 * re-queuing task 301 with the source stored in the database.
		 */
		private void handleMsgPrepareItemClicked(String mPackageName) {
			int pos = getPosition(mPackageName);

			if (pos >= 0) {
				logger("cbx", "handleMsgPrepareItemClicked: " + mPackageName);
				DesktopItem srcItem = mData.get(pos);
				if (srcItem instanceof PrepareItem) {
					PrepareItem item = (PrepareItem)srcItem;
					if ((item.downloadState == 2)
							|| (item.downloadState == 3)) {
						item.pause();
						if (item.isFromHaimawan) {
							DownloadAndInstallUtils.sendItemStateToHaimawan(mPackageName, 101);
							item.downloadState = 4;
						} else {
							mNetworkManager.addPausedPackageName(mPackageName);
						}
					} else if (item.downloadState == 4) {
						item.start();
						if (item.isFromHaimawan) {
							DownloadAndInstallUtils.sendItemStateToHaimawan(mPackageName, 102);
							item.downloadState = 2;
						} else {
							mNetworkManager.removePausedPackageName(mPackageName);
							item.setLabelPrepare();

							DownloadAppInfo app = item.mDownloadAppInfo;
							mNetworkManager.addTask(301, app, 
									downloadDBController.getDownloadAppSource(mPackageName));
						}
					}
				}
			}
		}

		private void handleMsgDownloadAppUpdate(DownloadAppInfo app, int progress) {
			// Accepts 0 to 100 plus the special value 101; for example, -1 or 150 is logged and
			// dropped.
			if (((progress < 0) || (progress > 100)) && (progress != 101)) {
				Log.e("cbx", "Error progress for " + app.mPackageName
						+ ": " + progress);
				return;
			}
			
			int pos = getPosition(app.mPackageName);
			if (pos == -1) {
				Log.e("cbx", "Don't find downloading app in desktop: " + app.mPackageName);
			} else {
				DesktopItem srcItem = mData.get(pos);
				if (srcItem instanceof PrepareItem) {
					PrepareItem item = (PrepareItem)srcItem;
					item.downloadState = 2;
					item.update(progress);
				}
			}
		}

		/**
		 * Adds a placeholder only when no item carries the package tag, so a repeated init message
		 * does not duplicate it.
		 */
		private void handleMsgDownloadAppInit(final DownloadAppInfo app) {
			if (getPosition(app.mPackageName) == -1) {
				PrepareItem item = new PrepareItem(HomeActivity.this, app);
				addItem(item);
			}
		}

		private void handleMsgDownloadAppInitFromHaimawan(final DownloadAppInfo app) {
			if (getPosition(app.mPackageName) == -1) {
				PrepareItem item = new PrepareItem(HomeActivity.this, app);
				item.isFromHaimawan = true;
				addItem(item);
			}
		}

		private void handleMsgDownloadAppBeginDownload(DownloadAppInfo app) {
			int pos = getPosition(app.mPackageName);
			if (pos >= 0) {
				try {
					// If the tag belongs to an installed AppItem, the cast throws, and the
					// exception is caught, leaving that item unchanged.
					PrepareItem item = (PrepareItem)mData.get(pos);
					item.downloadState = 2;
				} catch (Exception e) {
					logger("cbx", "handleMsgDownloadAppBeginDownload: " + e.toString());
				}
			}
		}
	}

	/* For Debug */
	class DebugThread extends Thread {
		HashMap<String, Boolean> notificationMap = new HashMap<String, Boolean>();

		@Override
		public void run() {
			while(true) {
				
			}
		}
	}

	/**
	 * Every 3 seconds it splits the notification query output on " id=" and takes each id up to
	 * the next space. Each id not seen before posts message 108 once. The map lives as long as the
	 * thread, so an id is never announced twice, and one id is seeded at start so it never
	 * triggers.
	 */
	class NotificationQueryThread extends Thread {
		HashMap<String, Boolean> notificationMap = new HashMap<String, Boolean>();

		@Override
		public void run() {
			notificationMap.put("fffff832", true);

			while(true) {
				CmdResult cmdResult =
						CmdUtils.queryNotifications();
				String notificationList = cmdResult.result;

				if (!TextUtils.isEmpty(notificationList)) {
					String[] notifications = notificationList.split(" id=");
				
					// Piece 0 is the text before the first id, so parsing starts at 1.
					for(int i = 1; i < notifications.length; i++) {
						String id = notifications[i].split(" ")[0];
						if (!notificationMap.containsKey(id)) {
							mHandler.sendEmptyMessage(108);
							notificationMap.put(id, true);
						}
					}
				}
			
				try {
					sleep(3000);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}

	/**
	 * For each download in progress (0 to 100, or 101) that has no desktop item, a paused
	 * placeholder is added. The recommendation page is then told about each known item, with state
	 * 4 reported as 2. Out-of-range progress values are skipped.
	 */
	private void showDownloadingApps() {
		List<DownloadAppInfo> downloadingAppList = DownloadAndInstallUtils.getDownloadingAppList();
		for(int i = 0; i < downloadingAppList.size(); i++) {
			DownloadAppInfo app = downloadingAppList.get(i);
			if (app == null) {
				continue;
			}
			if (((app.progress >= 0) && (app.progress <= 100)) 
					|| (app.progress == 101)) {
				int pos = getPosition(app.mPackageName);
				if (pos < 0) {
					PrepareItem item = new PrepareItem(HomeActivity.this, app);
					addItem(item);
					pos = getPosition(app.mPackageName);
					item.update(app.progress);
					// 下载暂停时，显示等待界面
					item.downloadState = 4;
					item.pause();
				}
				int state = ItemManager.getItemStatus(this, app.mPackageName);
				if (state == 4) {
					state = 2;
				}
				if (ItemManager.isItemExist(this, app.mPackageName)) {
					tabRecommandPage.loadUrl("javascript:exist(\"" + app.mPackageName + "\", " + state + ")");
				}
			} else {
				logger("cbx", "showDownloadingApps Error progress for " + app.mPackageName
						+ ": " + app.progress);
				continue;
			}
		}
		
		updateTextDownloadCnt();
	}

	/* For JS API */
	class D4XWebAPI {
		/**
		 * A package that already has an item only has its state echoed to the page. Otherwise the
		 * size is parsed with Integer.parseInt, which throws on non-integer text. If an apk file
		 * of exactly that byte length already exists at the fixed path, it is installed silently
		 * on a new thread; if not, download task 301 is queued with source "1".
		 */
		@JavascriptInterface
		public void downloadApp(String packageName,
								String downloadUrl,
								String iconUrl,
								String size) {
			String markContent = packageName + " starts downloading.";
			MarkUtils.mark("/sdcard/download.rec", markContent);

			int state = ItemManager.getItemStatus(HomeActivity.this, packageName);
			if (state == 4) 
				state = 2; 
			if (ItemManager.isItemExist(HomeActivity.this, packageName)) {
				final String script = "javascript:exist(\"" + packageName + "\", " + state + ")";
				tabRecommandPage.post(() -> tabRecommandPage.loadUrl(script));
			} else {
				DownloadAppInfo app = new DownloadAppInfo();
				app.mPackageName = packageName;
				app.mDownloadUrl = downloadUrl;
				app.mIconUrl = iconUrl;
				app.size = Integer.parseInt(size);
				// Check if App exists
				final File distFile = new File("/sdcard/bsd.apk");
				if (distFile.exists() && distFile.length() == app.size) {
					new Thread() {
						@Override
						public void run() {
							CmdUtils.silentInstall(distFile.getAbsolutePath());
						}
					}.start();
				} else {
					mNetworkManager.addTask(301, app, "1");
				}
			}
		}

		@JavascriptInterface
		public void runApp(String packageName) {
			CmdUtils.runApp(packageName);
		}

		@JavascriptInterface
		public void loadSuccess() {
			flagLoadTabRecommandSuccess = true; 
			mHandler.sendEmptyMessage(109);
		}
	}

	/**
	 * Once the page has loaded, tells it which of its apps already exist here, reporting state 4
	 * as 2 in the same way as downloadApp. Items with a null tag are not sent.
	 */
	public void initRecommendPageState() {
		for (DesktopItem item : mData) {
			String packagename = item.mTag;
			int state = ItemManager.getItemStatus(this, packagename);
			if (state == 4) 
				state = 2;
			if (packagename != null && ItemManager.isItemExist(this, packagename)){
				tabRecommandPage.loadUrl("javascript:exist(\"" + packagename + "\", " + state + ")");
			}
		}
	}

	/**
	 * Counts download placeholders on the desktop; both the badge and its visibility depend on
	 * this number.
	 */
	public int getDownloadAppCnt() {
		int cnt = 0;
		for (DesktopItem item : mData) {
			if (item instanceof PrepareItem) {
				cnt++;
			}
		}

		logger("cbx", "got downloading app cnt: " + cnt);
		return cnt;
	}

	/**
	 * The badge shows only when at least one download exists and the recommendation tab is on
	 * screen.
	 */
	private void updateTextDownloadCnt() {
		int cnt = getDownloadAppCnt();
		textDownloadCnt.setText(cnt + "");

		if ((cnt > 0) && (!onDesktopTab)) {
			textDownloadCnt.setVisibility(View.VISIBLE);
		} else {
			textDownloadCnt.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Uses contains on the service component string, so any package name that appears in that
	 * string starts the service.
	 */
	private void checkIfBinlaiaService(String packageName) {
		String binlaiaService = "com.tech.binlaia/com.tech.binlaia.service.MyService";
		if (binlaiaService.contains(packageName)) {
			logger("cbx", "finish install package, start service: " + binlaiaService);
			CmdUtils.startServiceByName(binlaiaService);
		}
	}

	/**
	 * Values of PackageStateManager.isShow: wait, show on the desktop, or uninstall silently.
	 */
	private static final int NO_ACTION = 0;
	private static final int SHOW_ICON = 1;
	private static final int UNSHOW_ICON = -1;

	/**
	 * Pairs an install-completed flag with a show decision. Broadcasts may set either one first,
	 * and updateInstalledAppList acts only once isInstalled is true.
	 */
	private class PackageStateManager {
		boolean isInstalled;
		int isShow;

		public PackageStateManager(boolean isInstalled, int isShow) {
			this.isInstalled = isInstalled;
			this.isShow = isShow;
		}

		@Override
		public String toString() {
			return "=> isShow:" + this.isShow + ", =>isInstalled:" + this.isInstalled;
		}
		
	}

	/**
	 * "1" while logged out reloads the plugin and sets isNeedLoginAgain, so the next onResume
	 * performs the login. "0" while logged in logs out. Any non-null value marks the login button
	 * for redraw.
	 */
	private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.android.launcher.LOGIN_STATE")) {
				String isLogin = intent.getStringExtra("isLogin");
				if (isLogin != null) {
					if (!HMPay.isLogined() && isLogin.equals("1")) {
						logger("cbx", "got login broadcast : " + isLogin);
						HMPay.againLoad(HomeActivity.this);
						isNeedLoginAgain = true;

					} else if (HMPay.isLogined() && isLogin.equals("0")) {
						logger("cbx", "got logout broadcast" + isLogin);
						HMPay.logOut();
						isNeedLoginAgain = false;
					} 
					isLoginStateChanged = true;
				}
			}
		}
	};

	/**
	 * INSTALL_OFFICIAL downloads a package that is not installed with source "4", records
	 * SHOW_ICON and marks the present, then asks for login. An already installed package returns
	 * early, before the login prompt. UNINSTALL_ORDINARY and SHOW_AND_INSTALL record UNSHOW_ICON
	 * or SHOW_ICON and post message 113, which acts at once if the package is already installed
	 * and otherwise waits for the install event.
	 */
	private BroadcastReceiver installAndUninstallReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = new Message();
			msg.what = 113;

			if (intent.getAction().equals("com.droid4x.INSTALL_OFFICIAL")) {
				String privilinPackageName = intent.getStringExtra("packageName");
				if (privilinPackageName != null) {
					if (isPackageInstalled(privilinPackageName)) {
						return;
					} else {
						LoadConfigUtil.downloadAppByPackageName(privilinPackageName, "4");
						if (packageStateList.containsKey(privilinPackageName)) {
							packageStateList.get(privilinPackageName).isShow = SHOW_ICON;
						} else {
							packageStateList.put(privilinPackageName, new PackageStateManager(false, SHOW_ICON));
						}
						LoadConfigUtil.markPresentFlg(privilinPackageName, 1);
					}
				}
				if(!HMPay.isLogined()){
					HMPay.login(HomeActivity.this, HomeActivity.this);
				}

			} else if (intent.getAction().equals("com.droid4x.UNINSTALL_ORDINARY")) {
				String ordinaryPackageName = intent.getStringExtra("packageName");
				logger("cbx", "unshow and uninstall packagename: " + ordinaryPackageName);
				if (ordinaryPackageName != null) {
					if (packageStateList.containsKey(ordinaryPackageName)) {
						packageStateList.get(ordinaryPackageName).isShow = UNSHOW_ICON;
					} else {
						packageStateList.put(ordinaryPackageName, new PackageStateManager(false, UNSHOW_ICON));
					}
					msg.obj = ordinaryPackageName;
					mHandler.sendMessage(msg);
				}
			} else if (intent.getAction().equals("com.droid4x.SHOW_AND_INSTALL")) {
				String packageName = intent.getStringExtra("packageName");
				logger("cbx", "show and install packagename: " + packageName);
				if (packageName != null) {
					if (packageStateList.containsKey(packageName)) {
						logger("cbx", "update packageStateList: " + packageStateList.keySet().toString());
						packageStateList.get(packageName).isShow = SHOW_ICON;
						logger("cbx", "updated packageStateList: " + packageStateList.keySet().toString());
					} else {
						packageStateList.put(packageName, new PackageStateManager(false, SHOW_ICON));
						logger("cbx", "new package state, packageStateList: " + packageStateList.keySet().toString());
					}
					msg.obj = packageName;
					mHandler.sendMessage(msg);
				}
			} else if (intent.getAction().equals("com.droid4x.HOOK_SERVICE_CRASH")) {
				isCheckShow = false;
			}
		}
	};

	private void testCode() {

	}

	@Override
	public void onRegistCancel() {
		isNeedLoginAgain = false;
	}

	@Override
	public void onLoginCancel() {
		isNeedLoginAgain = false;
	}

	/**
	 * Consumes clicks on the view it is attached to without acting on them.
	 */
	class IdleClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
		}
	}

	class UnAvailableClickListener implements OnClickListener {
		private String hint;

		public UnAvailableClickListener(String hint) {
			this.hint = hint;
		}

		@Override
		public void onClick(View view) {
			Toast.makeText(HomeActivity.this, hint, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Closes a folder overlay with the same fade as the BACK and HOME keys in onKeyDown.
	 */
	class CloseViewBtnClickListener implements OnClickListener {
		View folderView;

		public CloseViewBtnClickListener(View folderView) {
			this.folderView = folderView;
		}

		@Override
		public void onClick(View view) {
			AnimationCreator.fadeIn(tabBaseDesktop);
            AnimationCreator.hideView(folderView);
		}
	}

	public boolean isXposedStarted() {
		logger("cbx", "###   ORIGIN isXposedStarted");
		return false;
	}

	/**
	 * getResolution returns RESOLUTION_UNKNOWN for any size it does not list, and initParams gives
	 * that value the default grid.
	 */
	enum TYPE_RESOLUTION {
		RESOLUTION_UNKNOWN,
		RESOLUTION_1920x1080,
		RESOLUTION_1080x1920,
		RESOLUTION_1440x900,
		RESOLUTION_1280x720,
		RESOLUTION_720x1280,
		RESOLUTION_900x1440
	};
}
