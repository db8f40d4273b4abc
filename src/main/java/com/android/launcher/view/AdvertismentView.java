/*
 * Shows one recommended app as a banner with an image, a close button and a download label, all
 * hidden until an image loads. setData sizes the banner from the screen height and orientation
 * when the view is built. setAdvertismentInfo takes the ad list, hides the banner if any listed
 * package is already installed, and otherwise loads the first entry's portrait or landscape image
 * with Glide, revealing the banner on success. Clicking the image or the download area runs
 * DownLoadApp, which checks the network on a worker thread and then passes the first entry to
 * Utils.installApp on the UI thread. Visibility is shared with other views through IsShowAdEvent
 * on EventBus, and a download-complete broadcast relabels the download text; both subscriptions
 * exist only while the view is attached.
 */
package com.android.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher.R;
import com.android.launcher.event.Event;
import com.android.launcher.model.GameInfo;
import com.android.launcher.model.RecommendInfo;
import com.android.launcher.util.BroadcastReceiver;
import com.android.launcher.util.Constant;
import com.android.launcher.util.ToastUtils;
import com.android.launcher.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 功能简述：广告控件
 * 功能详细描述：
 * 注意：AdvertismentView.class
 */
public class AdvertismentView extends LinearLayout {

    private RelativeLayout advertisement;
    private ImageView advertisementIv;
    private ImageView closeAd;
    private Context mContext;
    /**
     * Set from IsShowAdEvent; setAdvertismentInfo loads a new image only while this is true.
     */
    private boolean showAdvertisment = true;
    /**
     * Looked up by the same id as downloadTv, so both fields refer to one TextView; visibility and
     * label text go through this name, and text size goes through downloadTv.
     */
    private TextView downloadTV;
    private RelativeLayout downloadAd;
    private TextView downloadTv;
    /**
     * Holds the list given to setAdvertismentInfo, which stores it only when no listed package is
     * installed and showAdvertisment is true; DownLoadApp reads its first entry, so a click before
     * then has no list to read.
     */
    private List<RecommendInfo.AdData> recommendInfoList;
    private int openState;

    public AdvertismentView(Context context) {
        this(context, null);
    }

    public AdvertismentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvertismentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }


    private void initView() {
        // Inflating with this view as the root attaches the layout's views to it, which is why the
        // findViewById calls below search this view.
        inflate(mContext, R.layout.view_advertisment, this);
        advertisement = (RelativeLayout) findViewById(R.id.advertisement);
        advertisement.setVisibility(View.GONE);//默认不显示广告图片
        advertisementIv = (ImageView) findViewById(R.id.advertisement_iv);
        closeAd = (ImageView) findViewById(R.id.ad_close);
        downloadTv = (TextView) findViewById(R.id.download_tv_tv);
        downloadAd = (RelativeLayout) findViewById(R.id.download_tv);
        downloadTV = (TextView) findViewById(R.id.download_tv_tv);
        closeAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides hiding the banner, the posted false event reaches this view's own
                // subscriber while it is attached, which clears showAdvertisment so later
                // setAdvertismentInfo calls load nothing.
                advertisement.setVisibility(View.GONE);
                EventBus.getDefault().post(new Event.IsShowAdEvent(false));
            }
        });
        // The close button and the download label stay hidden until onResourceReady reveals them
        // together with the banner.
        closeAd.setVisibility(View.GONE);
        downloadTV.setVisibility(View.GONE);
        downloadAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DownLoadApp();
            }
        });
        advertisementIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DownLoadApp();
            }

        });
        // Sizing reads Constant.SCREENHEIGH and SCREENWIDTH as they stand when the view is built,
        // and the orientation at that moment picks the branch.
        setData(Constant.SCREENHEIGH);
    }

    /**
     * 接收界面传递的，来改变广告内容是否显示
     * @param event 布尔值
     */
    @Subscribe
    public void onEventMainThread(Event.IsShowAdEvent event) {
        showAdvertisment = event.isShowAd();
        // Only false acts at once; a true event just allows loading again, and the banner
        // reappears only after the next successful image load.
        if (!showAdvertisment) {
            advertisement.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both subscriptions are made here and dropped in onDetachedFromWindow, so broadcasts and
        // events reach this view only while it is attached.
        mContext.registerReceiver(mDownCompleteReceiver, new IntentFilter(Constant.SEND_BROADCASE_DOWNLOADAPP_COMPELETE));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mContext.unregisterReceiver(mDownCompleteReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收APP下载完成的广播
     */
    public BroadcastReceiver mDownCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an index extra passes 0 to setOpenState.
            int index = intent.getIntExtra("index", 0);
            setOpenState(index);
        }
    };

    /**
     * Banner height is a fraction of Constant.SCREENHEIGH and the close button is a square derived
     * from heigh, both with integer division: with both at 1920 in portrait the banner is 320 px
     * and the button 64 px (1920/6/5), and with both at 1080 in landscape they are 216 px and 54
     * px (1080/4/5).
     */
    public void setData(int heigh) {
        if (Utils.isScreenOriatationPortrait(mContext)) {
            //                竖屏
            LinearLayout.LayoutParams layoutparams = (LayoutParams) advertisement.getLayoutParams();
            layoutparams.height = Constant.SCREENHEIGH / 6;
            layoutparams.width = Constant.SCREENWIDTH;
            advertisement.setLayoutParams(layoutparams);

            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) downloadAd.getLayoutParams();
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            downloadAd.setLayoutParams(layoutParams);

            android.widget.RelativeLayout.LayoutParams layoutParams2 = (android.widget.RelativeLayout.LayoutParams) closeAd.getLayoutParams();
            layoutParams2.height = heigh / 6 / 5;
            layoutParams2.width = heigh / 6 / 5;
            closeAd.setLayoutParams(layoutParams2);

        } else {
//                横屏
            LinearLayout.LayoutParams layoutparams = (LayoutParams) advertisement.getLayoutParams();
            layoutparams.height = Constant.SCREENHEIGH / 5;
            layoutparams.width = Constant.SCREENWIDTH;
            advertisement.setLayoutParams(layoutparams);

            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) downloadAd.getLayoutParams();
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            downloadAd.setLayoutParams(layoutParams);

            android.widget.RelativeLayout.LayoutParams layoutParams2 = (android.widget.RelativeLayout.LayoutParams) closeAd.getLayoutParams();
            layoutParams2.height = heigh / 4 / 5;
            layoutParams2.width = heigh / 4 / 5;
            closeAd.setLayoutParams(layoutParams2);
        }
        // setTextSize with a plain number is in sp, so the label is 14 sp in both orientations.
        downloadTv.setTextSize(14);
    }

    public void setAdvertismentInfo(List<RecommendInfo.AdData> adDataList) {
        // Any ad whose package is already installed hides the banner and broadcasts false. The
        // check runs before the load below, and the image is then not loaded.
        for (RecommendInfo.AdData adData : adDataList) {
            if (Utils.isAvilible(mContext, adData.packagename)) {
                advertisement.setVisibility(View.GONE);
                EventBus.getDefault().post(new Event.IsShowAdEvent(false));
                return;
            }
        }
        if (showAdvertisment) {
            recommendInfoList = adDataList;
            // Only the first entry is shown; an empty list passes the installed check above and
            // then throws IndexOutOfBoundsException here.
            String picurl = recommendInfoList.get(0).picurl;
            String commendreasonUrl = recommendInfoList.get(0).commendreason;
            String showUrl = "";

            // Portrait uses picurl and landscape uses the commendreason field, which this code
            // also loads as an image address.
            showUrl = Utils.isScreenOriatationPortrait(mContext) ? picurl : commendreasonUrl;

            // A null or empty URL loads nothing and leaves the banner as it was.
            if (!"".equals(showUrl) && showUrl != null) {
                String finalShowUrl = showUrl;
                // The Glide request is posted to the UI thread because Glide's into() must be
                // called on the main thread.
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(mContext)
                                .load(finalShowUrl)
                                .fitCenter()
                                .error(R.mipmap.loading)
                                .into(new SimpleTarget<GlideDrawable>() {
                                    // Only a successful load reaches this callback, so after a
                                    // failure the banner, close button and label are not revealed.
                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        advertisementIv.setImageDrawable(resource);
                                        advertisement.setVisibility(View.VISIBLE);
                                        closeAd.setVisibility(View.VISIBLE);
                                        downloadTV.setVisibility(View.VISIBLE);
                                    }
                                });
                    }
                });

            }
        }
    }

    /**
     * If the first entry's URL is already downloading, only a toast is shown; otherwise the ping
     * runs on a new thread so the UI thread does not wait for it, and its result is handed back to
     * the UI thread.
     */
    public void DownLoadApp() {
        if (Utils.isDowning(mContext, recommendInfoList.get(0).downloadurl)) {
            ToastUtils.showToast(mContext, R.string.down_now);//	应用正在下载
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (Utils.startPing()) {

                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A second network check runs on the UI thread; on success the
                                // first entry becomes a GameInfo under Constant.ADVTISIMENTINDEX
                                // for Utils.installApp, and the banner is hidden and the false
                                // event posted so it is not shown again.
                                if (Utils.isNetworkAvailable(getContext())) {
                                    GameInfo game = new GameInfo();
                                    game.setIconUrl(recommendInfoList.get(0).apppicurl);
                                    game.setDownPath(recommendInfoList.get(0).downloadurl);
                                    game.setPackageName(recommendInfoList.get(0).packagename);
                                    game.setIndex(Constant.ADVTISIMENTINDEX);
                                    Utils.installApp(mContext, game, false);
                                    advertisement.setVisibility(View.GONE);
                                    EventBus.getDefault().post(new Event.IsShowAdEvent(false));

                                } else {
                                    ToastUtils.showToast(mContext, R.string.network_anomaly);
                                }
                            }
                        });

                    } else {
                        // A toast needs a Looper on the calling thread, so it is shown from the UI
                        // thread and this worker thread then ends.
                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(mContext, R.string.network_anomaly);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Only hides; passing true changes nothing, since the banner becomes visible only through a
     * successful image load.
     */
    public void setVisible(boolean showAd) {
        if (!showAd) {
            advertisement.setVisibility(View.GONE);
            closeAd.setVisibility(View.GONE);
            downloadTV.setVisibility(View.GONE);
        }
    }

    /**
     * The label switches to the start text whatever the index; the index itself is only stored.
     */
    public void setOpenState(int openState) {
        this.openState = openState;
        downloadTV.setText(R.string.start);
    }

}
