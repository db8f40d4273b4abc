/*
 * Launcher home screen. onCreate stores the screen size and orientation in Constant, sets the
 * wallpaper, and registers for EventBus events and two broadcasts. It then loads the
 * recommendation JSON, from the network or from the copy cached in preferences, and parseData
 * hands the game list to DataManager and the pager. Pager positions of downloads in progress are
 * kept in downingList and keyed by package in downingList1, and they survive recreation through
 * DowningMap. setDots rebuilds the page dots from Constant.TOTALAPPSIZE, and setCurDot highlights
 * one of them.
 */
package com.android.launcher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher.event.Event;
import com.android.launcher.manager.DataManager;
import com.android.launcher.model.DowningMap;
import com.android.launcher.model.Game;
import com.android.launcher.model.GameInfo;
import com.android.launcher.model.KOPlayerAdvInfo;
import com.android.launcher.model.LauncherApp;
import com.android.launcher.model.RecommendInfo;
import com.android.launcher.util.BroadcastReceiver;
import com.android.launcher.util.Constant;
import com.android.launcher.util.GsonExUtil;
import com.android.launcher.util.OKHttpManager;
import com.android.launcher.util.PreUtils;
import com.android.launcher.util.Utils;
import com.android.launcher.util.launchenum.ViewpagerEnum;
import com.android.launcher.view.MyViewPager;
import com.android.launcher.view.TabChangeVeiw;
import com.cyjh.util.FileUtils;
import com.cyjh.util.MD5Util;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 启动器的主界面
 */
public class MainActivity extends Activity {
	private TabChangeVeiw ll_tab;
	private View view1, view2;
	Resources resources;
	private MyViewPager mPager;
	private List<LauncherApp> allAppList = new ArrayList<>();
	private List<LauncherApp> system_apps = new ArrayList<>();
	private List<LauncherApp> user_apps = new ArrayList<>();
	private List<Game> downIngGame = new ArrayList<Game>();
	/**
	 * Number of apps per pager page; setDots uses it to turn the app count into a page count.
	 */
	int pageItemCount = 18;

	private boolean isGetHttpData = false;
	private int testCount = 0;

	private TextView tabView;
	private LinearLayout mLayout;
	private List<RecommendInfo> recommendInfoList;

	/** 显示点的布局 */
	private LinearLayout pagDots;
	/** 每页的点 */
	private ImageView dots[];
	/** ViewPager总页数 */
	private int viewPager_size;
	/** ViewPager的位置 */
	private int currentPosition;
	private int currentTap;
	private List<KOPlayerAdvInfo.GameListBean> lists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// An exception in any step is only logged, and the steps after it are skipped.
		try {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// Stored before the layout is built, because findView derives Constant.ICONHEIGH from
			// SCREENHEIGH.
			Constant.SCREENWIDTH = wm.getDefaultDisplay().getWidth();
			Constant.SCREENHEIGH = wm.getDefaultDisplay().getHeight();
			if (Utils.isScreenOriatationPortrait(this)) {
				Constant.isVertical = true;
			} else {
				Constant.isVertical = false;
			}
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);
			setWallpaper();
			EventBus.getDefault().register(this);
			// Restores the download positions. downingList1 is refilled from the saved map so that
			// later package lookups still work.
			if (savedInstanceState != null) {
				downingList = savedInstanceState.getIntegerArrayList(Constant.CURRENT_DOWNING_POSITION);
				downingMap = (DowningMap) savedInstanceState.getSerializable(Constant.CURRENT_DOWNING_POSITION_MAP);
				if (downingMap != null && downingMap.getMap() != null) {
					downingList1.putAll(downingMap.getMap());
				}
			}
			registerReceiver(mDownLoadFailBroad, new IntentFilter(Constant.SEND_DOWNLOAD_FAIL));
			registerReceiver(mDownComplete100Receiver, new IntentFilter(Constant.SEND_BROADCASE_DOWNLOAD_100));
			BaseApplication.getInstance().initParams();
			resources = this.getResources();
			findView();
			String stringFromDefault = PreUtils.getStringFromDefault(MainActivity.this, Constant.HTTP_AD_RECOMMAND,
					null);
			// 0 or 1 means BaseApplication has just started the process: fetch from the network
			// and mark it 2. On a later recreation the cached JSON is parsed instead. If there is
			// no cache, nothing is parsed here, and onWindowFocusChanged makes the request.
			if (Constant.FANGWEN != 1 && Constant.FANGWEN != 0) {
				if (stringFromDefault != null) {
					Log.i("xuqunxing", "22222222222222222222222222222222222");
					parseData(stringFromDefault);// 解析
				}
			} else {
				Constant.FANGWEN = 2;
				Log.i("xuqunxing", "11111111111111111111111111111111111:" + Constant.FANGWEN);
				getDataFromHttp();
			}
		} catch (Exception e) {
			Log.i("oncreate", "网络异常");
		}

	}

	/**
	 * 本地没有缓存的广告数据时，请求网络数据。
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, so a new request goes out each time until a response has
		// been cached.
		String stringFromDefault = PreUtils.getStringFromDefault(MainActivity.this, Constant.HTTP_AD_RECOMMAND, null);
		if (stringFromDefault == null) {// 本地不存在
			getDataFromHttp();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(Constant.CURRENT_DOWNING_POSITION_MAP, downingMap);
		outState.putIntegerArrayList(Constant.CURRENT_DOWNING_POSITION, downingList);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
	};

	public void setWallpaper() {
		WallpaperManager manager = WallpaperManager.getInstance(this);
		try {
			// The bundled image is set as the wallpaper again on every onCreate.
			manager.setResource(R.mipmap.bg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Subscribe
	public void onEventMainThread(Event.systemCompleteEvent event) {
		// SystemStateReceiver posts this event for its broadcasts, which causes the ad data to be
		// fetched again.
		getDataFromHttp();
	}

	@Subscribe
	public void onEventMainThread(Event.CurrentPositionEvent event) {
		currentPosition = event.getPosition();
		// The position must be smaller than dots.length.
		setCurDot(currentPosition);
	}

	// 从网站下载游戏
	@Subscribe
	public void onEventMainThread(Event.DownloadFromWeb event) {
		GameInfo game = event.getGame();
		Utils.installApp(MainActivity.this, game, true);
	}

	@Subscribe
	public void onEventMainThread(Event.UpdateViewpagerEvent event) {
		try {
			if (event.getmEnum().equals(ViewpagerEnum.ADD)) {
				String packageName;
				try {
					packageName = event.getPackageName();
					// downingList1.get returns an Integer, so this is ArrayList.remove(Object): it
					// removes the first entry equal to that position value, not the element at
					// that index. An unknown package gives null, and nothing is removed.
					downingList.remove(downingList1.get(packageName));
					for (KOPlayerAdvInfo.GameListBean bean : lists) {
						if (bean.getPackageName() != null) {
							if (bean.getPackageName().equals(packageName)) {
								// Same path scheme as the download: external storage, then the
								// app-name folder, then the MD5 of the download URL plus ".apk".
								String fileName = Environment.getExternalStorageDirectory().getPath() + "/"
										+ getString(R.string.app_name) + "/" + MD5Util.MD5(bean.getDownLoadUrl())
										+ ".apk";
								File file = new File(fileName);
								if (file.exists()) {
									FileUtils.delFile(fileName);
								}
							}
						}
					}

				} catch (Exception e) {
					Log.i("error", "error:" + this.getClass().getSimpleName());
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 界面点击下载的点击事件
	 */
	@Subscribe
	public void onEventMainThread(Event.isDownFromAd event) {
		try {
			// Pager positions count Constant.PRE_CONFIGURATION leading entries before the ad
			// games. Removing them gives the index in lists, and any position below that offset
			// maps to the first game.
			int position = event.getPosition() - Constant.PRE_CONFIGURATION;
			KOPlayerAdvInfo.GameListBean appData = lists.get(position < 0 ? 0 : position);
			GameInfo game = new GameInfo();
			game.setIconUrl(appData.getAppImgUrl());
			game.setDownPath(appData.getDownLoadUrl());
			game.setPackageName(appData.getPackageName());
			game.setGameSize(appData.getFileSize() + "");
			game.setIndex(appData.getSortIndex());
			Utils.installApp(MainActivity.this, game, false);
		} catch (Exception e) {
		}
	}

	// 记录current position,防止pageview和gridview点com.kaopu.launcher.model.game的时候重复点击下载
	private ArrayList<Integer> downingList = new ArrayList<Integer>();
	/**
	 * Broadcasts about completion and failure carry only a package name, so this map is how they
	 * find the pager position to remove.
	 */
	private Map<String, Integer> downingList1 = new HashMap<String, Integer>();
	/**
	 * Serializable holder for the map, so onSaveInstanceState can store it.
	 */
	private DowningMap downingMap = new DowningMap();

	@Subscribe
	public void onEventMainThread(Event.DowningIndex event) {
		// There is no duplicate check. A position added twice needs two removals before it is
		// cleared.
		downingList.add(event.getPosition());
		downingList1.put(event.getPackageName(), event.getPosition());
		downingMap.setMap(downingList1);
	}

	// 广播接受者，下载完成时移除正在下载的位置
	public BroadcastReceiver mDownComplete100Receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				String packageName = intent.getStringExtra("packageName");
				downingList.remove(downingList1.get(packageName));
			} catch (Exception e) {

			}
		}
	};
	public BroadcastReceiver mDownLoadFailBroad = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				// The failing package arrives under the extra key "aaa". A missing map, or an
				// unknown package, ends in the caught exception or in a removal that does nothing.
				String packName = intent.getStringExtra("aaa");
				if (downingList != null && downingList.size() > 0) {
					Integer posi = downingMap.getMap().get(packName);
					downingList.remove(posi);
				}
			} catch (Exception e) {

			}
		}
	};

	@Subscribe
	public void onEventMainThread(Event.AddPage event) {
		// setDots first resets the highlight to page 0. The highlight then moves one page past the
		// current one, on the assumption that a new page follows it.
		Constant.TOTALAPPSIZE = event.getSieze();
		setDots();
		setCurDot(currentPosition + 1);
	}

	@Subscribe
	public void onEventMainThread(Event.TotalPage event) {
		// viewPager_size still holds the old count here, because setDots only recomputes it
		// afterwards. More pages moves the highlight forward one page; fewer moves it back one,
		// and it never goes below 0.
		int pagecount = event.getPagecount();
		if (pagecount > viewPager_size) {
			setDots();
			setCurDot(currentPosition + 1);
		} else if (viewPager_size != pagecount) {
			setDots();
			setCurDot(Math.max(currentPosition - 1, 0));
		}
	}

	private void getDataFromHttp() {
		OKHttpManager.post(Constant.PRE_ADVERTISMENT, new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				try{
					Log.i("getDataFromHttp", "失败：" + e);
					// On failure, the last cached response is shown instead, if there is one.
					isGetHttpData = false;
					String stringFromDefault = PreUtils.getStringFromDefault(MainActivity.this,
							Constant.HTTP_AD_RECOMMAND, null);
					if (stringFromDefault != null) {
						parseData(stringFromDefault);// 解析
					}
				}catch(Exception e2){
					
				}
			}

			@Override
			public void onResponse(String response) {
				try {
					Log.i("json", "json:" + response);
					PreUtils.clearData(MainActivity.this);
					// This stored response is the cache that onCreate, onWindowFocusChanged and
					// onError read.
					PreUtils.putStringToDefault(MainActivity.this, Constant.HTTP_AD_RECOMMAND, response);// 存储数据
					isGetHttpData = true;
					parseData(response);// 解析
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void parseData(String response) {
		// Only a non-empty game list replaces lists, so an empty response keeps the previous
		// games. lists stays null until the first successful parse, and until then the download
		// events only fail inside their catch blocks.
		KOPlayerAdvInfo koPlayerAdvInfo = (KOPlayerAdvInfo) GsonExUtil.parsData(response, KOPlayerAdvInfo.class);
		if (koPlayerAdvInfo.getGameList() != null) {
			if (koPlayerAdvInfo.getGameList().size() > 0) {
				lists = koPlayerAdvInfo.getGameList();
				DataManager.getInstance().setAddAdvInfo(koPlayerAdvInfo.getGameList());
				mPager.setDowningList(downingList);
				mPager.updateView();
			}
		}
	}

	private void findView() {
		tabView = (TextView) findViewById(R.id.tab);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabView.getLayoutParams();
		// Top margin is the status bar height, bottom margin a third of it.
		layoutParams.setMargins(0, Utils.getStatusBarHeight(this), 0, Utils.getStatusBarHeight(this) / 3);
		tabView.setLayoutParams(layoutParams);
		pagDots = (LinearLayout) findViewById(R.id.ll_channel_dots);
		mPager = (MyViewPager) findViewById(R.id.vPager);
		// 显示下导航圆点
		setDots();

		// 获取view顶部tablview的高度
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tabView.measure(w, h);
		pagDots.measure(w, h);
		int height = tabView.getMeasuredHeight();
		int heightPageDots = pagDots.getMeasuredHeight();
		// Space left for the icons. For example, 1920 minus a 120 tab minus 40 of dots gives 1760.
		Constant.ICONHEIGH = Constant.SCREENHEIGH - height- heightPageDots;

	}

	public void setDots() {
		int width = Utils.getWindowWidth(this);
		int high = Utils.getWindowHeight(this);
		int columns = width / 160 > 2 ? width / 160 : 2;
		int rows = high / 400 > 4 ? high / 400 : 4;
		// Ceiling division by pageItemCount. 18 apps gives 1 page, 19 gives 2, and 0 gives
		// (−1)/18+1 = 1, because Java integer division truncates toward zero.
		viewPager_size = (Constant.TOTALAPPSIZE - 1) / pageItemCount + 1;
		if (viewPager_size > 0) {
			pagDots.removeAllViews();
			// A single page hides the dots entirely.
			if (1 == viewPager_size) {
				pagDots.setVisibility(View.GONE);
			} else if (1 < viewPager_size) {
				pagDots.setVisibility(View.VISIBLE);
				for (int j = 0; j < viewPager_size; j++) {
					ImageView image = new ImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
					params.setMargins(3, 0, 3, 0);
					image.setBackgroundResource(R.mipmap.ic_pageindicator_default);
					pagDots.addView(image, params);
				}
			}
		}
		// Collects the dot views just added and highlights the first one. With exactly one page,
		// the previous dots array is left as it is.
		if (viewPager_size != 1) {
			dots = new ImageView[viewPager_size];
			for (int i = 0; i < viewPager_size; i++) {
				dots[i] = (ImageView) pagDots.getChildAt(i);
			}
			dots[0].setBackgroundResource(R.mipmap.ic_pageindicator_current);
		}

	}

	private void setCurDot(int positon) {
		// Every dot is reset before the chosen one is highlighted, so only one stays current.
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(R.mipmap.ic_pageindicator_default);
		}
		dots[positon].setBackgroundResource(R.mipmap.ic_pageindicator_current);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDownLoadFailBroad != null) {
			unregisterReceiver(mDownLoadFailBroad);
		}
		if (mDownComplete100Receiver != null) {
			unregisterReceiver(mDownComplete100Receiver);
		}
		EventBus.getDefault().unregister(this);
		// Resets the shared pager position and the DataManager state, so that the next creation
		// starts clean.
		Constant.CURRENTPOSITION = 0;
		downIngGame.clear();
		DataManager.getInstance().setNoShowAppInfo();
	}
}
