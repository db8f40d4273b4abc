/*
 * Shows up to five recommended apps as images, each paired with a download control, using one of
 * two layouts depending on screen orientation. setData fills the five slots from list positions
 * 0–4 and marks entries that are already installed; setDefaultImageView fills them with bundled
 * images instead. setData also keeps the list in lists so later clicks can use it. A tap on an
 * image first checks whether that entry is already downloading; if not, it pings from a worker
 * thread, then on the UI thread posts a DownloadFromWeb event and hands the entry to the matching
 * control. Slot labels switch between start and download text by SortIndex 1–5, driven by an
 * install-complete broadcast and by DeleteApp events, and both are registered only while the view
 * is attached to a window.
 */
package com.android.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.launcher.R;
import com.android.launcher.adapter.RecomMandViewAdapter;
import com.android.launcher.event.Event;
import com.android.launcher.model.GameInfo;
import com.android.launcher.model.RecommendInfo;
import com.android.launcher.util.BroadcastReceiver;
import com.android.launcher.util.Constant;
import com.android.launcher.util.ToastUtils;
import com.android.launcher.util.Utils;
import com.bumptech.glide.Glide;
import com.cyjh.util.PackageUtil;
import com.cyjh.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecommendView extends LinearLayout implements OnClickListener {

	private LinearLayout				recommandll;
	private RecomMandViewAdapter		recomMandViewAdapter;
	private Context						mContext;
	private ImageView					iamgeView1;
	private ImageView					iamgeView2;
	private ImageView					iamgeView3;
	private ImageView					iamgeView4;
	private ImageView					iamgeView5;
	private DownLoadGame_Tv_horizontal	download1;
	private DownLoadGame_Tv_horizontal	download2;
	private DownLoadGame_Tv_horizontal	download3;
	private DownLoadGame_Tv_horizontal	download4;
	private DownLoadGame_Tv_horizontal	download5;
	/**
	 * Entries last passed to setData; positions 0–4 feed image and download slots 1–5 and are read
	 * again on each click. It stays null until setData runs.
	 */
	private List<RecommendInfo.AppData>	lists;
	private ScrollView					scrollView;
	/**
	 * SortIndex values of entries found installed during the last setData; it is created fresh on
	 * each setData call, so earlier results do not carry over.
	 */
	private List<Integer>				downedIndex;

	public RecommendView(Context context) {
		this(context, null);
	}

	public RecommendView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * initView runs here, so every view reference is resolved before setData, setDefaultImageView
	 * or a click can use it.
	 */
	public RecommendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	/**
	 * Runs when an app is removed: every entry whose PackageName matches has its slot, chosen by
	 * SortIndex, reset to download text, and the adapter is updated too when one is set. The loop
	 * does not stop at the first match, so duplicate package names reset each matching slot; lists
	 * must already be set by setData.
	 */
	@Subscribe
	public void onEventMainThread(Event.DeleteApp deleteApp) {
		String packagename = deleteApp.getPackagename();
		for (int j = 0; j < lists.size(); j++) {
			if (lists.get(j).PackageName.equals(packagename)) {
				setCloseState(lists.get(j).SortIndex);
				if (null != recomMandViewAdapter) {
					recomMandViewAdapter.setCloseState(lists.get(j).SortIndex);
				}
			}
		}
	}

	private void initView() {
		// Portrait and landscape inflate different layouts with different image ids; only portrait
		// has scrollView and only landscape has recommandll, so later code branches on orientation
		// the same way.
		if (Utils.isScreenOriatationPortrait(mContext)) {// 竖屏
			View.inflate(mContext, R.layout.view_recommand_pord, this);
			scrollView = (ScrollView) findViewById(R.id.scrollview);
			iamgeView1 = (ImageView) findViewById(R.id.imagev1);
			iamgeView2 = (ImageView) findViewById(R.id.imagev2);
			iamgeView3 = (ImageView) findViewById(R.id.imagev3);
			iamgeView4 = (ImageView) findViewById(R.id.imagev4);
			iamgeView5 = (ImageView) findViewById(R.id.imagev5);
			download1 = (DownLoadGame_Tv_horizontal) findViewById(R.id.recommand_download_1);
			download2 = (DownLoadGame_Tv_horizontal) findViewById(R.id.recommand_download_2);
			download3 = (DownLoadGame_Tv_horizontal) findViewById(R.id.recommand_download_3);
			download4 = (DownLoadGame_Tv_horizontal) findViewById(R.id.recommand_download_4);
			download5 = (DownLoadGame_Tv_horizontal) findViewById(R.id.recommand_download_5);
			iamgeView1.setOnClickListener(this);
			iamgeView2.setOnClickListener(this);
			iamgeView3.setOnClickListener(this);
			iamgeView4.setOnClickListener(this);
			iamgeView5.setOnClickListener(this);

		} else {
			View.inflate(mContext, R.layout.view_recommand, this);
			recommandll = (LinearLayout) findViewById(R.id.recommandll);
			// Stays hidden until setDefaultImageView or setData loads images into it.
			recommandll.setVisibility(View.GONE);

			iamgeView1 = (ImageView) findViewById(R.id.vertial1);
			iamgeView2 = (ImageView) findViewById(R.id.vertial2);
			iamgeView3 = (ImageView) findViewById(R.id.vertial3);
			iamgeView4 = (ImageView) findViewById(R.id.vertial4);
			iamgeView5 = (ImageView) findViewById(R.id.vertial5);
			download1 = (DownLoadGame_Tv_horizontal) findViewById(R.id.recommand_download_1);
			download2 = (DownLoadGame_Tv_horizontal) findViewById(R.id.recommand_download_2);
			download3 = (DownLoadGame_Tv_horizontal) findViewById(R.id.recommand_download_3);
			download4 = (DownLoadGame_Tv_horizontal) findViewById(R.id.recommand_download_4);
			download5 = (DownLoadGame_Tv_horizontal) findViewById(R.id.recommand_download_5);
			iamgeView1.setOnClickListener(this);
			iamgeView2.setOnClickListener(this);
			iamgeView3.setOnClickListener(this);
			iamgeView4.setOnClickListener(this);
			iamgeView5.setOnClickListener(this);
		}
		// Both layouts must provide more_game; tapping it launches another installed app by its
		// package name, and any launch failure is only logged.
		TextView moregame = (TextView) findViewById(R.id.more_game);
		moregame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					PackageUtil.lanuchApk(mContext, "com.kaopu.android.assistant");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Checks each entry's package on the device; for installed ones, it sets that slot to start
	 * text and records the SortIndex in downedIndex. downedIndex must already exist, as setData
	 * ensures, and any exception stops the scan silently, leaving later entries unchecked.
	 */
	public void isInstalled(List<RecommendInfo.AppData> list) {
		try {
			for (RecommendInfo.AppData download : list) {
				boolean avilible = Utils.isAvilible(mContext,
						download.PackageName);

				if (avilible) {
					setOpenState(download.SortIndex);
					downedIndex.add(download.SortIndex);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows bundled images in place of remote ones and makes all five download controls visible;
	 * no download URLs are set here.
	 */
	public void setDefaultImageView() {
		try {
			download1.setVisibility(View.VISIBLE);
			download2.setVisibility(View.VISIBLE);
			download3.setVisibility(View.VISIBLE);
			download4.setVisibility(View.VISIBLE);
			download5.setVisibility(View.VISIBLE);
			if (Utils.isScreenOriatationPortrait(mContext)) {

				// Sizes come from the screen width using integer math: on a 1080-px width, slots
				// 1, 2, 4 and 5 load at 1080×675 (5/8 of the width) and slot 3 at 1080×1440 (4/3
				// of the width).
				int screenwidth = ScreenUtil.getCurrentScreenWidth(getContext());
				Glide.with(getContext()).load(R.mipmap.aaa).fitCenter()
						.placeholder(R.mipmap.loading)
						.error(R.mipmap.loading)
						.override(screenwidth, screenwidth * 5 / 8)
						.into(iamgeView1);
				Glide.with(getContext()).load(R.mipmap.bbb).fitCenter()
						.placeholder(R.mipmap.loading)
						.error(R.mipmap.loading)
						.override(screenwidth, screenwidth * 5 / 8)
						.into(iamgeView2);
				Glide.with(getContext()).load(R.mipmap.ccc).fitCenter()
						.placeholder(R.mipmap.loading)
						.error(R.mipmap.loading)
						.override(screenwidth, screenwidth * 4 / 3)
						.into(iamgeView3);
				Glide.with(getContext()).load(R.mipmap.ddd).fitCenter()
						.placeholder(R.mipmap.loading)
						.error(R.mipmap.loading)
						.override(screenwidth, screenwidth * 5 / 8)
						.into(iamgeView4);
				Glide.with(getContext()).load(R.mipmap.eee).fitCenter()
						.placeholder(R.mipmap.loading)
						.error(R.mipmap.loading)
						.override(screenwidth, screenwidth * 5 / 8)
						.into(iamgeView5);
			} else {
				// Landscape loads without override, so Glide sizes each image to its ImageView.
				recommandll.setVisibility(View.VISIBLE);
				Glide.with(getContext()).load(R.mipmap.aaa).fitCenter()
						.placeholder(R.mipmap.loading)
						.error(R.mipmap.loading)
						.into(iamgeView1);
				Glide.with(getContext()).load(R.mipmap.bbb).fitCenter()
						.placeholder(R.mipmap.loading)
						.error(R.mipmap.loading)
						.into(iamgeView2);
				Glide.with(getContext()).load(R.mipmap.ccc).fitCenter()
						.placeholder(R.mipmap.loading)
						.error(R.mipmap.loading)
						.into(iamgeView3);
				Glide.with(getContext()).load(R.mipmap.ddd).fitCenter()
						.placeholder(R.mipmap.loading)
						.error(R.mipmap.loading)
						.into(iamgeView4);
				Glide.with(getContext()).load(R.mipmap.eee).fitCenter()
						.placeholder(R.mipmap.loading)
						.error(R.mipmap.loading)
						.into(iamgeView5);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The order matters: downedIndex is reset before isInstalled fills it, and lists is assigned
	 * after that. An empty list changes no views. The list is expected to hold at least five
	 * entries, since positions 0 through 4 are read, and any exception ends the update silently.
	 */
	public void setData(List<RecommendInfo.AppData> list) {
		try {
			downedIndex=new ArrayList<Integer>();
			isInstalled(list);
			this.lists = list;
			if (lists.size() > 0) {

				if (Utils.isScreenOriatationPortrait(mContext)) {
					// 判断是否为竖屏
					scrollView.setVisibility(View.VISIBLE);
					// Each control gets the same URL that DownLoadThread later checks with
					// Utils.isDowning for that slot.
					download1.setDowningUrl(lists.get(0).DownLoadUrl);
					download2.setDowningUrl(lists.get(1).DownLoadUrl);
					download3.setDowningUrl(lists.get(2).DownLoadUrl);
					download4.setDowningUrl(lists.get(3).DownLoadUrl);
					download5.setDowningUrl(lists.get(4).DownLoadUrl);

					int screenwidth = ScreenUtil.getCurrentScreenWidth(getContext());
					download1.setVisibility(View.VISIBLE);
					download2.setVisibility(View.VISIBLE);
					download3.setVisibility(View.VISIBLE);
					download4.setVisibility(View.VISIBLE);
					download5.setVisibility(View.VISIBLE);

					// Uses the same width-derived sizes as setDefaultImageView, with slot 3 taller
					// at 4/3 of the width.
					Glide.with(mContext).load(lists.get(0).PicUrl).fitCenter()
							.placeholder(R.mipmap.loading)
							.error(R.mipmap.loading)
							.override(screenwidth, screenwidth * 5 / 8)
							.into(iamgeView1);
					Glide.with(mContext).load(lists.get(1).PicUrl).fitCenter()
							.placeholder(R.mipmap.loading)
							.error(R.mipmap.loading)
							.override(screenwidth, screenwidth * 5 / 8)
							.into(iamgeView2);
					Glide.with(mContext).load(lists.get(2).PicUrl).fitCenter()
							.placeholder(R.mipmap.loading)
							.error(R.mipmap.loading)
							.override(screenwidth, screenwidth * 4 / 3)
							.into(iamgeView3);
					Glide.with(mContext).load(lists.get(3).PicUrl).fitCenter()
							.placeholder(R.mipmap.loading)
							.error(R.mipmap.loading)
							.override(screenwidth, screenwidth * 5 / 8)
							.into(iamgeView4);
					Glide.with(mContext).load(lists.get(4).PicUrl).fitCenter()
							.placeholder(R.mipmap.loading)
							.error(R.mipmap.loading)
							.override(screenwidth, screenwidth * 5 / 8)
							.into(iamgeView5);
				} else {
					recommandll.setVisibility(View.VISIBLE);
					download1.setDowningUrl(lists.get(0).DownLoadUrl);
					download2.setDowningUrl(lists.get(1).DownLoadUrl);
					download3.setDowningUrl(lists.get(2).DownLoadUrl);
					download4.setDowningUrl(lists.get(3).DownLoadUrl);
					download5.setDowningUrl(lists.get(4).DownLoadUrl);

					Glide.with(mContext).load(lists.get(0).PicUrl).fitCenter()
							.placeholder(R.mipmap.loading)
							.error(R.mipmap.loading)
							.into(iamgeView1);
					Glide.with(mContext).load(lists.get(1).PicUrl).fitCenter()
							.placeholder(R.mipmap.loading)
							.error(R.mipmap.loading)
							.into(iamgeView2);
					Glide.with(mContext).load(lists.get(2).PicUrl).fitCenter()
							.placeholder(R.mipmap.loading)
							.error(R.mipmap.loading)
							.into(iamgeView3);
					Glide.with(mContext).load(lists.get(3).PicUrl).fitCenter()
							.placeholder(R.mipmap.loading)
							.error(R.mipmap.loading)
							.into(iamgeView4);
					Glide.with(mContext).load(lists.get(4).PicUrl).fitCenter()
							.placeholder(R.mipmap.loading)
							.error(R.mipmap.loading)
							.into(iamgeView5);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the height an image at url would have when scaled to the screen width, keeping its
	 * aspect ratio, or 80 when no bitmap comes back. For example, a 540×300 bitmap on a 1080-px
	 * screen gives a scale of 2.0 and a height of 600.
	 */
	private int getUrlHeigh4Image(String url) {
		int height;
		Bitmap bit = Utils.getBitmapFromURL(url);
		int SceenWidth = ScreenUtil.getCurrentScreenWidth(getContext());
		if (null == bit) {
			height = 80;
		} else {
			float scale = (float) SceenWidth / (float) bit.getWidth();
			height = (int) ((float) bit.getHeight() * scale);
		}
		return height;
	}

	/**
	 * Maps SortIndex 1–5 to download1–download5 and shows start text; any other index changes
	 * nothing.
	 */
	private void setOpenState(int index) {
		try {
			if (index == 1) {
				download1.setDownText(mContext.getString(R.string.start));
			} else if (index == 2) {
				download2.setDownText(mContext.getString(R.string.start));
			} else if (index == 3) {
				download3.setDownText(mContext.getString(R.string.start));
			} else if (index == 4) {
				download4.setDownText(mContext.getString(R.string.start));
			} else if (index == 5) {
				download5.setDownText(mContext.getString(R.string.start));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The reverse of setOpenState: it restores download text for SortIndex 1–5 and ignores other
	 * values.
	 */
	private void setCloseState(int index) {
		try {
			if (index == 1) {
				download1.setDownText(mContext.getString(R.string.download));
			} else if (index == 2) {
				download2.setDownText(mContext.getString(R.string.download));
			} else if (index == 3) {
				download3.setDownText(mContext.getString(R.string.download));
			} else if (index == 4) {
				download4.setDownText(mContext.getString(R.string.download));
			} else if (index == 5) {
				download5.setDownText(mContext.getString(R.string.download));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a GameInfo from the entry at list position 0–4 and posts it on the default EventBus
	 * as DownloadFromWeb; AppSize becomes a string by concatenation. A null lists or an
	 * out-of-range position is caught and logged, so nothing is posted.
	 */
	public void download(int position) {

		try {
			RecommendInfo.AppData downLoadApp = lists.get(position);
			GameInfo info = new GameInfo();
			info.setIconUrl(downLoadApp.AppPicUrl);
			info.setDownPath(downLoadApp.DownLoadUrl);
			info.setPackageName(downLoadApp.PackageName);
			info.setGameSize(downLoadApp.AppSize + "");
			info.setIndex(downLoadApp.SortIndex);
			EventBus.getDefault().post(new Event.DownloadFromWeb(info));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the tapped image into list position 0–4; the ids are compared at runtime because they
	 * differ between the two layouts.
	 */
	@Override
	public void onClick(View v) {

		try {
			int id = v.getId();
			if (id == iamgeView1.getId()) {
				DownLoadThread(0);

			} else if (id == iamgeView2.getId()) {
				DownLoadThread(1);
			} else if (id == iamgeView3.getId()) {
				DownLoadThread(2);
			} else if (id == iamgeView4.getId()) {
				DownLoadThread(3);
			} else if (id == iamgeView5.getId()) {
				DownLoadThread(4);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * If lists is set and the entry's URL is already downloading, it shows a toast and starts no
	 * thread. Otherwise a worker thread runs the ping off the UI thread, then switches back to the
	 * UI thread, because the control updates touch views.
	 */
	private void DownLoadThread(final int index) {
		try {

			if (lists != null && Utils.isDowning(mContext, lists.get(index).DownLoadUrl)) {
				ToastUtils.showToast(mContext, R.string.down_now);
			} else {
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {

						boolean pingWWWBaiduCom = Utils.startPing();
						if (pingWWWBaiduCom) {

							Utils.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									// A second check after the ping: the download event goes out
									// only when the device also reports a network.
									if (Utils.isNetworkAvailable(getContext())) {
										download(index);
										try {
											// Position 0–4 picks download1–download5, and each
											// control receives the same entry that download just
											// posted.
											if (index == 0) {
												download1.setDownIndex(lists
														.get(index));
											} else if (index == 1) {
												download2.setDownIndex(lists
														.get(index));
											} else if (index == 2) {
												download3.setDownIndex(lists
														.get(index));
											} else if (index == 3) {
												download4.setDownIndex(lists
														.get(index));
											} else if (index == 4) {
												download5.setDownIndex(lists
														.get(index));
											}
										} catch (Exception e) {
										}
									} else {
										ToastUtils.showToast(
												mContext,
												R.string.network_anomaly);
									}
								}
							});

						} else {
							// A toast needs a Looper on the calling thread, so it is shown from
							// the UI thread and this worker thread then ends.
							Utils.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtils.showToast(mContext,
											R.string.network_anomaly);
								}
							});
						}

					}
				});

				// The thread is not stored or joined; results come back only through the runnables
				// posted to the UI thread.
				t.start();

			}
		} catch (Exception e) {

		}

	}

	/**
	 * Receiver and EventBus registration here are paired with onDetachedFromWindow, so broadcasts
	 * and DeleteApp events reach the view only while it is attached.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mContext.registerReceiver(mDownCompleteReceiver, new IntentFilter(
				Constant.SEND_BROADCASE_DOWNLOADAPP_COMPELETE));
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mContext.unregisterReceiver(mDownCompleteReceiver);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Reads the int extra index from the download-complete broadcast, defaulting to 0, and treats
	 * it as a SortIndex to switch that slot to start text; 0 matches no slot.
	 */
	public BroadcastReceiver	mDownCompleteReceiver	= new BroadcastReceiver() {

															@Override
															public void onReceive(
																	Context context,
																	Intent intent) {

																int index = intent
																		.getIntExtra(
																				"index",
																				0);
																setOpenState(index);
																if (null!=recomMandViewAdapter) {
																}

															}
														};

}
