/*
 * Builds a two-tab header from the view_tab_main layout. It has an underline image that slides
 * between the tabs and a badge showing a download count. Tab taps and setCurrentTab share
 * currentIndex (1 or 2), which decides which tab is colored green and which way the underline
 * slides between offset and position_one. The badge mirrors the shared static
 * Constant.DOWNCOUNT_NOW, which EventBus events and broadcasts raise or lower before calling
 * setDownloadCount. The receivers and the EventBus subscription are registered in
 * onAttachedToWindow and released in onDetachedFromWindow, so they exist only while the view is
 * attached.
 */
package com.android.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher.BaseApplication;
import com.android.launcher.R;
import com.android.launcher.event.Event;
import com.android.launcher.util.BroadcastReceiver;
import com.android.launcher.util.Constant;
import com.android.launcher.util.DoFileUtils;
import com.android.launcher.util.Utils;
import com.cyjh.util.FileUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TabChangeVeiw extends LinearLayout {


    private int currIndex = 0;

    private int offset = 0;// 动画图片偏移量

    /**
     * Underline under the selected tab, sized in initView to tab one's text width and moved only
     * by TranslateAnimation.
     */
    private ImageView ivBottomLine;

    /**
     * X offset in pixels of the underline's second-tab position; stays 0 until the end of initView
     * computes it.
     */
    private int position_one;

    private TextView tvTabOne, tvTabTwo;
    private Context mContext;
    /**
     * Set from the IsDownLoadAgain event; here it only selects which log line the download-start
     * receiver writes.
     */
    private boolean downloadAgain;
    private boolean isShutDown;
    /**
     * Badge holding the count; initView hides it and sizes it as a square.
     */
    private TextView download_count;

    /**
     * The other two constructors delegate here, so initView runs once however the view is created.
     */
    public TabChangeVeiw(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();

    }

    public TabChangeVeiw(Context context) {
        this(context, null);
    }

    public TabChangeVeiw(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // Passing this as root attaches the layout's children to this view, which is what lets the
        // findViewById calls below find them.
        inflate(mContext, R.layout.view_tab_main, this);

        LinearLayout tabLl = (LinearLayout) findViewById(R.id.tab);

        ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);

        tvTabOne = (TextView) findViewById(R.id.tv_tab_1);
        tvTabTwo = (TextView) findViewById(R.id.tv_tab_2);

        download_count = (TextView) findViewById(R.id.game_download_count);
        download_count.setVisibility(View.GONE);

        // Tab row and badge sizes are fractions of the stored screen size, and the fractions
        // differ by orientation.
        if (Utils.isScreenOriatationPortrait(mContext)) {
            // 竖屏
            RelativeLayout.LayoutParams layouparams = new RelativeLayout.LayoutParams(
                    Constant.SCREENWIDTH / 2, Constant.SCREENHEIGH / 16);
            tabLl.setLayoutParams(layouparams);

            FrameLayout.LayoutParams countLayoutParams = (FrameLayout.LayoutParams) download_count
                    .getLayoutParams();
            // The badge is a square a quarter of the tab height, using integer division; with
            // SCREENHEIGH 1920 the tab row is 120 px high and the badge 30 px.
            countLayoutParams.height = Constant.SCREENHEIGH / 16 / 4;
            countLayoutParams.width = Constant.SCREENHEIGH / 16 / 4;
            download_count.setLayoutParams(countLayoutParams);
        } else {

            RelativeLayout.LayoutParams layouparams = new RelativeLayout.LayoutParams(
                    Constant.SCREENWIDTH / 3, Constant.SCREENHEIGH / 8);
            tabLl.setLayoutParams(layouparams);

            FrameLayout.LayoutParams countLayoutParams = (FrameLayout.LayoutParams) download_count
                    .getLayoutParams();
            // Landscape uses an eighth of the height, for example 1080 gives a 135 px row and a 33
            // px badge (135 / 4 truncated).
            countLayoutParams.height = Constant.SCREENHEIGH / 8 / 4;
            countLayoutParams.width = Constant.SCREENHEIGH / 8 / 4;
            download_count.setLayoutParams(countLayoutParams);
        }

        tvTabOne.setTextSize(15);
        tvTabTwo.setTextSize(15);
        // A size-0 UNSPECIFIED spec lets tab one report its natural width at text size 15; the
        // underline takes that width and a 2 px height.
        int w = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        tvTabOne.measure(w, h);
        int width = tvTabOne.getMeasuredWidth();
        LinearLayout.LayoutParams layouparams2 = new LinearLayout.LayoutParams(
                width, 2);
        ivBottomLine.setLayoutParams(layouparams2);
        tvTabOne.setOnClickListener(new MyOnClickListener());
        tvTabTwo.setOnClickListener(new MyOnClickListener());
        // Both position_one and offset are still 0 at this point, so this animation keeps the line
        // at its starting place.
        TranslateAnimation animation = new TranslateAnimation(position_one,
                offset, 0, 0);
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        ivBottomLine.startAnimation(animation);
        int bottomLineWidth = ivBottomLine.getLayoutParams().width;
        offset = 0;
        // For example, a 60 px line and a dip2px result of 50 put the second-tab position at 110
        // px.
        position_one = bottomLineWidth + Utils.dip2px(mContext, (float) 25);
    }

    /**
     * Zero or negative counts hide the badge; positive counts show it with the number as decimal
     * text.
     */
    public void setDownloadCount(int count) {
        com.kaopu.download.util.Log.i("setDownloadCount", count + "");
        if (count > 0) {
            download_count.setVisibility(View.VISIBLE);
            download_count.setText(count + "");
        } else {
            download_count.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers six receivers and then EventBus in order; if one call throws, the calls after
        // it are skipped and the exception is dropped.
        try {
            mContext.registerReceiver(mRefreshViewCountReceiver,
                    new IntentFilter(Constant.SEND_BROADCASE_DOWNLOADAPP_COMPELETE));
            mContext.registerReceiver(mRefreshUMengReceiver, new IntentFilter(
                    Constant.SEND_BROADCASE_DOWNLOADAPP_START));
            mContext.registerReceiver(mDeletePackageReceiver,
                    new IntentFilter(
                            Constant.SEND_BROADCASE_DOWNLOADAPP_COMPELETE_URL));
            mContext.registerReceiver(mDownLoadFailBroad, new IntentFilter(
                    Constant.SEND_DOWNLOAD_FAIL));
            mContext.registerReceiver(
                    mInstallFailBroad4doc, new IntentFilter(
                            Constant.SEND_BROADCASE_DOWNLOADAPP_INSTALL_FAIL_4doc)
            );
            mContext.registerReceiver(
                    mInstallFailBroad, new IntentFilter(
                            Constant.SEND_BROADCASE_DOWNLOADAPP_INSTALL_FAIL)
            );
            EventBus.getDefault().register(this);


        } catch (Exception e) {

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the same six receivers and the EventBus subscription registered on attach; any
        // exception is dropped here as well.
        try {
            mContext.unregisterReceiver(mRefreshViewCountReceiver);
            mContext.unregisterReceiver(mRefreshUMengReceiver);
            mContext.unregisterReceiver(mDeletePackageReceiver);
            mContext.unregisterReceiver(mDownLoadFailBroad);
            mContext.unregisterReceiver(mInstallFailBroad);
            mContext.unregisterReceiver(mInstallFailBroad4doc);
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
    }


    public BroadcastReceiver mRefreshViewCountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // Decrements without going below zero: 3 becomes 2, and 0 stays 0.
                Constant.DOWNCOUNT_NOW = (Constant.DOWNCOUNT_NOW - 1) >= 0 ? (Constant.DOWNCOUNT_NOW - 1)
                        : 0;

                setDownloadCount(Constant.DOWNCOUNT_NOW);
                // The notification index defaults to 0 when the intent has no "index" extra.
                int index = intent.getIntExtra("index", 0);
                Utils.unShowNotification(BaseApplication.getApplication(),
                        index);
            } catch (Exception e) {

            }

        }
    };

    public BroadcastReceiver mRefreshUMengReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                intent.getIntExtra("index", 0);
                intent.getStringExtra("url");
                // The download-again flag comes from the IsDownLoadAgain subscriber further down.
                if (!downloadAgain) {
                    Log.i("xxxxxx", "onDownloadStart:");
                } else {
                    Log.i("xxxxxx", "onDownloadStart:-----------------");
                }
            } catch (Exception e) {
            }

        }
    };

    public BroadcastReceiver mDeletePackageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // If the path extra is absent, new File(null) throws NullPointerException, which
                // is caught, so nothing is deleted.
                String file = intent.getStringExtra(Constant.APPDOWNLOADCOMPLETE_PATH);
                // Only a file inside the app-named folder that the downloads go to is deleted.
                String folder = new File(Environment.getExternalStorageDirectory(),
                        mContext.getString(R.string.app_name)).getCanonicalPath() + File.separator;
                // Canonical paths resolve ".." and links before the prefix test, and the trailing
                // separator on folder keeps a sibling folder whose name merely starts the same
                // from matching.
                if (new File(file).getCanonicalPath().startsWith(folder)) {
                    FileUtils.delFile(file);
                }
            } catch (Exception e) {

            }
        }
    };
    public BroadcastReceiver mDownLoadFailBroad = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Same clamp as the completion receiver: a failed download lowers the count but
                // never below zero.
                Constant.DOWNCOUNT_NOW = (Constant.DOWNCOUNT_NOW - 1) < 0 ? 0
                        : (Constant.DOWNCOUNT_NOW - 1);
                setDownloadCount(Constant.DOWNCOUNT_NOW);
            } catch (Exception e) {
            }
        }
    };

    public BroadcastReceiver mInstallFailBroad = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public BroadcastReceiver mInstallFailBroad4doc = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * 顶部导航布局的点击监听器
     */
    public class MyOnClickListener implements View.OnClickListener {

        /**
         * Only a move from tab 2 to tab one or from tab 1 to tab two changes state; tapping the
         * already selected tab leaves animation null.
         */
        @Override
        public void onClick(View v) {
            Animation animation = null;
            if (currentIndex == 2 && v.getId() == tvTabOne.getId()) {
                currentIndex = 1;
                animation = new TranslateAnimation(position_one, offset, 0, 0);
                tvTabTwo.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                tvTabOne.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (currentIndex == 1 && v.getId() == tvTabTwo.getId()) {
                currentIndex = 2;
                animation = new TranslateAnimation(offset, position_one, 0, 0);
                tvTabOne.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                tvTabTwo.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            }
            // Posted on every tap, even when the tab did not change, so listeners always receive
            // the current index.
            EventBus.getDefault().post(new Event.ChangeTabViewEvent(currentIndex));
            if (animation != null) {
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(300);
                ivBottomLine.startAnimation(animation);
            }
        }
    }

    /**
     * Toggles visibility only; the badge text keeps whatever setDownloadCount last wrote.
     */
    public void showDownloadCount(boolean isShow) {
        if (isShow) {
            download_count.setVisibility(View.VISIBLE);
        } else {
            download_count.setVisibility(View.GONE);
        }
    }

    //下面两个switch的分类记录当前Fragment的位置 (1,2)
    private int currentIndex = 1;

    /**
     * Accepts only 1 or 2; any other value leaves colors, currentIndex and the underline
     * unchanged.
     */
    public void setCurrentTab(int currentTap) {
        Animation animation = null;
        // Unlike a tap, this animates even when the tab is already selected, and it posts no
        // ChangeTabViewEvent.
        if (currentTap == 2) {
            currentIndex = 2;
            animation = new TranslateAnimation(offset, position_one, 0, 0);
            tvTabOne.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            tvTabTwo.setTextColor(ContextCompat.getColor(mContext, R.color.green));
        } else if (currentTap == 1) {
            currentIndex = 1;
            animation = new TranslateAnimation(position_one, offset, 0, 0);
            tvTabTwo.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            tvTabOne.setTextColor(ContextCompat.getColor(mContext, R.color.green));
        }
        if (animation != null) {
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            ivBottomLine.startAnimation(animation);
        }
    }

    @Subscribe
    public void onEventMainThread(Event.DownloadUpdateViewpagerEvent obj) {
        // Increments with no upper bound; the completion event, completion broadcast and failure
        // broadcast each bring it back down by one.
        Constant.DOWNCOUNT_NOW = (Constant.DOWNCOUNT_NOW + 1);
        setDownloadCount(Constant.DOWNCOUNT_NOW);
    }

    @Subscribe
    public void onEventMainThread(Event.DownLoadCompleteEvent obj) {
        // Clamped at zero, so a completion with no counted download leaves the badge hidden.
        Constant.DOWNCOUNT_NOW = (Constant.DOWNCOUNT_NOW - 1) < 0 ? 0
                : (Constant.DOWNCOUNT_NOW - 1);
        setDownloadCount(Constant.DOWNCOUNT_NOW);
    }

    @Subscribe
    public void onEventMainThread(Event.IsDownLoadAgain obj) {
        // Only stores the flag; it takes effect the next time the download-start broadcast
        // arrives.
        downloadAgain = obj.isDownAgain();
    }

    @Subscribe
    public void onEventMainThread(Event.shutDownBroadCast shutDown) {
        // Stores the shutdown state and records a local entry tagged with this class's simple
        // name.
        isShutDown = shutDown.isShutDown();
        DoFileUtils.save2Local("3", getClass().getSimpleName(), "shutDown");
    }


}
