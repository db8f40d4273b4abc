/*
 * Hosts the launcher's paged app grid: updateView reads the app list from DataManager, splits it
 * into pages of 18, and wraps each page in a PagerView given to a CommonViewPagerAdapter. EventBus
 * events for adding, removing or download updates, a download-failure broadcast and configuration
 * changes all change DataManager first and then call updateView. Page changes are stored back into
 * DataManager, so each rebuild returns to the page the user was on. EventBus and the receiver are
 * active only while the view is attached to a window.
 */
package com.android.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.android.launcher.R;
import com.android.launcher.adapter.CommonViewPagerAdapter;
import com.android.launcher.event.Event;
import com.android.launcher.manager.DataManager;
import com.android.launcher.model.AppInfo;
import com.android.launcher.util.BroadcastReceiver;
import com.android.launcher.util.Constant;
import com.android.launcher.util.ToastUtils;
import com.android.launcher.util.launchenum.ViewpagerEnum;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyViewPager extends ViewPager {
    /**
     * Handed to every PagerView built by addPageView; it stays null until setDowningList is
     * called, and a new list reaches pages only on the next updateView.
     */
    private ArrayList<Integer> downingList;
    private Context mContext;
    private CommonViewPagerAdapter mAdapter;
    /**
     * Reads the failed package name from the "aaa" extra, drops it from DataManager, rebuilds the
     * pages and shows a toast; registered in onAttachedToWindow and unregistered in
     * onDetachedFromWindow.
     */
    public com.android.launcher.util.BroadcastReceiver mDownLoadFailBroad = new com.android.launcher.util.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String packName = intent.getStringExtra("aaa");
                DataManager.getInstance().removeInfo(packName);
                updateView();
                ToastUtils.showToast(getContext(), mContext.getString(R.string.down_fail_restart));
            } catch (Exception e) {

            }
        }
    };

    public MyViewPager(Context context) {
        super(context);
        // mContext must be set before init, because updateView passes it to DataManager.getInfos.
        mContext = context;
        init();
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        initData();
    }

    private void initData() {
        updateView();
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i("FFF", "position=" + position);
                // Other views get the new position through this event, and the stored page lets
                // updateView restore it after a rebuild.
                EventBus.getDefault().post(new Event.CurrentPositionEvent(position));
                DataManager.getInstance().setCurrpage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private PagerView addPageView(List<AppInfo> itemInfos) {
        PagerView pageView = new PagerView(getContext());
        pageView.setInfos(itemInfos);
        // setInfos has to run first, because PagerView.setDowningList hands the list to the
        // adapter that setInfos creates.
        pageView.setDowningList(downingList);
        return pageView;
    }

    @Subscribe
    public void onEventMainThread(Event.UpdateViewpagerEvent event) {
        try {
            // Any other enum value skips the data change and only rebuilds the pages.
            if (event.getmEnum().equals(ViewpagerEnum.REMOVE))
                DataManager.getInstance().removeInfo(event.getPackageName());
            else if (event.getmEnum().equals(ViewpagerEnum.ADD))
                DataManager.getInstance().addInfo(event.getPackageName());
            updateView();
        } catch (Exception e) {
            System.out.print("" + e);
        }
    }

    @Subscribe
    public void onEventMainThread(Event.DownloadUpdateViewpagerEvent event) {
        DataManager.getInstance().addDownloadInfo(event.getInfo());
        updateView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister calls in onDetachedFromWindow, so events and
        // broadcasts reach only an attached view.
        EventBus.getDefault().register(this);
        mDownLoadFailBroad.registerReceiver(getContext(), new IntentFilter(Constant.SEND_DOWNLOAD_FAIL));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        mDownLoadFailBroad.unregisterReceiver();
    }

    /**
     * 按每页18个应用重新分页，重建所有页面并恢复当前页
     */
    public void updateView() {
        try {
            List<AppInfo> mInfos = DataManager.getInstance().getInfos(mContext);
            List<View> mViews = new ArrayList<>();
            int pageNum = 18;
            int endIndex = 0;
            Constant.TOTALAPPSIZE = mInfos.size();
            // For 40 apps, count is 2 and lastNum is 4, so TotalPage 3 is posted and the pages
            // cover 0-18, 18-36 and 36-40; for 36 apps there is no partial page and TotalPage is
            // 2.
            int count = mInfos.size() / pageNum;
            int lastNum = mInfos.size() % pageNum;
            if (lastNum > 0) {
                EventBus.getDefault().post(new Event.TotalPage(count + 1));
            } else {
                EventBus.getDefault().post(new Event.TotalPage(count));
            }
            for (int i = 0; i < count; i++) {
                int startIndex = i * pageNum;
                endIndex = (i + 1) * pageNum;

                List<AppInfo> itemInfos = mInfos.subList(startIndex, endIndex);
                mViews.add(addPageView(itemInfos));
            }
            // endIndex is still 0 when there are no full pages, so 5 apps give a single page with
            // subList(0, 5); an empty list gives no pages at all.
            if (lastNum != 0) {
                List<AppInfo> itemInfos = mInfos.subList(endIndex, endIndex + lastNum);
                mViews.add(addPageView(itemInfos));

            }
            mAdapter = new CommonViewPagerAdapter(mViews);
            setAdapter(mAdapter);
            // A new adapter replaces the old one on every call, so the saved page from DataManager
            // is applied again to keep the user on the same page.
            setCurrentItem(DataManager.getInstance().getCurrpage());
        } catch (Exception e) {
            Log.i("error", "" + e);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding here creates new PagerViews, which pick their column count again for the new
        // orientation.
        updateView();
    }

    public void setDowningList(ArrayList<Integer> downingList) {
        this.downingList = downingList;
    }
}
