/*
 * Drives the app-recommendation strip at the bottom of an open folder. It reacts to folder open
 * and close and to a settings switch, asks a market-service manager for recommended apps, fills a
 * paged RecyclerView with them, loads each icon from a content URI, and shows a "load failed" or
 * "no connection" tip when no data arrives. Two instances of the inner handler H share one
 * dispatch: one on the main looper for UI work, and one on the manager's handler thread, which
 * also carries the timeout runnable. mData is shared between threads under mDataLock. The usual
 * order is: folderOpenOrClose(open) arms a timeout, setData and handleAppIconUri fill items,
 * MSG_ICON_LOADED refreshes them, and folderOpenOrClose(close) clears and resets.
 */
package com.android.launcher.folder.recommend;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.config.AnimationConstant;
import com.android.common.config.FeatureOption;
import com.android.common.util.FontManager;
import com.android.common.util.ThemeUtils;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.download.ReportController;
import com.android.launcher.folder.download.bean.MarketRecommendAppInfo;
import com.android.launcher.folder.download.model.MarketRecommendModel;
import com.android.launcher.folder.recommend.bean.AppStatBean;
import com.android.launcher.folder.recommend.bean.DataBean;
import com.android.launcher.folder.recommend.bean.IconUrlBean;
import com.android.launcher.folder.recommend.bean.RecommendAppsChangedBean;
import com.android.launcher.folder.recommend.market.RequestMarketManager;
import com.android.launcher.folder.recommend.view.RecommendContainer;
import com.android.launcher.folder.recommend.view.RecommendEntryNoPageAdapter;
import com.android.launcher.folder.recommend.view.RecommendPaddingDecoration;
import com.android.launcher.folder.recommend.view.RecommendRecyclerNoPageView;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.views.NestedScrollingParentRelativeLayout;
import com.android.launcher.wallpaper.WallpaperResolver;
import com.android.launcher.wallpaper.WallpaperUtil;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.folder.OplusFolder;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.DisplayController;
import com.android.statistics.FolderStatisticsManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.ClickUtils;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.ui.ui.UxCustomAdaptiveIconDrawable;
import com.oplus.uxicon.ui.util.UxIconLoaderHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 折叠文件夹推荐页控制类
 */
public class FooterController implements View.OnClickListener, SwitchManageHelper.SwitchChangeCallback,
        DestroyCallback, DialogDismissCallback {
    /**
     * Passed to ClickUtils.clickable in onItemClick as the minimum gap between accepted item taps,
     * so quicker repeat taps are dropped.
     */
    public static final int RECOMMEND_FOLDER_SHORT_CLICK = 350;
    /**
     * Message codes dispatched by H.handleMessage on either handler. This class itself only sends
     * MSG_ICON_LOADED, MSG_ITEM_POSITION_CHANGED, MSG_LOAD_FAILED and MSG_NO_CONNECTION; the other
     * codes are only handled here.
     */
    public static final int MSG_BIND_COMPLETE = 1722;
    public static final int MSG_ICON_LOADED = 1723;
    public static final int MSG_DATA_LOADED = 1724;
    public static final int MSG_ITEM_POSITION_CHANGED = 1725;
    public static final int MSG_SERVICE_DIED = 1726;
    public static final int MSG_LOAD_FAILED = 1727;
    public static final int MSG_NO_CONNECTION = 1728;
    public static final int MSG_BIND_FAILED = 1729;
    public static final int MSG_SERVICE_DISCONNECTED = 1730;
    public static final float UPLIFT_FACTOR = 0.65f;

    private static final String TAG = "FooterController";
    private static final int COLOR_NO_CONNECTION_TEXT = 0x8CFFFFFF;
    public static final int JUMP_RECOMMEND_DETAIL_CODE = 20210113;

    /**
     * Delay in milliseconds between a position change and the checkDownloadProgress scan that the
     * same handler runs afterwards.
     */
    private static final long CHECK_DOWNLOAD_PROGRESS_DELAY = 500;
    /**
     * Base wait; addTimeoutCheck adds the folder-open duration to it for each check it arms.
     */
    private static long sLoadWaitTime = 5000;

    /**
     * The launcher activity, used both as a Context and for device-profile and launcher-state
     * checks.
     */
    private Launcher mContext;
    private RecommendContainer mRecommendFooter;
    private TextView mLoadMsgTip;
    private ImageView mRecommendedNext;
    private RecommendRecyclerNoPageView mRecyclerView;
    /**
     * Handed to the adapter at construction and never reassigned; it is only cleared and refilled
     * in place, followed by adapter notifications. Writes from the worker thread and reads on the
     * main thread go through mDataLock.
     */
    private ArrayList<DataBean> mData;
    private RecommendEntryNoPageAdapter mAdapter;
    /**
     * Guards mData between setData and the package lookups on the worker thread, and
     * MSG_ICON_LOADED, recycle and handleNoConnection on the main thread.
     */
    private final Object mDataLock = new Object();
    private Resources mResources;
    /**
     * mMainHandler runs UI work on the main looper, and mWorkHandler runs on the market manager's
     * thread. onDestroy sets both to null and only the constructor creates them, so every use
     * checks for null and nothing is dispatched after destruction.
     */
    private H mMainHandler;
    private H mWorkHandler;
    private TextView mRecommendedTitle;
    private View mPlaceHolder;
    /**
     * The footer height last written into the content background's bottom margin, so that
     * updateBackgroundMargin relays out only when the height actually changes.
     */
    private int mMeasuredHeight;
    private OplusFolder mFolder;
    private RequestMarketManager mMarketManager;
    /**
     * Set when a no-connection result arrives while the folder is still animating;
     * showRecommendContent consumes it once the animation is over, and closing the folder clears
     * it.
     */
    private boolean mNeedHandleNoConnection;
    /**
     * Counts MSG_ICON_LOADED messages since the last reset. Zero means nothing has been shown yet,
     * which switchChanged, moveToNextPage and the close path each test; it is zeroed on failure,
     * on no connection and on hide.
     */
    private int mIconLoadedCount;
    /**
     * The running load-failed animation. It is cancelled before a replacement starts and when the
     * footer is hidden.
     */
    private Animator mAnimation;

    private NestedScrollingParentRelativeLayout mContainer;
    /**
     * Load-failed counterpart of mNeedHandleNoConnection: it is set while the folder animates,
     * consumed by showRecommendContent, and cleared on close.
     */
    private boolean mNeedHandleLoadFailed;
    private IconConfig mIconConfig;
    private SwitchManageHelper mSwitchManageHelper;
    /**
     * The caller's per-folder flag, refreshed on every folder open and combined with the switch
     * state in supportFooterRecommend and enableFooterRecommend.
     */
    private AtomicBoolean mIsSupportFooterRecommend = new AtomicBoolean(true);
    /**
     * Timeout posted on mWorkHandler by addTimeoutCheck. When it fires, it forwards
     * MSG_LOAD_FAILED to the main handler. setData and notifyNoConnection remove it once an answer
     * arrives. Keeping a single instance lets hasCallbacks tell whether a check is already armed.
     */
    private Runnable mLoadFailCheck = new Runnable() {
        @Override
        public void run() {
            LogUtils.d("Folder", TAG, "mLoadFailCheck running");
            if (mMainHandler != null) {
                mMainHandler.sendEmptyMessage(MSG_LOAD_FAILED);
            }
        }
    };
    /**
     * The size of mData captured when a close starts, before recycle empties the list, so that
     * hideStoreCardList can still report how many items had loaded.
     */
    private int mDataCount = 0;
    /**
     * The number of items on one page, read once. It decides whether the next button shows and
     * when exposure is first reported.
     */
    private int mItemCountOnePage = FolderRecommendUtils.getFooterItemCountOnePage();

    /**
     * Looks up the footer views inside the folder. If the folder is null or has no
     * recommended_footer, it returns with only mContext set, so every later method must
     * null-check. It also returns before creating mWorkHandler and mContainer when the manager has
     * no handler thread. Whatever the switch said earlier, the footer leaves the constructor
     * INVISIBLE.
     */
    public FooterController(Launcher context, OplusFolder oplusFolder, boolean isSupportFooterRecommend) {
        mContext = context;
        if (oplusFolder != null) {
            mRecommendFooter = (RecommendContainer) oplusFolder.findViewById(R.id.recommended_footer);
        } else {
            mRecommendFooter = null;
        }
        if (mRecommendFooter == null) {
            LogUtils.i("Folder", TAG, "have added this layout: oplus_folder_recommended_layout?");
            return;
        }

        mFolder = oplusFolder;
        mRecommendFooter.setSettingsIv(mFolder.mFolderRecommendSetting);
        mIsSupportFooterRecommend.set(isSupportFooterRecommend);
        mSwitchManageHelper = SwitchManageHelper.getInstance(mContext);
        if (mSwitchManageHelper.isShouldRecommend()) {
            mRecommendFooter.setVisibility(View.VISIBLE);
        } else {
            mRecommendFooter.setVisibility(View.GONE);
        }
        mResources = mContext.getResources();
        mRecyclerView = (RecommendRecyclerNoPageView) mRecommendFooter.findViewById(R.id.recommended_recycler_view);
        mRecyclerView.addOnScrollListener(mScrollListener);
        mRecommendedNext = (ImageView) mRecommendFooter.findViewById(R.id.recommended_next);
        // Posted so that the drag layer and cell layout have real widths. Padding is half the
        // spare cell width around an icon plus half the spare drag-layer width around the content.
        // Example: cell 200 and icon 140 give 30; drag layer 1080 and content 1000 give 40;
        // padding is 70. Domestic tablets return before any decoration is added.
        mFolder.post(() -> {
            DeviceProfile deviceProfile = mContext.getDeviceProfile();
            int folderIconOffsetX = (deviceProfile.folder().getFolderCellWidthPx() - deviceProfile.icon().getIconSizePx()) / 2;
            View pLauncherDragLayer = mContext.getDragLayer();
            View currentContentLayout = mFolder.getContent().getCurrentCellLayout();
            if (pLauncherDragLayer == null || currentContentLayout == null) {
                return;
            }
            int contentOffsetX = (pLauncherDragLayer.getWidth() - currentContentLayout.getWidth()) / 2;
            int padding = folderIconOffsetX + contentOffsetX;
            if (FolderRecommendUtils.isDomesticTablet()) {
                return;
            }
            mRecyclerView.addItemDecoration(new RecommendPaddingDecoration(padding));
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) mRecommendedNext.getLayoutParams();
            // The content offset goes on the trailing side of the next button (left in RTL, right
            // otherwise), so the button lines up with the folder content edge.
            if (Utilities.isRtl(context.getResources())) {
                layoutParams.leftMargin = contentOffsetX;
            } else {
                layoutParams.rightMargin = contentOffsetX;
            }
            mRecommendedNext.setLayoutParams(layoutParams);
        });

        mLoadMsgTip = (TextView) mRecommendFooter.findViewById(R.id.recommended_load_fail_msg);
        mPlaceHolder = mRecommendFooter.findViewById(R.id.recommended_footer_place_holder);
        mRecommendedTitle = (TextView) mRecommendFooter.findViewById(R.id.footer_title);
        // Selecting the title lets a marquee ellipsize setting scroll it. It is posted so that it
        // runs after the view is attached.
        mRecommendedTitle.post(() -> mRecommendedTitle.setSelected(true));
        mRecommendedNext.setOnClickListener(this);

        mSwitchManageHelper.addSwitchChangeCallback(this);

        mRecommendFooter.setOnClickListener(this);

        // The initial capacity matches the upper bound of 20 that getPageItemCount accepts.
        mData = new ArrayList<>(20);
        mAdapter = new RecommendEntryNoPageAdapter(mRecyclerView, this, mData);
        mAdapter.setItemClickListener(this::onItemClick);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(mContext, R.anim.recommend_item_layout_anim));
        // With no item animator, the notifyItemChanged calls made for each loaded icon update
        // items in place without the default change animation.
        mRecyclerView.setItemAnimator(null);
        mMainHandler = new H(Looper.getMainLooper());
        mRecommendFooter.setVisibility(View.INVISIBLE);

        mMarketManager = RequestMarketManager.getInstance(mContext);
        // Registers onDestroy with the manager so that it can clear this controller's handlers.
        mMarketManager.addCallback(this::onDestroy);

        // Without a handler thread no worker handler exists, so addTimeoutCheck and
        // handleAppIconUri do nothing for this controller.
        if (mMarketManager.getHandlerThread() == null) {
            return;
        }
        // The worker handler is also handed to the manager. Messages posted to it run
        // H.handleMessage on the worker thread, so the shared cases must work on either looper.
        mWorkHandler = new H(mMarketManager.getHandlerThread().getLooper());
        mMarketManager.setHandler(mWorkHandler);

        mContainer = (NestedScrollingParentRelativeLayout) mRecommendFooter.findViewById(R.id.nested_recycle_view_container);
        mContainer.setSupportOverScroll(true);
    }

    /**
     * Makes the folder content background end above the footer by setting its bottom margin to the
     * footer's measured height, but only while the footer is visible and its height has changed.
     * Example: a first measure of 240 sets the margin to 240; another call that measures 240
     * touches nothing.
     */
    public void updateBackgroundMargin() {
        if (mRecommendFooter != null && mRecommendFooter.getVisibility() == View.VISIBLE) {
            int currentHeight = mRecommendFooter.getMeasuredHeight();
            if (mMeasuredHeight != currentHeight) {
                if (mFolder != null) {
                    FrameLayout.LayoutParams params =
                            (FrameLayout.LayoutParams) mFolder.sOPlusFolderExtV2.getContentBackground().getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, currentHeight);
                    mFolder.sOPlusFolderExtV2.getContentBackground().setLayoutParams(params);
                }
                mMeasuredHeight = currentHeight;
            }
        }
    }

    public void updateFolderFooterRecommend(boolean isSupportFooterRecommend) {
        mIsSupportFooterRecommend.set(isSupportFooterRecommend);
    }

    public Context getContext() {
        return mContext;
    }


    /**
     * Returns the live list itself, so callers see later clears and refills.
     */
    public ArrayList<DataBean> getData() {
        return mData;
    }

    /**
     * A null or empty list counts as a failure: the timeout is cancelled and MSG_LOAD_FAILED goes
     * to the main handler. Otherwise the list is filtered, copied into mData, downloaded apps are
     * marked, and the timeout is cancelled. The adapter is not notified here; items refresh
     * through MSG_ICON_LOADED. The icon config used by handleAppIconUri is prepared at the end.
     */
    public void setData(List<DataBean> list) {
        if (list == null || list.size() == 0) {
            LogUtils.d("Folder", TAG, "setData: load recommend data is null or size is insufficient");
            if (mWorkHandler != null && mWorkHandler.hasCallbacks(mLoadFailCheck)) {
                mWorkHandler.removeCallbacks(mLoadFailCheck);
            }
            if (mMainHandler != null) {
                mMainHandler.sendEmptyMessage(MSG_LOAD_FAILED);
            }
            return;
        }
        LogUtils.d("Folder", TAG, "setData: first item:" + list.get(0));
        synchronized (mDataLock) {
            // When content recommendation is on but all-apps folders are not supported, apps
            // already offered by the market recommend model are dropped. The caller's list is
            // modified in place.
            if (FeatureOption.getSIsSupportFolderContentRecommend()) {
                if (!FolderRecommendUtils.isSupportAllAppsFolder()) {
                    // Matches by package name against both the current and the latest market
                    // lists. Example: market lists hold A, incoming list is A and B, so only B
                    // reaches mData.
                    list.removeIf(data -> {
                        MarketRecommendModel model = LauncherAppState.getInstance(mContext)
                                .getModel().mBgDataModel.marketRecommendModel;
                        List<MarketRecommendAppInfo> marketList = model.getMMarketRecommendInfoList();
                        List<MarketRecommendAppInfo> latestMarketList = model.getMLatestMarketRecommendInfoList();
                        for (int i = 0; i < marketList.size(); i++) {
                            if (data.getPkgName().equals(marketList.get(i).getMPkgName())) {
                                return true;
                            }
                        }
                        for (int i = 0; i < latestMarketList.size(); i++) {
                            if (data.getPkgName().equals(latestMarketList.get(i).getMPkgName())) {
                                return true;
                            }
                        }
                        return false;
                    });
                }

            }
            if (mData != null) {
                mData.clear();
                mData.addAll(list);
                // An entry is marked downloaded when its package name equals a non-empty name in
                // RecommendUtils.getDownloadedApps(). checkDownloadProgress skips entries marked
                // here, so no download animation plays for them.
                for (DataBean dataBean : mData) {
                    final ArrayList<String> downloadedApps = RecommendUtils.getDownloadedApps();
                    for (String pkgName : downloadedApps) {
                        if (!TextUtils.isEmpty(pkgName) && TextUtils.equals(pkgName, dataBean.getPkgName())) {
                            dataBean.setDownloaded(true);
                        }
                    }
                }
            }
        }
        if (mWorkHandler != null && mWorkHandler.hasCallbacks(mLoadFailCheck)) {
            mWorkHandler.removeCallbacks(mLoadFailCheck);
        }
        // Sizes are set on the object returned by copy(); handleAppIconUri uses this config for
        // every icon it builds.
        mIconConfig = LauncherIconConfig.getInstance().getIconConfig().copy();
        mIconConfig.setIconSize(5600);
        mIconConfig.setForegroundSize(5600);
    }

    /**
     * Returns 0 whenever the switch helper is missing or says not to recommend, so callers reserve
     * no space for the footer.
     */
    public int getDesiredHeight() {
        if (mSwitchManageHelper != null && mSwitchManageHelper.isShouldRecommend()) {
            return mContext.getResources().getDimensionPixelSize(R.dimen.folder_recommend_footer_height);
        } else {
            return 0;
        }
    }

    /**
     * Only VISIBLE counts; an INVISIBLE or GONE footer reports false.
     */
    public boolean recommendIsShowing() {
        return mRecommendFooter != null && mRecommendFooter.getVisibility() == View.VISIBLE;
    }

    public OplusFolder getFolder() {
        return mFolder;
    }

    @Override
    public void onClick(View v) {
        // Only the next button acts. Clicks on the footer itself, registered in the constructor,
        // fall through and do nothing.
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.recommended_next) {
            moveToNextPage();
            return;
        }
    }

    /**
     * Throttled item tap. A position at or past the end of mData falls back to the bean's index in
     * mData. Example: position 5 with three items and the bean at index 1 uses 1; a bean not found
     * gives -1, which is logged and ignored. The resolved index is used for both the detail jump
     * and the statistics record.
     */
    private void onItemClick(View v, int position, DataBean data) {
        if (!ClickUtils.clickable(RECOMMEND_FOLDER_SHORT_CLICK)) {
            return;
        }
        if (mData != null) {
            int index = position;
            if (position >= mData.size()) {
                index = mData.indexOf(data);
                if (index < 0 || index >= mData.size()) {
                    LogUtils.d("Folder", TAG, "Data has not loaded. click index = " + index);
                    return;
                }
            }
            RecommendUtils.jumpToDetail(mData.get(index), mContext, this);
            if (mMarketManager != null) {
                mMarketManager.doRecommendAppsStat(new Pair<>(index, mData.get(index)));
            }
        }

    }

    @Override
    public void onDestroy() {
        LogUtils.d("Folder", TAG, "onDestroy");
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
            mWorkHandler = null;
        }
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
    }

    @SuppressLint("HandlerLeak")
    public class H extends Handler {

        @SuppressLint("NewApi")
        public H(@NonNull Looper looper) {
            super(looper);
        }

        /**
         * Not matched by any case, so a message with this code only reaches the default log
         * branch.
         */
        public static final int DEFAULT_WHAT = 0;

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Registers the manager callback first, then requests data; the request also arms
                // the timeout.
                case MSG_BIND_COMPLETE:
                    if (mMarketManager != null) {
                        mMarketManager.registerCallback();
                    }
                    requestLoadRecommendData();
                    break;
                // Marks the callback unregistered and unbinds. While the folder is still open with
                // recommendation on, it restarts the service and arms a timeout, so a restart that
                // never answers ends in the load-failed tip.
                case MSG_SERVICE_DISCONNECTED:
                case MSG_SERVICE_DIED:
                    setCallbackRegisterFailed();
                    if (mFolder != null && mSwitchManageHelper != null
                            && mFolder.isOpen() && mSwitchManageHelper.isShouldRecommend()) {
                        if (mMarketManager != null) {
                            mMarketManager.startMarketService();
                            addTimeoutCheck();
                        }
                    }
                    break;
                case MSG_LOAD_FAILED:
                case MSG_BIND_FAILED:
                    handleLoadFailed();
                    break;
                case MSG_NO_CONNECTION:
                    handleNoConnection();
                    break;
                // msg.obj is the Integer adapter position from handleAppIconUri. If the folder has
                // closed, the message is dropped without counting. The icon at position 0 decides
                // paging: with more items than one page, the next button shows and free scrolling
                // is switched off; otherwise the button hides and scrolling stays on. Example: 8
                // items at 4 per page shows the button.
                case MSG_ICON_LOADED:
                    synchronized (mDataLock) {
                        if (mFolder != null && !mFolder.isOpen()) {
                            LogUtils.d(TAG, "The folder has been closed!!! position = " + msg.obj);
                            return;
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged((int) msg.obj);
                        }
                        if ((int) msg.obj == 0 && mData != null && mMainHandler != null && mRecyclerView != null) {
                            if (mData.size() > mItemCountOnePage) {
                                mRecommendedNext.setVisibility(View.VISIBLE);
                                mMainHandler.post(() -> mRecyclerView.setScrollEnable(false));
                            } else {
                                mRecommendedNext.setVisibility(View.INVISIBLE);
                                mMainHandler.post(() -> mRecyclerView.setScrollEnable(true));
                            }
                        }
                    }
                    // Exposure is reported once, when the count equals exactly one page. Example:
                    // with 4 per page the fourth icon reports it and the fifth does not.
                    mIconLoadedCount++;
                    if (mIconLoadedCount == mItemCountOnePage) {
                        exposureAppsRecord();
                    }
                    break;
                // msg.obj is the Integer position from scanToWhichPosition. After snapping,
                // exposure is recorded and checkDownloadProgress runs 500 ms later on the handler
                // that received this message.
                case MSG_ITEM_POSITION_CHANGED:
                    if (mRecyclerView != null) {
                        mRecyclerView.snapToPage(false, (int) msg.obj);
                    }
                    exposureAppsRecord();
                    postDelayed(() -> checkDownloadProgress(), CHECK_DOWNLOAD_PROGRESS_DELAY);
                    break;
                default:
                    LogUtils.i("Folder", TAG, "undefined msg id: " + msg.what);
                    break;
            }
        }
    }

    /**
     * True only when the helper exists, the app-store pre-enable flag is on, the launcher is in a
     * common state, and the per-folder flag is set. isLauncherCommonState dereferences the
     * launcher, so the argument must be non-null.
     */
    public boolean supportFooterRecommend(Launcher launcher) {
        return mSwitchManageHelper != null && mSwitchManageHelper.isAppStorePreEnable()
                && isLauncherCommonState(launcher) && mIsSupportFooterRecommend.get();
    }

    @Override
    public void switchChanged(boolean isOpen) {
        if (mMainHandler != null) {
            mMainHandler.post(() -> {
                if (!isOpen) {
                    if (mRecommendFooter != null) {
                        mRecommendFooter.setVisibility(View.INVISIBLE);
                    }
                    mLoadMsgTip.setVisibility(View.INVISIBLE);
                    if (mSwitchManageHelper != null) {
                        boolean isAppStorePreEnable = mSwitchManageHelper.isAppStorePreEnable();
                        if (!isAppStorePreEnable || !mIsSupportFooterRecommend.get()) {
                            resetPageIndicatorMargin();
                        }
                    }
                }
                if (mFolder == null) {
                    return;
                }
                if (!isOpen || !mFolder.isOpen()) {
                    if (mSwitchManageHelper != null && !mSwitchManageHelper.isAppStorePreEnable()
                            && !FeatureOption.getSIsSupportFolderContentRecommend()) {
                        mFolder.mFolderRecommendSetting.setVisibility(View.GONE);
                    }
                    return;
                }

                if (mMarketManager == null) {
                    mMarketManager = RequestMarketManager.getInstance(mContext);
                    mMarketManager.addCallback(this::onDestroy);
                }
                mFolder.centerAboutIconForRecommend();
                mMarketManager.setHandler(mWorkHandler);
                mMarketManager.getCallMarket().setFootController(this);
                if (mIconLoadedCount != 0) {
                    if (mRecommendFooter != null) {
                        mRecommendFooter.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                showRecommendContent();
                // When startMarketService returns false, data is requested at once. When it
                // returns true, only the timeout is armed, and the request waits for
                // MSG_BIND_COMPLETE, whose handler calls requestLoadRecommendData.
                if (!mMarketManager.startMarketService()) {
                    requestLoadRecommendData();
                } else {
                    addTimeoutCheck();
                }
            });
        }
    }

    /**
     * Combines supportFooterRecommend with the switch being enabled. When
     * FeatureOption.isRLMExpDevice is set, FolderRecommendHelper's setting must also be on.
     */
    public boolean enableFooterRecommend(Launcher launcher) {
        boolean switchOn = mSwitchManageHelper != null && supportFooterRecommend(launcher)
                && mSwitchManageHelper.isSwitchEnable();
        if (FeatureOption.isRLMExpDevice) {
            return switchOn && FolderRecommendHelper.INSTANCE.isSettingRecommendEnable();
        }
        return switchOn;
    }

    /**
     * Only when the launcher is in a common state and the folder supports the footer: it aligns
     * the title with the first icon, refreshes the page width and label size, and shows or sizes
     * the placeholder. The title offset uses the constructor's formula, except that domestic
     * tablets use a fixed dimension. In RTL the offset becomes the right margin with right
     * gravity.
     */
    public void updatePadding(Launcher launcher, boolean isUplift) {
        DeviceProfile deviceProfile = null;
        View launcherDragLayer = null;
        int folderIconOffsetX = 0;
        if (isLauncherCommonState(launcher) && mIsSupportFooterRecommend.get()) {
            LogUtils.d("Folder", TAG, "updatePadding: needUpLift = " + isUplift);
            if (launcher != null) {
                deviceProfile = launcher.getDeviceProfile();
                if (deviceProfile != null) {
                    folderIconOffsetX = (deviceProfile.folder().getFolderCellWidthPx() - deviceProfile.icon().getIconSizePx()) / 2;
                }
                launcherDragLayer = launcher.getDragLayer();
            }


            if (mFolder != null && mRecommendedTitle != null && launcherDragLayer != null) {
                View currentContentLayout = mFolder.getContent().getCurrentCellLayout();
                if (currentContentLayout == null) {
                    // Returning here also skips the page-width, text-size and placeholder updates
                    // further down.
                    return;
                }
                int contentOffsetX = (launcherDragLayer.getWidth() - currentContentLayout.getWidth()) / 2;

                int offsetX = folderIconOffsetX + contentOffsetX;

                if (FolderRecommendUtils.isDomesticTablet()) {
                    offsetX = mResources.getDimensionPixelSize(R.dimen.folder_recommend_footer_pad_item_margin_horizontal);
                }
                ConstraintLayout.LayoutParams layoutParams =
                        (ConstraintLayout.LayoutParams) mRecommendedTitle.getLayoutParams();
                if (Utilities.isRtl(launcher.getResources())) {
                    layoutParams.rightMargin = offsetX;
                    mRecommendedTitle.setGravity(Gravity.RIGHT);
                } else {
                    layoutParams.leftMargin = offsetX;
                    mRecommendedTitle.setGravity(Gravity.LEFT);
                }
                mRecommendedTitle.setLayoutParams(layoutParams);
            }

            if (mRecyclerView != null) {
                mRecyclerView.updatePageWidth();
            }


            // Label size is the base icon text size times the font scale. Example: 36 px times
            // 1.15 gives 41.4 px. It is 0 when there is no device profile.
            if (mAdapter != null) {
                float textSize = 0f;
                if (deviceProfile != null) {
                    float textScale = FontManager.INSTANCE.get(mContext).mTextSizeScale;
                    textSize = deviceProfile.icon().getMIconTextSizeBasePx() * textScale;
                }
                mAdapter.setBubbleTextViewSize(textSize);
            }

            // An uplifted footer drops the placeholder. Otherwise the placeholder takes a minimum
            // height chosen by whether a navigation bar is present.
            mPlaceHolder.setVisibility(isUplift ? View.GONE : View.VISIBLE);
            if (!isUplift) {
                ConstraintLayout.LayoutParams layoutParams =
                        (ConstraintLayout.LayoutParams) mPlaceHolder.getLayoutParams();
                if (!DisplayController.hasNavigationBar()) {
                    layoutParams.height = mResources.getDimensionPixelOffset(R.dimen.folder_recommend_holder_min_height_no_nav);
                } else {
                    layoutParams.height = mResources.getDimensionPixelOffset(R.dimen.folder_recommend_holder_min_height);
                }
                mPlaceHolder.setLayoutParams(layoutParams);
            }
        }
    }

    public RecommendContainer getRecommendFooter() {
        return mRecommendFooter;
    }

    /**
     * Reports the hide to the manager with four numbers: 1 or 0 for content-recommend support, the
     * number of recommend items in the folder, 1 or 0 for footer recommendation being enabled, and
     * mDataCount. Example: a folder of three items, two of them recommend items, reports 2.
     * mFolder must be set.
     */
    public void hideStoreCardList() {
        if (mMarketManager == null) {
            return;
        }
        int supportContentRecommend = FolderRecommendUtils.isSupportFolderContentRecommend() ? 1 : 0;
        int hasContentCard = 0;
        if (!mFolder.mInfo.contents.isEmpty()) {
            CopyOnWriteArrayList<WorkspaceItemInfo> recommendList = new CopyOnWriteArrayList<>();
            for (WorkspaceItemInfo workspaceItemInfo : mFolder.mInfo.contents) {
                if (FolderRecommendUtils.isRecommendItemInfo(workspaceItemInfo)) {
                    recommendList.add(workspaceItemInfo);
                }
            }
            hasContentCard = recommendList.size();
        }
        int isFooterRecommendEnable = enableFooterRecommend(mFolder.getLauncher()) ? 1 : 0;
        mMarketManager.notifyLauncherFolderHide(supportContentRecommend, hasContentCard, isFooterRecommendEnable, mDataCount);
    }


    /**
     * Handles four phases. Open start: bail out with the footer GONE when unsupported, then ensure
     * the switch callback, apply tablet sizing, start a load and keep the footer INVISIBLE. Open
     * finished: showRecommendContent. Close start: save the count, recycle and hide. Close
     * finished: reset paging, detach from the manager and clear the deferred flags.
     */
    public void folderOpenOrClose(boolean isOpen, boolean isFinished, boolean isSupportFooterRecommend) {
        LogUtils.d("Folder", TAG, "folderOpenOrClose: open =" + isOpen + ", complete = " + isFinished);
        if (isOpen) {
            Launcher launcher = mFolder != null ? mFolder.getLauncher() : null;
            updateFolderFooterRecommend(isSupportFooterRecommend);
            if (launcher == null || !supportFooterRecommend(launcher)) {
                if (mRecommendFooter != null) {
                    mRecommendFooter.setVisibility(View.GONE);
                }
                return;
            }
            checkSwitchCallback();

            fitContainerDisplayOnTablet();
            fitTitleDisplayOnTablet();
            fitRecommendedNextOnTablet();

            if (isFinished) {
                showRecommendContent();
                return;
            }
            if (mRecommendFooter != null) {
                // The first argument is true unless the launcher is in TOGGLE_BAR or PAGE_PREVIEW.
                // Passing false as the second argument differs from
                // folderRecommendAnimForToggleBar, which passes true.
                mRecommendFooter.setDisableState(!mContext.isInState(LauncherState.TOGGLE_BAR)
                        && !mContext.isInState(LauncherState.PAGE_PREVIEW), false);
                if (!SwitchManageHelper.getInstance(mContext).isSwitchEnable()) {
                    mRecommendFooter.setVisibility(View.GONE);
                }
            }

            if (mMarketManager != null) {
                mMarketManager.getCallMarket().setFootController(this);
                if (!mMarketManager.startMarketService()) {
                    requestLoadRecommendData();
                } else {
                    addTimeoutCheck();
                }
            }
            if (mRecyclerView != null) {
                updateRecommendImageViewColor();
                // If the service has died, footer visibility and list alpha are left untouched.
                if (mMarketManager != null && mMarketManager.isServiceDied()) {
                    return;
                }
                if (mRecommendFooter != null) {
                    mRecommendFooter.setVisibility(View.INVISIBLE);
                }
                mRecyclerView.setAlpha(1f);
            }
            return;
        }
        // The size is captured before recycle clears mData, so hideStoreCardList reports the
        // loaded count.
        if (!isFinished) {
            if (mData != null) {
                mDataCount = mData.size();
            }
            recycle();
            hideAndResetRecommendFooter();
            return;
        }
        // The earlier hide zeroes mIconLoadedCount whenever mMarketManager is set, so this second
        // hide runs only when icons were counted since then.
        if (mIconLoadedCount != 0) {
            hideAndResetRecommendFooter();
        }

        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
            mRecyclerView.resetCurrentPage(0);
            checkSwitchEnable();
            if (mMarketManager != null) {
                mMarketManager.getCallMarket().setFootController(null);
                // The controller is detached from the manager's call object before the unbind
                // callback is registered; requestLoadRecommendData removes that callback on the
                // next load.
                mMarketManager.registerUnbindCallback();
            }
            mNeedHandleNoConnection = false;
            mNeedHandleLoadFailed = false;
        }
    }

    /**
     * Hides the footer completely when the pre-enable flag is off for a folder that would
     * otherwise support it.
     */
    private void checkSwitchEnable() {
        if (mSwitchManageHelper != null && !mSwitchManageHelper.isAppStorePreEnable() && mIsSupportFooterRecommend.get()) {
            if (mRecommendFooter != null) {
                mRecommendFooter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Re-adds the switch callback if it has been removed since construction; the
     * hasSwitchChangeCallback check keeps it from being added twice.
     */
    private void checkSwitchCallback() {
        if (mSwitchManageHelper != null && !mSwitchManageHelper.hasSwitchChangeCallback(this)) {
            LogUtils.d("Folder", TAG, "checkSwitchCallback, need add callback");
            mSwitchManageHelper.addSwitchChangeCallback(this);
        }
    }

    /**
     * Domestic tablets only: fixed padding on every side and a fixed end margin, placed on the
     * left in RTL and on the right otherwise.
     */
    private void fitRecommendedNextOnTablet() {
        if (mRecommendedNext == null) {
            return;
        }

        if (FolderRecommendUtils.isDomesticTablet()) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mRecommendedNext.getLayoutParams();
            int padding = mResources.getDimensionPixelOffset(R.dimen.folder_recommend_footer_pad_next_btn_padding);
            mRecommendedNext.setPadding(padding, padding, padding, padding);

            int offset = mResources.getDimensionPixelSize(R.dimen.folder_recommend_footer_pad_next_btn_margin_end);
            if (Utilities.isRtl(mContext.getResources())) {
                layoutParams.leftMargin = offset;
            } else {
                layoutParams.rightMargin = offset;
            }
            mRecommendedNext.setLayoutParams(layoutParams);
        }
    }

    /**
     * Domestic tablets only: the title wraps its content instead of using its layout width.
     */
    private void fitTitleDisplayOnTablet() {
        if (mRecommendedTitle == null) {
            return;
        }

        if (FolderRecommendUtils.isDomesticTablet()) {
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) mRecommendedTitle.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mRecommendedTitle.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Domestic tablets only: the footer spans the screen width minus a margin on each side.
     * Example: 1600 px with a 48 px margin gives 1504 px.
     */
    private void fitContainerDisplayOnTablet() {
        if (mRecommendFooter == null) {
            return;
        }

        if (FolderRecommendUtils.isDomesticTablet()) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRecommendFooter.getLayoutParams();
            if (params != null) {
                int margin = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.folder_recommend_footer_pad_container_margin_horizontal);
                params.width = mContext.getResources().getDisplayMetrics().widthPixels - 2 * margin;
                mRecommendFooter.setLayoutParams(params);
            }
        }
    }

    public RecommendRecyclerNoPageView getRecycleView() {
        return mRecyclerView;
    }

    /**
     * Returns the animator that setDisableState builds with animation on, or null when no footer
     * exists.
     */
    public Animator folderRecommendAnimForToggleBar(boolean isDisable) {
        if (mRecommendFooter != null) {
            return mRecommendFooter.setDisableState(isDisable, true);
        }
        return null;
    }

    /**
     * Removes the unbind callback first, then stops if recommendation is disabled. The timeout is
     * armed before asking for data, so a service that never answers ends in the load-failed tip.
     * It is called from handler messages and from the retry click, so the view changes are posted
     * to the main handler.
     */
    private void requestLoadRecommendData() {
        LogUtils.d("Folder", TAG, "requestLoadRecommendData");
        if (mMarketManager != null) {
            mMarketManager.removeUnbindCallback();
        }
        if (mFolder != null) {
            if (!enableFooterRecommend(mFolder.getLauncher())) {
                LogUtils.d("Folder", TAG, "requestLoadRecommendData, but is not enable recommend");
                return;
            }
        }

        addTimeoutCheck();
        if (mMarketManager != null) {
            mMarketManager.loadRecommendDataList();
        }

        if (mMainHandler != null) {
            mMainHandler.post(() -> {
                mLoadMsgTip.setVisibility(View.GONE);
                if (mRecyclerView != null) {
                    mRecyclerView.setAlpha(1f);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 请求计时器
     */
    private void addTimeoutCheck() {
        if (mSwitchManageHelper == null || !mSwitchManageHelper.isSwitchEnable() || mWorkHandler == null) {
            return;
        }
        if (!mWorkHandler.hasCallbacks(mLoadFailCheck)) {
            // Each check waits the base time plus the folder-open duration; with a 5000 ms base
            // and a 300 ms open duration, every check waits 5300 ms.
            long loadWaitTime = sLoadWaitTime + mContext.getResources().getInteger(R.integer.folder_open_duration);
            LogUtils.d("Folder", TAG, "addTimeoutCheck loadWaitTime " + loadWaitTime);
            mWorkHandler.postDelayed(mLoadFailCheck, loadWaitTime);
        }
    }

    /**
     * Public entry point that moves file opening and bitmap decoding onto the worker thread.
     */
    public void handleAppIconUri(IconUrlBean iconUrlBean) {
        if (mWorkHandler != null) {
            mWorkHandler.post(() -> handleAppIconUri(iconUrlBean.getIconUri(), iconUrlBean.getPkg()));
        }
    }

    /**
     * Finds the bean by package name, opens the URI read-only, decodes a bitmap and builds an
     * adaptive icon using mIconConfig and the current dark-mode flag. MSG_ICON_LOADED is sent even
     * when decoding returns null, so the item still refreshes and is counted. If the descriptor is
     * null or an exception or OutOfMemoryError occurs, nothing is sent and that icon is never
     * counted. The finally block releases and closes the descriptor and ignores close failures.
     */
    private void handleAppIconUri(String iconUri, String pkgName) {
        Pair<Integer, DataBean> dataBeanForPkgName = getDataBeanForPkgName(pkgName);
        if (dataBeanForPkgName == null || dataBeanForPkgName.second == null) {
            LogUtils.i("Folder", TAG, "handleAppIconUri: can't find a dataBean for " + pkgName);
            if (mData != null) {
                LogUtils.i("Folder", TAG, "size = " + mData.size());
            }
            return;
        }
        Uri uri = Uri.parse(iconUri);
        ParcelFileDescriptor imageFd = null;
        try {
            imageFd = mContext.getContentResolver().openFileDescriptor(uri, "r");
            if (imageFd == null) {
                LogUtils.i("Folder", TAG, "handleAppIconUri: imageFd is null. pkgName = " + pkgName);
                return;
            }
            Bitmap bitmap = RecommendUtils.decodeFixedBitmap(imageFd.getFileDescriptor(), mResources);
            if (bitmap != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mResources, bitmap);
                UxIconLoaderHelper.setEnableDarkMode(ThemeUtils.isDarkMode(mContext));
                UxCustomAdaptiveIconDrawable iconDrawable = UxIconLoaderHelper.handleFileIcon(mIconConfig,
                        bitmapDrawable, mContext);
                dataBeanForPkgName.second.setDrawable(iconDrawable);
            } else {
                LogUtils.i("Folder", TAG, "loadAppGuideData: decode bitmap failed. pkgName = " + pkgName
                        + ", app=" + dataBeanForPkgName.second.getAppName());
            }
            synchronized (mDataLock) {
                LogUtils.d("Folder", TAG, "loadAppGuideData position " + dataBeanForPkgName.first
                        + " icon loaded, send MSG_ICON_LOADED");
                if (mMainHandler != null) {
                    Message message = mMainHandler.obtainMessage(MSG_ICON_LOADED, dataBeanForPkgName.first);
                    mMainHandler.sendMessage(message);
                }
            }
        } catch (OutOfMemoryError | Exception e) {
            Log.e(TAG, "Error occur while handleAppIconUri, uri = " + iconUri + ", exception = " + e);
        } finally {
            if (imageFd != null) {
                imageFd.releaseResources();
                try {
                    imageFd.close();
                } catch (IOException e) {
                    // closing failure is ignored
                }
            }
        }
    }

    /**
     * Maps the selected package to its index in mData and posts MSG_ITEM_POSITION_CHANGED; an
     * unknown package is logged and nothing moves.
     */
    public void scanToWhichPosition(RecommendAppsChangedBean iconUrlBean) {
        Pair<Integer, DataBean> dataBeanForPkgName = getDataBeanForPkgName(iconUrlBean.getSelectPkg());
        if (dataBeanForPkgName == null || dataBeanForPkgName.second == null) {
            LogUtils.i("Folder", TAG, "scanToWhichPosition: can't find a dataBean for " + iconUrlBean.getSelectPkg());
            return;
        }
        Integer currentPosition = dataBeanForPkgName.first;
        if (mMainHandler != null) {
            Message message = mMainHandler.obtainMessage(MSG_ITEM_POSITION_CHANGED, currentPosition);
            mMainHandler.sendMessage(message);
        }
    }

    /**
     * The timeout is cancelled first, so it cannot later replace the no-connection tip with the
     * load-failed one.
     */
    public void notifyNoConnection() {
        if (mWorkHandler != null && mWorkHandler.hasCallbacks(mLoadFailCheck)) {
            mWorkHandler.removeCallbacks(mLoadFailCheck);
        }

        if (mMainHandler != null) {
            mMainHandler.sendEmptyMessage(MSG_NO_CONNECTION);
        }
    }

    @Override
    public void dismiss() {
        if (mRecyclerView != null) {
            LogUtils.d("Folder", TAG, "dismiss");
            mRecyclerView.setScrollEnable(true);
        }
    }

    /**
     * For each downloaded package found in mData and not yet marked, it marks the bean and
     * refreshes that item with the download animation enabled. Beans already marked are skipped,
     * so the animation plays at most once per item.
     */
    private void checkDownloadProgress() {
        final ArrayList<String> downloadedApps = RecommendUtils.getDownloadedApps();
        if (downloadedApps == null || downloadedApps.size() == 0) {
            return;
        }
        for (String pkgName : downloadedApps) {
            Pair<Integer, DataBean> dataBeanForPkgName = getDataBeanForPkgName(pkgName);
            if (dataBeanForPkgName == null || dataBeanForPkgName.second == null) {
                continue;
            }
            DataBean first = dataBeanForPkgName.second;

            if (first != null && !first.isDownloaded()) {
                first.setDownloaded(true);

                int position = dataBeanForPkgName.first;
                LogUtils.d(TAG, "downloaded app : " + pkgName + ", position = " + position);
                if (mAdapter != null) {
                    mAdapter.setShowDownloadAnim(true);
                    mAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Linear search under mDataLock that returns the first matching index and bean. It returns
     * null for a null list, an empty package name or no match, and skips null entries. Example:
     * packages a and b, looking up b, gives (1, bean b).
     */
    @Nullable
    private Pair<Integer, DataBean> getDataBeanForPkgName(String pkgName) {
        synchronized (mDataLock) {
            if (mData == null) {
                return null;
            }
            for (int index = 0; index < mData.size(); index++) {
                if (mData.get(index) == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(pkgName) && TextUtils.equals(pkgName, mData.get(index).getPkgName())) {
                    return new Pair<>(index, mData.get(index));
                }
            }
            return null;
        }
    }

    /**
     * Clears mData under the lock, recycles and refreshes the adapter, and schedules the layout
     * animation so the next fill animates in. Nothing happens when mData is null.
     */
    private void recycle() {
        if (mData != null) {
            synchronized (mDataLock) {
                mData.clear();
            }
            if (mAdapter != null) {
                mAdapter.recycleAll();
                mAdapter.notifyDataSetChanged();
            }
            if (mRecyclerView != null) {
                mRecyclerView.scheduleLayoutAnimation();
            }
        }
    }

    /**
     * Recentres the folder only while it is open and its page indicator is visible.
     */
    private void resetPageIndicatorMargin() {
        if (mFolder != null) {
            View pageIndicator = mFolder.getIndicator();
            if (mFolder.isOpen() && pageIndicator != null && pageIndicator.getVisibility() == View.VISIBLE) {
                mFolder.centerAboutIcon();
            }
        }
    }


    /**
     * Returns 0 outside 1 to 20 items. When the size divides evenly, every page index gets a full
     * page. Otherwise the page at size divided by per-page gets the remainder, earlier pages are
     * full and later ones 0. Example: 10 items at 4 per page gives pages 0 and 1 four each, page 2
     * two, page 3 zero.
     */
    private int getPageItemCount(int page) {
        if (mData == null || mData.size() == 0 || mData.size() > 20) {
            LogUtils.d(TAG, "getPageItemCount, data size is invalid.");
            return 0;
        }
        if (mData.size() % mItemCountOnePage == 0) {
            return mItemCountOnePage;
        }
        if (mData.size() / mItemCountOnePage == page) {
            return mData.size() % mItemCountOnePage;
        }

        if (mData.size() / mItemCountOnePage > page) {
            return mItemCountOnePage;
        }
        return 0;
    }


    /**
     * Collects the completely visible positions and sends them as exposure records. When the first
     * one is 0, the range is extended by one more. Example: visible 0 to 3 records 0 to 4 if the
     * data has five items. The loop is bounded by the data size and stops at once on
     * RecyclerView.NO_POSITION (-1). An empty result sends nothing.
     */
    private void exposureAppsRecord() {
        if (mData == null || mData.size() == 0) {
            return;
        }

        int firstVisibleItem = 0;
        int lastVisibleItem = 0;
        if (mRecyclerView != null) {
            firstVisibleItem = mRecyclerView.mLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = mRecyclerView.mLayoutManager.findLastCompletelyVisibleItemPosition();
        }

        if (firstVisibleItem == 0) {
            lastVisibleItem += 1;
        }

        ArrayList<AppStatBean> list = new ArrayList<>();

        int index = firstVisibleItem;

        while (index <= lastVisibleItem && index < mData.size() && index > -1) {
            AppStatBean bean = new AppStatBean();
            bean.setPos(index);
            bean.setPkg(mData.get(index).getPkgName());
            list.add(bean);
            index++;
        }

        if (list.size() > 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "exposureAppsRecord callers = " + Debug.getCallers(5));
            }
            if (mMarketManager != null) {
                mMarketManager.notifyUploadAppsExposure(list);
            }
        }

    }

    /**
     * Checks gates in order: recommendation enabled; folder open and not animating; tip not
     * already visible; deferred no-connection, then deferred load-failed; an unregistered callback
     * whose service died. Text colours are refreshed before the folder checks, so they update even
     * when nothing is shown. A footer that is already visible is left alone, so repeated calls do
     * not replay the title animation or the open statistic.
     */
    private void showRecommendContent() {
        LogUtils.d("Folder", TAG, "showRecommendContent mNeedHandleNoConnection = " + mNeedHandleNoConnection
                + "mNeedHandleLoadFailed = " + mNeedHandleLoadFailed);
        if (mFolder != null) {
            if (!enableFooterRecommend(mFolder.getLauncher())) {
                LogUtils.d("Folder", TAG, "showRecommendContent, switch off.");
                return;
            }
        }
        WallpaperUtil.updateTextColor(mLoadMsgTip);
        WallpaperUtil.updateTextColor(mRecommendedTitle);
        mLoadMsgTip.setForceDarkAllowed(false);
        if (mRecommendedTitle != null) {
            mRecommendedTitle.setForceDarkAllowed(false);
        }
        mRecommendedNext.setForceDarkAllowed(false);
        updateRecommendImageViewColor();

        if (mFolder != null) {
            if (!mFolder.isOpen()) {
                LogUtils.i("Folder", TAG, "showRecommendContent, folder closed.");
                return;
            } else if (mFolder.sOPlusFolderExtV2.isAnimating()) {
                LogUtils.i("Folder", TAG, "showRecommendContent, folder is animating.");
                return;
            }
        }
        if (mLoadMsgTip.getVisibility() == View.VISIBLE) {
            LogUtils.i("Folder", TAG, "showRecommendContent, mLoadMsgTip is visible.");
            return;
        }
        if (mNeedHandleNoConnection) {
            mNeedHandleNoConnection = false;
            if (mRecommendFooter != null) {
                mRecommendFooter.setVisibility(View.VISIBLE);
            }
            RecommendUtils.animateFooterTitle(mRecommendedTitle, mRecommendedNext, null);
            handleNoConnection();
            return;
        }

        if (mNeedHandleLoadFailed) {
            mNeedHandleLoadFailed = false;
            if (mRecommendFooter != null) {
                mRecommendFooter.setVisibility(View.VISIBLE);
            }
            RecommendUtils.animateFooterTitle(mRecommendedTitle, mRecommendedNext, null);
            handleLoadFailed();
            return;
        }

        if (mMarketManager != null && !mMarketManager.getCallbackRegistered()) {
            LogUtils.d("Folder", TAG, "showRecommendContent, mCallback is not registered.");
            if (mMarketManager.isServiceDied()) {
                return;
            }
        }


        if (mRecommendFooter != null) {
            if (mRecommendFooter.getVisibility() != View.VISIBLE) {
                RecommendUtils.animateFooterTitle(mRecommendedTitle, mRecommendedNext, null);
                mRecommendFooter.setVisibility(View.VISIBLE);
                if (mRecyclerView != null) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                // The next button is shown only when the items exceed one page; otherwise it keeps
                // its earlier visibility.
                if (mData != null && mData.size() > mItemCountOnePage) {
                    mRecommendedNext.setVisibility(View.VISIBLE);
                }

                // The dynamic open statistic for the folder's recommend id is logged on the worker
                // thread.
                if (mWorkHandler != null) {
                    mWorkHandler.post(() -> {
                        if (mFolder != null && mFolder.mInfo != null) {
                            FolderStatisticsManager.getInstance().
                                    statsRecommendFolderOpenDynamic(mFolder.mInfo.mRecommendId);
                        }
                    });
                }
            } else {
                LogUtils.d("Folder", TAG, "showRecommendContent, content is VISIBLE");
            }
        }
    }

    /**
     * Hides the footer, and stops there when there is no manager. Exposure is reported only when
     * more than one page of icons loaded. The method then reports the hide, restores the alphas
     * that the animations change, zeroes the count, and makes the tip GONE when there is no data
     * or INVISIBLE otherwise.
     */
    private void hideAndResetRecommendFooter() {
        LogUtils.d("Folder", TAG, "hideAndResetRecommendFooter " + (mMarketManager == null));
        if (mRecommendFooter != null) {
            mRecommendFooter.setVisibility(View.INVISIBLE);
        }
        if (mMarketManager == null) {
            return;
        }
        if (mIconLoadedCount > mItemCountOnePage) {
            exposureAppsRecord();
        }
        hideStoreCardList();
        if (mRecyclerView != null) {
            mRecyclerView.setAlpha(1f);
        }
        mLoadMsgTip.setAlpha(1f);
        if (mFolder != null) {
            mFolder.mFolderRecommendSetting.setAlpha(1f);
        }
        mRecommendedNext.setAlpha(1f);
        mIconLoadedCount = 0;
        if (mData != null) {
            if (mData.size() == 0) {
                mLoadMsgTip.setVisibility(View.GONE);
            } else {
                mLoadMsgTip.setVisibility(View.INVISIBLE);
            }
        }

        // The worker queue is cleared by a posted task, so work queued ahead of it still runs and
        // the timeout is removed too. The main queue is cleared directly.
        if (mWorkHandler != null) {
            mWorkHandler.post(() -> mWorkHandler.removeCallbacksAndMessages(null));
        }
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }

        if (AnimationConstant.isAnimatorRunning(mAnimation) && mAnimation != null) {
            mAnimation.cancel();
        }
    }

    /**
     * Marks the callback unregistered and unbinds the service; the MSG_SERVICE_DIED and
     * MSG_SERVICE_DISCONNECTED cases call it first.
     */
    public void setCallbackRegisterFailed() {
        LogUtils.d("Folder", TAG, "setCallbackRegisterFailed:");
        if (mMarketManager != null) {
            mMarketManager.setCallbackRegistered(false);
            mMarketManager.unbindService();
        }
    }

    /**
     * Marks the callback registered, then retries showRecommendContent on the main thread, whose
     * gates decide whether anything appears.
     */
    public void setCallbackRegisterSuccess() {
        LogUtils.d("Folder", TAG, "setCallbackRegisterSuccess:");
        if (mMarketManager != null) {
            mMarketManager.setCallbackRegistered(true);
        }
        if (mMainHandler != null) {
            mMainHandler.post(() -> showRecommendContent());
        }
    }

    /**
     * Returns -1 when there is no folder, otherwise the folder's recommend id.
     */
    public int getRecommendId() {
        if (mFolder == null) {
            return -1;
        }

        return mFolder.mInfo.mRecommendId;
    }


    /**
     * Throttled. The click is reported with the recommend id before the load check, so it counts
     * even when paging is refused because no icon has loaded yet. Otherwise it snaps to the next
     * page and records exposure.
     */
    private void moveToNextPage() {
        if (!ClickUtils.shortClickable()) {
            return;
        }
        ReportController.Companion.getSInstance().notifyFolderElementClicked(getRecommendId(), 1, -1, -1);
        if (mIconLoadedCount <= 0) {
            LogUtils.d("Folder", TAG, "moveToNextPage, but current page items have not loaded completely.");
            return;
        }
        if (mRecyclerView != null) {
            mRecyclerView.snapToNextPage();
        }
        exposureAppsRecord();
    }

    /**
     * True only in Standard or Drawer mode, in one of the listed launcher states, outside
     * multi-window and landscape, and for a folder that is not a protected-apps folder. The
     * launcher must be non-null.
     */
    private boolean isLauncherCommonState(Launcher launcher) {
        LauncherMode curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
        if (curLauncherMode != LauncherMode.Standard && curLauncherMode != LauncherMode.Drawer) {
            return false;
        }
        boolean invalidState = !launcher.isInState(LauncherState.NORMAL)
                && !launcher.isInState(LauncherState.ICON_FALLEN_DOWN)
                && !launcher.isInState(LauncherState.TOGGLE_BAR)
                && !launcher.isInState(LauncherState.PAGE_PREVIEW)
                && !launcher.isInState(LauncherState.SPRING_LOADED);
        boolean invalidOverview = !launcher.isInState(LauncherState.OVERVIEW)
                && !launcher.isInState(LauncherState.QUICK_SWITCH);
        if (invalidState && invalidOverview) {
            return false;
        }
        if (launcher.getDeviceProfile().config().isMultiWindowMode()
                || launcher.getDeviceProfile().config().isLandscape()) {
            return false;
        }

        boolean isProtectAppsFolder = DeepProtectedAppsManager
                .getInstance(mContext).isProtectAppsFolder(mFolder);
        if (isProtectAppsFolder) {
            if (mFolder != null) {
                LogUtils.d("Folder", TAG, "current is Protect App Folder, title = " + mFolder.mFolderName);
            }
            return false;
        }
        return true;
    }

    /**
     * On a bright wallpaper the next arrow is recoloured with SRC_ATOP, which keeps its shape and
     * replaces its colour; otherwise the filter is cleared.
     */
    private void updateRecommendImageViewColor() {
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(mContext.getColor(R.color.recommend_color_filter),
                PorterDuff.Mode.SRC_ATOP);
        if (WallpaperResolver.isWorkspaceWpBright()) {
            mRecommendedNext.setColorFilter(colorFilter);
        } else {
            mRecommendedNext.clearColorFilter();
        }

    }

    /**
     * Records exposure each time a scroll settles to idle.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                exposureAppsRecord();
            }
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * Clears the data first, even when the folder turns out to be closed. While the folder
     * animates, handling is deferred through mNeedHandleNoConnection. Otherwise it shows the
     * footer, empties the list view, restarts the failure animation, hides the list and next
     * button, and shows the no-connection text. Unlike the load-failed tip, this tip has no retry
     * click.
     */
    private void handleNoConnection() {
        synchronized (mDataLock) {
            if (mData != null) {
                mData.clear();
            }
        }

        if (mFolder != null) {
            if (!mFolder.isOpen()) {
                LogUtils.i("Folder", TAG, "handleNoConnection, folder closed.");
                return;
            } else if (mFolder.sOPlusFolderExtV2.isAnimating()) {
                mNeedHandleNoConnection = true;
                return;
            }
        }
        if (mRecommendFooter != null) {
            mRecommendFooter.setVisibility(View.VISIBLE);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation = null;
        }

        mAnimation = RecommendUtils.animateLoadFailed(mRecyclerView, mLoadMsgTip);
        mIconLoadedCount = 0;
        mRecommendedNext.setVisibility(View.INVISIBLE);
        mLoadMsgTip.setVisibility(View.VISIBLE);
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.INVISIBLE);
        }
        mLoadMsgTip.setText(R.string.recommend_app_msg_no_connection);
        mLoadMsgTip.setOnClickListener(null);
    }

    /**
     * Cancels loading, and does nothing when data has already arrived, as when the timeout fires
     * after a successful load. With an unregistered callback, a dead service makes the footer
     * GONE; a live one is registered again and handling continues. A closed folder stops here, an
     * animating one defers through mNeedHandleLoadFailed, and disabled recommendation stops here.
     */
    private void handleLoadFailed() {
        LogUtils.d("Folder", TAG, "handleLoadFailed");
        if (mMarketManager != null) {
            mMarketManager.cancelLoadRecommendData();
        }
        if (mData != null && mData.size() > 0) {
            LogUtils.d("Folder", TAG, "handleLoadFailed, but recommend Data has been loaded, mData size is:" + mData.size());
            return;
        }

        if (mMarketManager != null && !mMarketManager.getCallbackRegistered()) {
            if (mMarketManager.isServiceDied()) {
                if (mRecommendFooter != null) {
                    mRecommendFooter.setVisibility(View.GONE);
                }
                return;
            }
            LogUtils.d("Folder", TAG, "callback is not registered but service is still alive, register again.");
            mMarketManager.registerCallback();
        }

        if (mFolder != null) {
            if (!mFolder.isOpen()) {
                LogUtils.i("Folder", TAG, "handleLoadFailed, folder closed.");
                return;
            } else if (mFolder.sOPlusFolderExtV2.isAnimating()) {
                if (mFolder.isOpen()) {
                    mNeedHandleLoadFailed = true;
                    return;
                }
            }

            if (!enableFooterRecommend(mFolder.getLauncher())) {
                LogUtils.i("Folder", TAG, "handleLoadFailed, but not enable recommend.");
                return;
            }
        }
        if (mRecommendFooter != null) {
            mRecommendFooter.setVisibility(View.VISIBLE);
        }
        mRecommendedNext.setVisibility(View.INVISIBLE);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mIconLoadedCount = 0;
        mLoadMsgTip.setVisibility(View.VISIBLE);
        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation = null;
        }

        mAnimation = RecommendUtils.animateLoadFailed(mRecyclerView, mLoadMsgTip);
        mLoadMsgTip.setText(R.string.recommend_app_msg_load_fail);
        // Tapping the tip retries. With no manager, or when startMarketService returns true, only
        // the timeout is armed; when it returns false, data is requested directly.
        mLoadMsgTip.setOnClickListener(v -> {
            if (mMarketManager == null || mMarketManager.startMarketService()) {
                addTimeoutCheck();
            } else {
                requestLoadRecommendData();
            }
        });
    }
}
