/*
 * Shows a panel page where the user picks a replacement icon from icon packs, with one ViewPager2
 * page and one tab per pack, in the order of mAppInfoList. The pack list comes from the arguments
 * or is queried on a worker thread. A second worker then parses each pack's icon keys into the
 * shared static page list, while handlers build the tab labels and the pager. Icons for the shown
 * page load in batches through FetchIconsTask, when a page is selected and when the adapter asks
 * for more, and each result reaches the adapter 500 ms later through a per-page pending runnable.
 * Choosing an icon, the cancel item or back hides the content, collapses the parent's height and
 * calls PanelHideListener with onEditPanelOpening first and onIconChosen after. mLoadStopped is
 * set on destroy and destroy-view and cleared on show, and it makes pending handler messages and
 * fetch results do nothing.
 */
package com.oplus.uxicon.ui.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.viewpager2.widget.ViewPager2;

import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment;
import com.garberex.appcompat.panel.COUIPanelFragment;
import com.garberex.appcompat.tablayout.COUITab;
import com.garberex.appcompat.tablayout.COUITabLayout;
import com.garberex.appcompat.tablayout.COUITabLayoutMediator;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.garberex.appcompat.viewpager.COUIViewPager2;
import com.oplus.uxicon.ui.R;
import com.oplus.uxicon.ui.util.IconPackDrawables;
import com.oplus.uxicon.ui.util.UxIconPackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class UxChangeIconPanelFragment extends COUIPanelFragment {
    private static final String TAG = "UxChangeIconPanelFragment";
    private PanelHideListener mOnChoosePanelHideListener;
    /**
     * Holds one ApplicationInfo per icon pack; its index is the page index used by the pager, the
     * tabs, sCurrentPageItems and getIconPackageName.
     */
    private CopyOnWriteArrayList<ApplicationInfo> mAppInfoList = new CopyOnWriteArrayList<>();
    /**
     * Tab labels, filled by initPackNames in the same order as mAppInfoList and read by
     * configureTab.
     */
    private ArrayList<String> mPackNameList = new ArrayList<>();
    /**
     * Preloaded drawables from setPreloadDrawables; onPageSelected shows them for page 0 on the
     * first selection instead of fetching.
     */
    private Map<IconPackDrawables.IconKey, Drawable> mIconPackCache = new HashMap<>();
    private List<Map<IconPackDrawables.IconKey, Drawable>> mFetchedIcons = new ArrayList<>(3);
    private String mOriginPackageName;
    private String mOriginAppName;
    private String mOriginComponentName = "";
    private View mPanelView;
    private COUIViewPager2 mViewPager2;
    private static final String BUNDLE_KEY_APP_INFO = "key_app_info";
    private static final int OFF_SCREEN_LIMIT = 3;
    /**
     * Codes for the two handlers: the parse handler accepts 999 and 111, and the items handler
     * accepts 222 and 333, and only 333 starts a fetch.
     */
    private static final int MSG_PARSER_DONE_AND_FETCH_ICONS = 111;
    private static final int MSG_INIT_ITEMS_AND_FETCH_ICONS = 333;
    private static final int MSG_INIT_ITEMS = 222;
    private static final int MSG_PARSER_DONE = 999;
    /**
     * Milliseconds between a fetch result arriving and its setData runnable running on mPanelView.
     */
    private static final int REFRESH_DELAY_TIME = 500;
    private static final String BUNDLE_KEY_USERID = "key_user_id";
    private static final String BUNDLE_KEY_PACKAGE_NAME = "key_package_name";
    private static final String BUNDLE_KEY_APP_NAME = "key_app_name";
    private static final String BUNDLE_KEY_COMPONENT_NAME = "key_component_name";
    private static final String BUNDLE_KEY_PANEL_HEIGHT = "key_panel_height";

    private int mLastPanelHeight;

    /**
     * Set by onPageSelected and cleared by initViewPager; onShow reads it to decide whether
     * mCurrentPage goes back to the unset value.
     */
    private volatile boolean mIsPanelPageSelected = false;

    /**
     * Guards mRunning and the parse in initIconPackItems, and is the monitor waitAndFetchIcon
     * waits on.
     */
    private final Object mLock = new Object();

    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that constructs the
     * fragment. waitAndFetchIcon sends to it from a worker thread, so the fetch task is created
     * and executed on that looper thread, not the worker's.
     */
    private final Handler mIconPackItemsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false for other codes lets the Handler's own handleMessage see them.
            if (msg.what != MSG_INIT_ITEMS && msg.what != MSG_INIT_ITEMS_AND_FETCH_ICONS) {
                return false;
            }

            if (mLoadStopped) {
                return true;
            }

            List<ArrayList<IconPackDrawables.IconKey>> currentPageItems = sCurrentPageItems;
            if (currentPageItems == null || currentPageItems.isEmpty()) {
                return true;
            }
            // Records how many pack pages have been parsed; for 222 the work ends here.
            mIconPackSize = currentPageItems.size();

            if (msg.what != MSG_INIT_ITEMS_AND_FETCH_ICONS) {
                return true;
            }
            int currentPage = mCurrentPage;
            // An unset page falls back to the first pack, as getIconPackageName does.
            if (currentPage == Integer.MIN_VALUE) {
                currentPage = 0;
            }
            // A page outside the parsed list is dropped, for example page 4 when parsing stopped
            // after three packs because loading was stopped.
            if (currentPage < 0 || currentPage >= currentPageItems.size()
                    || currentPageItems.get(currentPage) == null) {
                return true;
            }
            mFetchIconListTask = new FetchIconsTask(getContext(),
                    getIconPackageName(), mOnFetchIcons,
                    currentPageItems.get(currentPage), currentPage);
            // The first batch of a page is requested from 0.
            mFetchIconListTask.execute(0);
            return true;
        }
    });

    /**
     * Also bound to the constructing thread's looper; initAppInfoList posts here once the pack
     * list is ready.
     */
    private final Handler mIconPackParseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != MSG_PARSER_DONE && msg.what != MSG_PARSER_DONE_AND_FETCH_ICONS) {
                return false;
            }

            if (mLoadStopped) {
                return true;
            }

            // Parsing starts first on its own worker, so a page selected before it publishes falls
            // through to waitAndFetchIcon.
            initIconPackItems();
            initPackNames();
            return true;
        }
    });

    private ViewPagerAdapter mAdapter;
    private FetchIconsTask mFetchIconListTask;
    private boolean mRunning = false;
    private volatile boolean mLoadStopped = false;
    private OnBackInvokedCallback mCallback;
    private int mCurrentPackageUserId = 0;
    /**
     * Integer.MIN_VALUE means no page has been selected since the last reset; several methods then
     * treat the page as 0.
     */
    private int mCurrentPage = Integer.MIN_VALUE;
    private int mIconPackSize = Integer.MIN_VALUE;
    /**
     * One pending setData runnable per page index, so a newer result for a page can cancel the
     * older one before it runs.
     */
    private final Map<Integer, Runnable> mPendingSetDataRunnables = new HashMap<>();
    private static final int PANEL_ANIM_DURATION = 0;

    /**
     * For each page, the adapter position at which the last load-more started; onViewCreated sets
     * each pack's entry to 0.
     */
    private Map<Integer, Integer> mPageLoadStartPosition = new HashMap<>();

    public interface PanelHideListener {
        void onIconChosen(IconPackDrawables.IconKey iconKey, Drawable drawable,
                          CopyOnWriteArrayList<ApplicationInfo> appInfoList, int currentPage);
        void onEditPanelOpening(IconPackDrawables.IconKey iconKey, Drawable drawable,
                                CopyOnWriteArrayList<ApplicationInfo> appInfoList, int currentPage);
    }

    /**
     * Called by the adapter when more icons are needed; it shows the loading footer at once and
     * starts at most one fetch task.
     */
    private final ViewPagerAdapter.OnLoadMoreListener mOnLoadMoreListener =
            new ViewPagerAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore(int position) {
                    int currentPage = mCurrentPage != Integer.MIN_VALUE ? mCurrentPage : 0;
                    // Saved per page so onIconsFetched can remove the footer at the same place.
                    // For example, position 29 on page 2 stores 29, inserts the loading view at 30
                    // and fetches from 30.
                    mPageLoadStartPosition.put(currentPage, position);
                    // The footer is added only when no pull-to-refresh is in progress.
                    if (mAdapter.mSwipe != null && !mAdapter.mSwipe.isRefreshing()) {
                        mAdapter.mSwipe.startLoadMore();
                        mAdapter.mSwipe.setmFootViewVisibility(View.VISIBLE);
                        Integer startPos = mPageLoadStartPosition.get(currentPage);
                        mAdapter.insertLoadingView(startPos != null ? startPos + 1 : 0, currentPage);
                    }
                    List<ArrayList<IconPackDrawables.IconKey>> pageItems = sCurrentPageItems;
                    if (pageItems == null || pageItems.isEmpty()) {
                        return;
                    }
                    if (getContext() == null) {
                        return;
                    }
                    // Only one task runs at a time: a running task makes this request return,
                    // leaving the footer shown until that task's result arrives.
                    if (mFetchIconListTask != null) {
                        if (mFetchIconListTask.getStatus() == AsyncTask.Status.FINISHED || mFetchIconListTask.isCancelled()) {
                            mFetchIconListTask = null;
                        } else {
                            return;
                        }
                    }
                    // With no valid current page, the first pack's keys are fetched, while the
                    // page value passed on stays mCurrentPage.
                    if (mCurrentPage != Integer.MIN_VALUE && pageItems.size() > mCurrentPage
                            && pageItems.get(mCurrentPage) != null) {
                        mFetchIconListTask = new FetchIconsTask(getContext(), getIconPackageName(), mOnFetchIcons,
                                pageItems.get(mCurrentPage), mCurrentPage);
                    } else {
                        mFetchIconListTask = new FetchIconsTask(getContext(), getIconPackageName(), mOnFetchIcons,
                                pageItems.get(0), mCurrentPage);
                    }
                    mFetchIconListTask.execute(position + 1);
                }
            };

    /**
     * Receives each batch, keyed by page index, and defers setData by REFRESH_DELAY_TIME on
     * mPanelView.
     */
    private FetchIconsTask.FetchIconsCallback mOnFetchIcons = new FetchIconsTask.FetchIconsCallback() {
        @Override
        public void onIconsFetched(Map iconKeyDrawableMap, int position) {
            // Clearing the reference lets onLoadMore and onPageSelected start a new task.
            mFetchIconListTask = null;
            if (mLoadStopped) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            if (iconKeyDrawableMap == null) {
                return;
            }
            if (mAdapter == null) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            // The runnable is posted on mPanelView, so it must exist; loading and attachment are
            // checked again right before posting.
            if (mPanelView == null || mLoadStopped || !isAdded()) {
                return;
            }
            // A newer result for the same page within 500 ms replaces the older one, so only the
            // last batch is set.
            Runnable previousRunnable = mPendingSetDataRunnables.remove(position);
            if (previousRunnable != null) {
                mPanelView.removeCallbacks(previousRunnable);
            }
            Runnable setDataRunnable = new Runnable() {
                @Override
                public void run() {
                    // The entry is removed first so onDestroyView does not try to cancel a
                    // runnable that has already run.
                    mPendingSetDataRunnables.remove(position);
                    if (mLoadStopped) {
                        return;
                    }
                    if (!isAdded()) {
                        return;
                    }
                    // Ends the load-more state and removes the footer at the saved start position
                    // plus one, mirroring insertLoadingView in onLoadMore.
                    if (mAdapter.mSwipe != null && mAdapter.mSwipe.isLoadingMore()) {
                        mAdapter.mSwipe.stopLoadMore();

                        Integer startPos = mPageLoadStartPosition != null ? mPageLoadStartPosition.get(position) : null;
                        mAdapter.removeFooterView(startPos != null ? startPos + 1 : 0, position);
                    }
                    mAdapter.setData(iconKeyDrawableMap, position);
                }
            };
            mPendingSetDataRunnables.put(position, setDataRunnable);
            mPanelView.postDelayed(setDataRunnable, REFRESH_DELAY_TIME);
        }
    };

    /**
     * Used as the delayed retry from onHide; if a fake drag is still active it does nothing.
     */
    private void scrollToFirstPage() {
        if (!mViewPager2.isFakeDragging()) {
            mViewPager2.setCurrentItem(0);
        }
    }

    private ViewPager2.OnPageChangeCallback mCallBack = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        // Cancels the running fetch and starts one for the new page, continuing after the icons
        // the adapter already holds.
        @Override
        public void onPageSelected(int position) {
            mIsPanelPageSelected = true;
            super.onPageSelected(position);
            // On the first selection of page 0 with a non-empty preload, the cached drawables are
            // shown and no fetch runs.
            if (mCurrentPage == Integer.MIN_VALUE && position == 0) {
                if (mIconPackCache != null && mIconPackCache.size() > 0) {
                    mCurrentPage = position;
                    mAdapter.setData(mIconPackCache, 0);
                    return;
                }
            }
            // Reselecting the current page changes nothing.
            if (position == mCurrentPage) {
                return;
            }
            if (mFetchIconListTask != null) {
                mFetchIconListTask.cancel(true);
            }
            mCurrentPage = position;
            List<ArrayList<IconPackDrawables.IconKey>> pageItems = sCurrentPageItems;
            if (pageItems.size() > mCurrentPage
                    && pageItems.get(mCurrentPage) != null) {
                // The adapter's item count for the page becomes the start index, so a page already
                // partly loaded is not fetched again from 0.
                int loadedCount = mAdapter != null ? mAdapter.getItemCountByPosition(position) : 0;
                mFetchIconListTask = new FetchIconsTask(getContext(),
                        getIconPackageName(), mOnFetchIcons,
                        pageItems.get(position),
                        position);
                mFetchIconListTask.execute(loadedCount);
            } else {
                // Items of this page are not parsed yet
                waitAndFetchIcon(mCurrentPage);
            }
        }
    };

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * Builds the panel content in the parent's content view and starts loading: with packs from
     * the arguments it goes straight to parsing and the pager, and otherwise it queries the pack
     * list first.
     */
    @Override
    public void initView(View view) {
        super.initView(view);
        // The drag handle is hidden; the toolbar is shown instead.
        getDragView().setVisibility(View.GONE);

        mPanelView = getLayoutInflater().inflate(R.layout.change_icon_container, null, false);
        COUIToolbar toolbar = getToolbar();
        toolbar.setVisibility(View.VISIBLE);
        ((ViewGroup) getContentView()).addView(mPanelView);
        // Title and cancel menu are set only when hosted in a bottom sheet and a context exists.
        if (getParentFragment() instanceof COUIBottomSheetDialogFragment && getContext() != null) {
            toolbar.setTitle(getContext().getResources().getString(R.string.ux_change_icon));
            toolbar.setIsTitleCenterStyle(true);
            // If the support toolbar resource class cannot be loaded at runtime, the error is
            // swallowed and the default title appearance stays.
            try {
                toolbar.setTitleTextAppearance(getContext(),
                        com.support.toolbar.R.style.TextAppearance_COUI_AppCompatSupport_Toolbar_Title_Panel_Second);
            } catch (NoClassDefFoundError e) {
            }
            toolbar.inflateMenu(R.menu.ux_menu_panel_cancel);
            toolbar.getMenu().findItem(R.id.cancel).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Cancel leaves the panel the same way as back, with no icon chosen.
                    jumpToEditIconPanel(null, null);
                    return true;
                }
            });
        }

        if (mAppInfoList != null && mAppInfoList.size() > 0) {
            initIconPackItems();
            initPackNames();
        } else {
            // onViewCreated leaves the list null when the argument is missing, so a new list is
            // made before the worker fills it.
            mAppInfoList = new CopyOnWriteArrayList<>();
            initAppInfoList();
        }
        // No fetch task is kept from an earlier view.
        mFetchIconListTask = null;
        initOnBackKeyListener();
    }

    /**
     * Queries the installed icon packs on a new single-thread executor, then tells the parse
     * handler to continue on its looper.
     */
    private void initAppInfoList() {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mAppInfoList.clear();
                ArrayList<ApplicationInfo> tmp = UxIconPackHelper
                        .getIconPackList(getContext());
                if (tmp != null && !tmp.isEmpty()) {
                    // The list is passed with the origin package name to prepareIconPackList
                    // before it is copied into mAppInfoList.
                    IconPackDrawables.prepareIconPackList(mOriginPackageName, tmp);
                    mAppInfoList.addAll(tmp);
                }
                // Sent even when no packs are found, so the pager is still built, with zero pages.
                mIconPackParseHandler.sendEmptyMessage(MSG_PARSER_DONE);
            }
        });
    }

    /**
     * Loads each pack's label through the package manager, then builds the pager; without a
     * context nothing is built.
     */
    private void initPackNames() {
        if (getContext() == null) {
            return;
        }
        for (ApplicationInfo applicationInfo : mAppInfoList) {
            mPackNameList.add(applicationInfo.loadLabel(getContext().getPackageManager()).toString());
        }
        initViewPager(mPanelView);
    }

    /**
     * Parses every pack's icon keys on a new worker thread and publishes the result to the static
     * sCurrentPageItems.
     */
    private void initIconPackItems() {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    // A second call while a parse is running returns at once instead of parsing
                    // again.
                    if (mRunning) {
                        return;
                    }
                    if (getContext() == null) {
                        return;
                    }
                    mRunning = true;
                    // Readers see an empty list during the parse, so onPageSelected sends them to
                    // waitAndFetchIcon.
                    sCurrentPageItems = new ArrayList<>(OFF_SCREEN_LIMIT);
                    List<ArrayList<IconPackDrawables.IconKey>> pageItems = new ArrayList<>(OFF_SCREEN_LIMIT);
                    for (int i = 0; i < mAppInfoList.size(); i++) {
                        // Stopping or detaching ends the loop early, leaving fewer pages than
                        // packs.
                        if (mLoadStopped || getContext() == null) {
                            break;
                        }
                        pageItems.add(
                                UxIconPackHelper.getIconPackItems(getContext(), mAppInfoList.get(i).packageName));
                    }
                    sCurrentPageItems = pageItems;
                    List<ArrayList<IconPackDrawables.IconKey>> currentPageItems = sCurrentPageItems;
                    if (currentPageItems != null) {
                        mIconPackSize = currentPageItems.size();
                    }

                    // The whole parse holds mLock, so a waitAndFetchIcon thread can only enter its
                    // block after this point.
                    mRunning = false;
                    // Wake up a waiting waitAndFetchIcon
                    mLock.notifyAll();
                }
            }
        });
    }


    /**
     * Builds a new adapter for the pager and ties the tab layout to it; every call starts with no
     * page selected.
     */
    private void initViewPager(View view) {
        mIsPanelPageSelected = false;
        mAdapter = new ViewPagerAdapter();
        mAdapter.setListener(mOnLoadMoreListener);
        // One page per pack, in the order of mAppInfoList.
        mAdapter.setPagerCount(mAppInfoList.size());
        mViewPager2 = view.findViewById(R.id.icon_view_pager);
        // Up to three pages on each side stay attached.
        mViewPager2.setOffscreenPageLimit(OFF_SCREEN_LIMIT);
        mViewPager2.setAdapter(mAdapter);
        mAdapter.setRVItemChooseListener(new ChooseIconAdapter.OnItemChooseListener() {
            @Override
            public void onItemChoose(IconPackDrawables.IconKey iconKey, Drawable drawable) {
                jumpToEditIconPanel(iconKey, drawable);
            }
        });
        mViewPager2.registerOnPageChangeCallback(mCallBack);
        COUITabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // With exactly one pack the tab row is hidden.
        if (mAppInfoList.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        }
        tabLayout.setSelectedTabIndicatorColor(0xFF000000);
        (new COUITabLayoutMediator(tabLayout, mViewPager2, this::configureTab)).a();
    }

    /**
     * Sets a tab's label from mPackNameList; a position without a label, or a null tab, is left
     * alone.
     */
    private void configureTab(COUITab tab, int position) {
        if (position >= 0 && mPackNameList.size() > position) {
            if (tab == null) {
                return;
            }
            tab.d = mPackNameList.get(position);
            tab.b();
        }
    }

    /**
     * Consumes every back key event so the dialog does not handle it; only the key-up runs the
     * exit path, so one press exits once.
     */
    private void initOnBackKeyListener() {
        setDialogOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        jumpToEditIconPanel(null, null);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public void setOnChoosePanelHideListener(PanelHideListener listener) {
        mOnChoosePanelHideListener = listener;
    }

    /**
     * A null map keeps the current cache.
     */
    public void setPreloadDrawables(Map<IconPackDrawables.IconKey, Drawable> iconPackCache) {
        if (iconPackCache != null) {
            mIconPackCache = iconPackCache;
        }
    }

    /**
     * Returns the package of the current page's pack, the first pack's when no page is set, or an
     * empty string when there are no packs; with mCurrentPage 1 and packs [a, b] it returns b's
     * package.
     */
    private String getIconPackageName() {
        return mCurrentPage != Integer.MIN_VALUE ? mAppInfoList.get(mCurrentPage).packageName
                : mAppInfoList.size() > 0 ? mAppInfoList.get(0).packageName : "";
    }

    /**
     * Static, so every instance of this panel shares one list of parsed pages. Index i holds the
     * icon keys of the pack at mAppInfoList index i. initIconPackItems empties it, builds a new
     * list on a worker thread and then publishes that; a published list is not modified.
     */
    private static volatile java.util.List<java.util.ArrayList<com.oplus.uxicon.ui.util.IconPackDrawables.IconKey>> sCurrentPageItems= new ArrayList<>(OFF_SCREEN_LIMIT);

    /**
     * Waits on a worker until parsing ends, then asks the items handler to fetch; a page that is
     * no longer current is ignored both before and after the wait.
     */
    private void waitAndFetchIcon(int page) {
        if (page != mCurrentPage) {
            return;
        }
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    try {
                        // Wait until initIconPackItems has finished parsing
                        while (mRunning) {
                            // Releases mLock while waiting; initIconPackItems wakes it with
                            // notifyAll.
                            mLock.wait();
                        }
                    } catch (InterruptedException e) {
                    } finally {
                        // In finally, so an interrupt still leads to a fetch if the page is still
                        // current.
                        if (page == mCurrentPage) {
                            mIconPackItemsHandler.sendEmptyMessage(MSG_INIT_ITEMS_AND_FETCH_ICONS);
                        }
                    }
                }
            }
        });
    }

    /**
     * Dismisses the hosting bottom sheet when a parent fragment exists.
     */
    private void dismissPanel(){
        if(getParentFragment() != null){
            ((COUIBottomSheetDialogFragment) getParentFragment()).dismiss();
        }
    }

    /**
     * Common exit for a chosen icon, cancel and back; null key and drawable mean nothing was
     * chosen. Without a parent fragment nothing happens.
     */
    private void jumpToEditIconPanel(IconPackDrawables.IconKey iconKey, Drawable chosenDrawable) {
        COUIBottomSheetDialogFragment parent = (COUIBottomSheetDialogFragment) getParentFragment();
        if (parent != null) {
            // INVISIBLE keeps the layout in place; onShow makes it visible again.
            this.getContentView().setVisibility(View.INVISIBLE);
            startToChangeIconPanelAnim(parent, iconKey, chosenDrawable);
        }
    }

    /**
     * Hides the panel, animates the parent's height from change_panel_height to 0 and notifies the
     * listener around it.
     */
    private void startToChangeIconPanelAnim(
            COUIBottomSheetDialogFragment parent, IconPackDrawables.IconKey iconKey, Drawable chosenDrawable) {
        if (getContext() == null) {
            return;
        }
        View parentView = parent.getView();
        if (parentView != null) {
            // The parent view stays transparent until onStart sets its alpha back to 1.
            parentView.setAlpha(0f);
        }
        getToolbar().setVisibility(View.GONE);
        ValueAnimator animator = ValueAnimator.ofInt(getContext().getResources().getDimensionPixelSize(R.dimen.change_panel_height), 0);
        // PANEL_ANIM_DURATION is 0, so the height jumps to 0 and the end callback follows without
        // visible motion.
        animator.setDuration(PANEL_ANIM_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> setPanelHeight(parent, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the collapse the listener receives the choice, the pack list and
                // mCurrentPage, which may still be Integer.MIN_VALUE; then the parent returns to
                // its first panel.
                if(mOnChoosePanelHideListener != null) {
                    mOnChoosePanelHideListener.onIconChosen(iconKey, chosenDrawable, mAppInfoList, mCurrentPage);
                }
                if(parent != null){
                    parent.backToFirstPanel();
                }
            }
        });
        // onEditPanelOpening runs before the animator starts, so it always comes before
        // onIconChosen.
        if(mOnChoosePanelHideListener != null){
            mOnChoosePanelHideListener.onEditPanelOpening(iconKey, chosenDrawable, mAppInfoList, mCurrentPage);
        }
        animator.start();
    }

    /**
     * Applies each animated value as the parent's height.
     */
    private static void setPanelHeight(COUIBottomSheetDialogFragment parent, ValueAnimator animation) {
        int currentValue = (int) animation.getAnimatedValue();
        parent.setHeight(currentValue);
    }

    @Override
    public void onDestroy() {
        // Set first so any callback that still arrives sees loading stopped.
        mLoadStopped = true;
        if (mFetchIconListTask != null) {
            mFetchIconListTask.cancel(true);
            mFetchIconListTask = null;
        }

        // Drops queued parse and fetch messages so neither handler touches this fragment
        // afterwards.
        mIconPackItemsHandler.removeCallbacksAndMessages(null);
        mIconPackParseHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
        if (mViewPager2 != null) {
            mViewPager2.unregisterOnPageChangeCallback(mCallBack);
        }
    }

    /**
     * Also removes pending setData runnables from mPanelView so no adapter update runs after the
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        mLoadStopped = true;
        if (mFetchIconListTask != null) {
            mFetchIconListTask.cancel(true);
            mFetchIconListTask = null;
        }
        mIconPackItemsHandler.removeCallbacksAndMessages(null);
        mIconPackParseHandler.removeCallbacksAndMessages(null);

        if (mPanelView != null && !mPendingSetDataRunnables.isEmpty()) {
            for (Runnable runnable : mPendingSetDataRunnables.values()) {
                mPanelView.removeCallbacks(runnable);
            }
            mPendingSetDataRunnables.clear();
        }
        super.onDestroyView();
    }

    /**
     * Returns the pager to the first page; during a fake drag it retries once after 100 ms.
     */
    @Override
    public void onHide(Boolean isSlideHide) {
        super.onHide(isSlideHide);
        if (mViewPager2 != null) {
            if (!mViewPager2.isFakeDragging()) {
                mViewPager2.setCurrentItem(0);
            } else {
                mViewPager2.postDelayed(this::scrollToFirstPage, 100);
            }
        }
    }

    /**
     * Makes loading active again and shows the content that jumpToEditIconPanel hid.
     */
    @Override
    public void onShow(Boolean isSlideShow) {
        super.onShow(isSlideShow);
        mLoadStopped = false;
        getContentView().setVisibility(View.VISIBLE); 

        // If no page was selected since the pager was built, the page is reset to unset so the
        // first selection of page 0 can use the preload cache.
        if (!mIsPanelPageSelected) {
            mCurrentPage = Integer.MIN_VALUE;
        }
    }

    /**
     * Restores the parent's alpha and registers the back callback on the bottom sheet dialog's
     * dispatcher at default priority.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getParentFragment() instanceof COUIBottomSheetDialogFragment) {
            COUIBottomSheetDialogFragment parent = (COUIBottomSheetDialogFragment) getParentFragment();
            View parentView = parent.getView();
            if (parentView != null) {
                parentView.setAlpha(1f);
            }
            if (parent.getBottomSheetDialog() != null) {
                parent.getBottomSheetDialog().getOnBackInvokedDispatcher()
                        .registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, mCallback);
            }
        }
    }

    /**
     * Removes the callback registered in onStart; an IllegalArgumentException is logged and
     * ignored.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (getParentFragment() instanceof COUIBottomSheetDialogFragment) {
                COUIBottomSheetDialogFragment parent = (COUIBottomSheetDialogFragment) getParentFragment();
                if (parent.getBottomSheetDialog() != null) {
                    parent.getBottomSheetDialog().getOnBackInvokedDispatcher()
                            .unregisterOnBackInvokedCallback(mCallback);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Callback was not registered: " + e.getMessage());
        }
    }

    /**
     * Reads the arguments written by newInstance and starts every page's load-more position at 0.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<ApplicationInfo> appInfoList = bundle.getParcelableArrayList(BUNDLE_KEY_APP_INFO);
            // A missing pack list gives null here; initView replaces it with an empty list and
            // queries the packs itself.
            mAppInfoList = appInfoList != null ? new CopyOnWriteArrayList<>(appInfoList) : null;
            mOriginPackageName = bundle.getString(BUNDLE_KEY_PACKAGE_NAME);
            mOriginAppName = bundle.getString(BUNDLE_KEY_APP_NAME);
            mOriginComponentName = bundle.getString(BUNDLE_KEY_COMPONENT_NAME);
            mCurrentPackageUserId = bundle.getInt(BUNDLE_KEY_USERID);
            mLastPanelHeight = bundle.getInt(BUNDLE_KEY_PANEL_HEIGHT);
        }

        if (mAppInfoList != null) {
            for (int i = 0; i < mAppInfoList.size(); i++) {
                mPageLoadStartPosition.put(i, 0);
            }
        }

        initBackCallback();
    }

    /**
     * Made only once, so onStop unregisters the same instance onStart registered.
     */
    private void initBackCallback() {
        if (mCallback == null) {
            mCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    jumpToEditIconPanel(null, null);
                }
            };
        }
    }

    /**
     * The pack list is passed as a parcelable list argument. onViewCreated copies it back into a
     * CopyOnWriteArrayList.
     */
    public static UxChangeIconPanelFragment newInstance(CopyOnWriteArrayList<ApplicationInfo> appInfoList,
                                                        String packageName, String appName, String componentName,
                                                        int userId, int panelHeight) {
        UxChangeIconPanelFragment fragment = new UxChangeIconPanelFragment();
        Bundle bundle = new Bundle();
        // putParcelableArrayList takes an ArrayList, so the pack list is copied into one; a null
        // list is stored as null.
        bundle.putParcelableArrayList(BUNDLE_KEY_APP_INFO,
                appInfoList != null ? new ArrayList<>(appInfoList) : null);
        bundle.putString(BUNDLE_KEY_PACKAGE_NAME, packageName);
        bundle.putString(BUNDLE_KEY_APP_NAME, appName);
        bundle.putString(BUNDLE_KEY_COMPONENT_NAME, componentName);
        bundle.putInt(BUNDLE_KEY_USERID, userId);
        bundle.putInt(BUNDLE_KEY_PANEL_HEIGHT, panelHeight);
        fragment.setArguments(bundle);
        return fragment;
    }
}
