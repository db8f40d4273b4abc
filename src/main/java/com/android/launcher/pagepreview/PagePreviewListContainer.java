/*
 * Runs the page-preview bar at the bottom of the launcher home screen: a lazily inflated list of
 * workspace page thumbnails plus a separate button container. Each call to the overridden
 * setVisibility first passes a folder/lock check that turns a VISIBLE request into GONE while a
 * folder is open or mIsLock is set. It then fades alpha with a spring animation and applies the
 * final visibility when the fade ends. Preview-state callbacks drive the lifecycle: enabling
 * builds a PagePreviewAdapter from the workspace's CellLayouts and registers the list as a drop
 * target at transition end, and disabling recycles the adapter and removes the target. Folder
 * open/close callbacks set and clear the lock, while item clicks and page transitions keep the
 * list selection and the workspace page in step.
 */
package com.android.launcher.pagepreview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Debug;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.ErrorLogAndLayoutHelper;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.recyclerview.widget.SpringForces;

import com.android.common.config.ReportAlarmListener;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.Launcher;
import com.android.launcher.togglebar.RvItemDecoration;
import com.android.launcher.togglebar.adapter.AbstractToggleBarAdapter;
import com.android.launcher.togglebar.animation.ToggleBarAnimHelper;
import com.android.launcher.togglebar.views.TwoPanelPagepreviewItemContainer;
import com.android.launcher.views.AdaptiveScreenRotateRelativeLayout;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.CellLayout;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.folder.Folder;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;

/**
 * 页面预览 Launcher（主屏）底部容器
 *
 * 功能：
 * 1. 管理页面预览的底部容器
 * 2. 集成预览列表（PagePreviewListView）和按钮容器（PagePreviewButtonContainer）
 * 3. 处理可见性动画、锁定逻辑等
 */
public class PagePreviewListContainer extends AdaptiveScreenRotateRelativeLayout
        implements AbstractToggleBarAdapter.OnItemClickListener,
        AbstractToggleBarAdapter.IAdditionalAnim {

    /**
     * Upper bound in milliseconds for the snap duration computed in onItemClick, however far the
     * clicked page is from the current one.
     */
    private static final int MAX_CLICK_TO_SNAP_DURATION = 1300;
    private static final int REFRESH_PAGEPREVIEW_DELAY = 800;

    private static final String TAG = "PagePreviewListContainer";

    /**
     * Resolved from the context in both constructors; getWorkspace resolves it again if it is
     * still null.
     */
    private Launcher mLauncher;
    /**
     * Created once in initPreviewListView and handed to every new PagePreviewAdapter, so it stays
     * null until the list has been inflated.
     */
    private RvItemDecoration mItemDecoration;
    /**
     * Set in onFinishInflate and cleared right after inflation, so the list is inflated at most
     * once.
     */
    private ViewStub mPreviewListStub;
    /**
     * Null until getPreviewListView inflates the stub; methods read this field directly only after
     * a non-null getPreviewListView call.
     */
    private PagePreviewListView mPreviewListView;
    /**
     * Supplied from outside through setBtnContainer; every use is null-checked, and
     * getAdditionalAnim animates nothing without it.
     */
    private PagePreviewButtonContainer mBtnContainer;
    /**
     * Created in onPagePreviewStateEnable and recycled and nulled when the preview state is
     * disabled at transition end, so callers must expect null.
     */
    private PagePreviewAdapter mListAdapter;
    /**
     * Non-null only while a fade is pending; both end listeners reset it, and
     * applyVisibilityWithAnimation treats non-null as a reason to re-apply even an unchanged
     * visibility.
     */
    private COUISpringAnimation mAlphaSpringAnim;
    /**
     * Set while a folder opens or while the preview state is being disabled; while true, VISIBLE
     * requests become GONE and touches are neither intercepted nor consumed.
     */
    private boolean mIsLock;

    public PagePreviewListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = (Launcher) BaseActivity.fromContext(context);
    }

    public PagePreviewListContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncher = (Launcher) BaseActivity.fromContext(context);
    }

    /**
     * 应用业务逻辑：处理文件夹打开/锁定状态
     *
     * @param visibility 从系统或动画传来的可见性值
     * @return 处理后的可见性值
     */
    private int applyBusinessLogic(int visibility) {
        // Only show requests are filtered; INVISIBLE and GONE, and every request made before a
        // launcher is known, pass through unchanged.
        if (mLauncher == null || visibility != VISIBLE) {
            return visibility;
        }

        boolean isFolderOpened = Folder.isFolderOpened(mLauncher);
        if (isFolderOpened || mIsLock) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "applyBusinessLogic: folder opened or locked, force GONE instead of VISIBLE. " +
                        "folderOpened=" + isFolderOpened + ", mIsLock=" + mIsLock +
                        ", caller=" + Debug.getCallers(5));
            }
            // Example: setVisibility(VISIBLE) while a folder is open yields GONE here, so the bar
            // fades out instead of appearing.
            return GONE;
        }

        return visibility;
    }

    /**
     * 根据目标可见性应用动画
     *
     * @param targetVisibility 目标可见性（VISIBLE/INVISIBLE/GONE）
     */
    private void applyVisibilityWithAnimation(int targetVisibility) {
        // Read before any super.setVisibility call changes it, because the fade-in start point
        // depends on whether the bar was already visible.
        int currentVisibility = getVisibility();

        // 如果可见性没有变化，直接返回
        if (currentVisibility == targetVisibility && mAlphaSpringAnim == null) {
            // Returns only when nothing is animating; during a fade the request is re-applied, so
            // a show request arriving mid fade-out restarts from the current alpha instead of
            // being dropped.
            return;
        }

        // 取消正在进行的动画
        if (mAlphaSpringAnim != null) {
            mAlphaSpringAnim.c();
            // The field is cleared before a new fade starts, so startAlphaAnimation never sees the
            // old animation.
            mAlphaSpringAnim = null;
        }

        // 根据目标可见性启动相应动画
        if (targetVisibility == VISIBLE) {
            // 显示动画：0 → 1
            super.setVisibility(VISIBLE);
            // super.setVisibility is used here and below so the override's folder and lock check
            // is not run a second time. A bar that was hidden fades in from fully transparent; one
            // still visible mid-fade continues from its current alpha.
            float showFrom = currentVisibility == VISIBLE ? getAlpha() : 0f;
            setAlpha(showFrom);
            // No end visibility is passed because the view was made VISIBLE above before the fade
            // began.
            startAlphaAnimation(showFrom, 1f);
        } else {
            // 隐藏动画：当前alpha → 0
            float currentAlpha = getAlpha();
            // An already transparent bar, such as one left at alpha 0 by onFolderOpening, gets its
            // visibility set at once, with no fade and no change to clickable or enabled.
            if (currentAlpha <= 0f) {
                // 如果alpha已经为0，直接设置可见性，跳过动画
                super.setVisibility(targetVisibility);
            } else {
                // 否则启动隐藏动画
                startAlphaAnimation(currentAlpha, 0f, targetVisibility);
            }
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "applyVisibilityWithAnimation: " + currentVisibility + " -> " + targetVisibility + 
                    " (VISIBLE=0, INVISIBLE=4, GONE=8), isFolderOpened=" + Folder.isFolderOpened(mLauncher) + 
                    ", mIsLock=" + mIsLock +
                    ", caller=" + Debug.getCallers(5));
        }
    }

    /**
     * 获取容器高度
     *
     * @return 容器最小高度
     */
    public static float getContainerHeight() {
        // Static, so the launcher comes from the activity tracker rather than a view; it returns 0
        // when no launcher activity has been created yet.
        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            return 0f;
        }
        // The pixel size is returned as a float; it is the same dimension used as this container's
        // minimum height.
        return launcher.getResources()
                .getDimensionPixelSize(R.dimen.launcher_page_preview_list_container_height);
    }

    /**
     * 获取所有预览项列表
     */
    private ArrayList<PagePreviewItem> getPreviewItems() {
        // One item per workspace child, built in page order; each child is cast to CellLayout, so
        // any other child type would throw.
        int count = getWorkspace().getChildCount();
        ArrayList<PagePreviewItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CellLayout cellLayout = (CellLayout) getWorkspace().getChildAt(i);
            PagePreviewItem item = new PagePreviewItem(cellLayout, i);
            // Only the item whose index equals the current page is selected; with five pages and
            // page 2 current, items 0 to 4 are built and only item 2 is marked.
            item.setSelected(getWorkspace().getCurrentPage() == i);
            items.add(item);
        }
        return items;
    }

    /**
     * 获取 Workspace 实例
     */
    private OplusWorkspace getWorkspace() {
        // Re-resolves the launcher if the field was never set, so callers need not check mLauncher
        // first.
        if (mLauncher == null) {
            mLauncher = (Launcher) BaseActivity.fromContext(getContext());
        }
        return mLauncher.getWorkspace();
    }

    /**
     * 初始化预览列表视图
     * 配置分隔符、布局管理器等
     */
    private void initPreviewListView() {
        // Reached only after inflation from getPreviewListView; the guard covers a stub that
        // inflated nothing usable.
        if (mPreviewListView == null) {
            LogUtils.d(TAG, "initPreviewListView mPreviewListView is null");
            return;
        }

        int itemDividerSize = mContext.getResources()
                .getDimensionPixelSize(R.dimen.launcher_page_preview_list_item_divider);
        // The default divider applies to ordinary screens; large-display devices use a two-panel
        // or foldscreen divider depending on the current panel mode.
        if (ScreenUtils.isLargeDisplayDevice()) {
            if (ErrorLogAndLayoutHelper.isTwoPanels(mLauncher)) {
                itemDividerSize = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.launcher_page_preview_list_item_divider_two_panel);
            } else {
                itemDividerSize = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.launcher_page_preview_list_item_divider_foldscreen);
            }
        }
        // Kept in a field so onPagePreviewStateEnable can hand the same decoration to each new
        // adapter.
        mItemDecoration = new RvItemDecoration(itemDividerSize, 0);

        // Because inflation happens only once, the decoration is added to the list only once.
        mPreviewListView.addItemDecoration(mItemDecoration);
        mPreviewListView.setLayoutManager(new CustomLinearLayoutManager(mContext));
    }


    /**
     * 启动透明度动画（不带最终可见性设置）
     *
     * @param startAlpha 初始透明度
     * @param endAlpha 目标透明度
     */
    private void startAlphaAnimation(float startAlpha, float endAlpha) {
        // The -1 sentinel means the view's visibility is left alone when the fade ends.
        startAlphaAnimation(startAlpha, endAlpha, -1);
    }

    /**
     * @return true 如果预览栏未被锁定且当前可见
     */
    private boolean visibility() {
        // A locked bar counts as not visible even when its view is VISIBLE, so
        // updatePagePreviewItems skips it.
        return !mIsLock && getVisibility() == VISIBLE;
    }

    /**
     * A no-op while no adapter exists, that is, before the preview state is enabled or after it
     * was disabled at transition end.
     */
    public void cancelDragPreViewIfNeed() {
        if (mListAdapter != null) {
            mListAdapter.cancelDragPreViewIfNeed();
        }
    }

    @Override
    public AnimatorSet getAdditionalAnim(boolean isShow) {
        // The adapter gets this container as its additional-animation source in
        // onPagePreviewStateEnable and asks for this set when showing or hiding.
        LogUtils.d(TAG, "getAdditionalAnim, view: " + mBtnContainer);
        if (mBtnContainer == null) {
            // With no button container there is no extra animation to add, so null is returned.
            return null;
        }
        float translationYCopy = mLauncher.getResources()
                .getDimensionPixelSize(R.dimen.toggle_bar_item_translationY_for_in_out_animation);

        // Show runs alpha 0 to 1 and translation from the offset to 0; hide runs the reverse,
        // ending at the offset.
        float alphaStart = isShow ? 0f : 1f;
        float alphaEnd = isShow ? 1f : 0f;
        float translationYStart = isShow ? translationYCopy : 0f;
        float translationYEnd = isShow ? 0f : translationYCopy;

        // Start values are applied immediately so the container does not show its old alpha or
        // position before the set starts.
        mBtnContainer.setAlpha(alphaStart);
        mBtnContainer.setTranslationY(translationYStart);

        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(mBtnContainer, LauncherAnimUtils.VIEW_ALPHA,
                alphaStart, alphaEnd);
        ObjectAnimator animTranslationY = ObjectAnimator.ofFloat(mBtnContainer, LauncherAnimUtils.VIEW_TRANSLATE_Y,
                translationYStart, translationYEnd);

        AnimatorSet animatorSet = new AnimatorSet();
        // The duration and interpolator set here apply to both animators, keeping the fade and the
        // slide in step.
        animatorSet.setDuration(367L);
        animatorSet.setInterpolator(ToggleBarAnimHelper.INTERPOLATOR_RECYCLERVIEW_ITEM_TRANS_Y);
        animatorSet.playTogether(animAlpha, animTranslationY);

        return animatorSet;
    }

    /**
     * 获取预览列表视图（延迟初始化）
     */
    public PagePreviewListView getPreviewListView() {
        // Inflates on first call only; nulling the stub makes later calls return the cached list.
        if (mPreviewListView == null && mPreviewListStub != null) {
            mPreviewListView = (PagePreviewListView) mPreviewListStub.inflate();
            mPreviewListStub = null;
            // The divider and layout manager are attached as soon as the list exists, before any
            // adapter is set.
            initPreviewListView();
        }
        return mPreviewListView;
    }

    /**
     * 刷新当前预览页面项
     */
    public void invalidateCurrentPreviewPage(View v) {
        // Calling getPreviewListView here may inflate the list as a side effect; hidden bars skip
        // the refresh.
        if (getVisibility() != VISIBLE || getPreviewListView() == null) {
            LogUtils.d(TAG, "invalidateCurrentPreviewPage visibility: " + getVisibility() +
                    ", mPreviewListView: " + getPreviewListView());
            return;
        }

        // Only attached children are walked, so pages scrolled out of the list are not touched.
        for (int i = 0; i < mPreviewListView.getChildCount(); i++) {
            View childView = mPreviewListView.getChildAt(i);
            if (childView instanceof PagePreviewItemView) {
                PagePreviewItemView previewItemView = (PagePreviewItemView) childView;
                if (previewItemView.getScreenIndex() == getWorkspace().getCurrentPage()) {
                    if (childView.getVisibility() != VISIBLE) {
                        // A hidden item for the current page ends the walk without toggling
                        // anything.
                        return;
                    }
                    previewItemView.switchIconSelectState(v);
                    // At most one single-panel item is toggled; the walk stops at the first match.
                    return;
                }
            } else if (childView instanceof TwoPanelPagepreviewItemContainer) {
                // Containers get no page-index check: the first hidden one ends the walk, while
                // each visible one has all its items toggled and the loop goes on.
                if (childView.getVisibility() != VISIBLE) {
                    return;
                }

                TwoPanelPagepreviewItemContainer twoPanelPagepreviewItemContainer =
                        (TwoPanelPagepreviewItemContainer) childView;
                for (int j = 0; j < twoPanelPagepreviewItemContainer.getChildCount(); j++) {
                    View itemView = twoPanelPagepreviewItemContainer.getChildAt(j);
                    if (itemView instanceof PagePreviewItemView) {
                        PagePreviewItemView previewItemView = (PagePreviewItemView) itemView;
                        previewItemView.switchIconSelectState(v);
                    }
                }
            }
        }
    }


    public void invalidatePagePreviewItem() {
        if (getVisibility() != VISIBLE || getPreviewListView() == null) {
            LogUtils.d(TAG, "invalidatePagePreviewItem visibility: " + getVisibility() +
                    ", mPreviewListView: " + getPreviewListView());
            return;
        }

        for (int i = 0; i < mPreviewListView.getChildCount(); i++) {
            View childView = mPreviewListView.getChildAt(i);
            // Unlike invalidateCurrentPreviewPage, hidden children are skipped and the walk
            // continues.
            if (childView.getVisibility() != VISIBLE) {
                continue;
            }

            if (childView instanceof PagePreviewItemView) {
                childView.invalidate();
            } else if (childView instanceof TwoPanelPagepreviewItemContainer) {
                TwoPanelPagepreviewItemContainer twoPanelPagepreviewItemContainer =
                        (TwoPanelPagepreviewItemContainer) childView;
                for (int j = 0; j < twoPanelPagepreviewItemContainer.getChildCount(); j++) {
                    View itemView = twoPanelPagepreviewItemContainer.getChildAt(j);
                    if (itemView.getVisibility() != VISIBLE) {
                        continue;
                    }

                    if (itemView instanceof PagePreviewItemView) {
                        itemView.invalidate();
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChangedWithDiff(Configuration configuration, int configDiff) {
        super.onConfigurationChangedWithDiff(configuration, configDiff);
        // Only density, screen-size and orientation changes rebuild the bar; other configuration
        // changes only reach the superclass.
        if ((configDiff & (ActivityInfo.CONFIG_DENSITY | ActivityInfo.CONFIG_SCREEN_SIZE
                | ActivityInfo.CONFIG_ORIENTATION)) != 0) {


            int childCount = getWorkspace().getChildCount();
            ReportAlarmListener.report(childCount, "onOrientationChanged childCount:", TAG);

            // The minimum height is re-read because the dimension can differ for the new
            // configuration.
            setMinimumHeight(mContext.getResources()
                    .getDimensionPixelSize(R.dimen.launcher_page_preview_list_container_height));
            if (mListAdapter != null) {
                mListAdapter.changePadding();
            }
            //如果是在平板上方向变化，将缓存清空。
            if (mListAdapter != null) {
                if ((configDiff & ActivityInfo.CONFIG_ORIENTATION) != 0
                        && AppFeatureUtils.isTablet()) {
                    // The pool is cleared only when orientation changes on a tablet; density or
                    // size changes keep it.
                    mListAdapter.cleanPool();
                }
            }
            // The data reload happens only if the bar is visible, unlocked and has an adapter.
            updatePagePreviewItems();
        }
    }

    public void onDropAnimationComplete(int index) {
        // The dropped index is not needed; every visible item is redrawn.
        invalidatePagePreviewItem();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Only the stub is found here; the list itself waits for getPreviewListView.
        mPreviewListStub = findViewById(R.id.preview_list_stub);
        setMinimumHeight(mContext.getResources().
                getDimensionPixelSize(R.dimen.launcher_page_preview_list_container_height));
    }

    /**
     * 拦截触摸事件（文件夹打开或锁定时不拦截）
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (Folder.isFolderOpened(mLauncher) || mIsLock) {
            // Returning false leaves touches to the children while a folder is open or the bar is
            // locked.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 处理预览项点击事件
     */
    @Override
    public void onItemClick(View view, int position) {
        if (view instanceof PagePreviewItemView) {
            PagePreviewItemView itemView = (PagePreviewItemView) view;
            int sIndex = itemView.getScreenIndex();
            int initSnapDuration = mLauncher.getWorkspace().mPageSnapAnimationDuration;
            // Example: current page 0, click on page 4, base duration 500 gives |4-0-1|·100+500 =
            // 800 ms; clicking the page after the current one adds nothing, and the result never
            // exceeds 1300.
            int snapDuration = Math.min(Math.abs(sIndex - getWorkspace().getCurrentPage() - 1) * 100 + initSnapDuration,
                    MAX_CLICK_TO_SNAP_DURATION);
            LogUtils.d("PREVIEW_SORT", TAG, "item click, iIndex = "
                    + position + ", sIndex = " + sIndex + ", currentIndex = "
                    + getWorkspace().getCurrentPage() + ", snap duration = " + snapDuration);
            // The page indicator's animation is switched off before the snap starts.
            getWorkspace().getPageIndicator().setAnimate(false);
            getWorkspace().snapToPage(sIndex, snapDuration);
        }
    }

    /**
     * 页面转场动画完成时回调，更新选中状态
     */
    public void onPageEndTransition() {
        // Uses the workspace's drop-layout index rather than the current page, since this is where
        // the selection is re-synced after a transition.
        int currentIndex = getWorkspace().getCurrentDropLayoutIndex();

        if (ErrorLogAndLayoutHelper.isTwoPanels(mLauncher)) {
            //如果是双面板，直接除以2。
            currentIndex = currentIndex / 2;
        }

        // Skips the scroll and the update when the adapter already has this position selected.
        if (mListAdapter != null && mListAdapter.getMSelectedPos() == currentIndex) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onPageEndTransition don't updateSelectedPos!");
            }
            return;
        }
        if (getPreviewListView() != null) {
            //横向滚动时，不强制让容器滚动到这次选中的位置。
            if (getPreviewListView().getScrollX() == 0) {
                mPreviewListView.smoothScrollToPosition(currentIndex);
            }
        }
        ReportAlarmListener.report(currentIndex, " currentWorkspaceIndex ", TAG);
        if (mListAdapter != null) {
            // The adapter is told the new selection even when the list did not scroll because it
            // was already scrolled sideways.
            mListAdapter.updateSelectedPos(currentIndex, null);
        }
    }

    /**
     * 页面预览状态禁用时调用
     */
    public void onPagePreviewStateDisable(boolean endTransition) {
        if (endTransition) {
            // At transition end the lock is lifted, the adapter recycled, and the list removed as
            // a drop target.
            setLock(false);
            if (mListAdapter != null) {
                mListAdapter.recycle();
                mListAdapter = null;
            }
            if (getPreviewListView() != null) {
                // getPreviewListView may inflate the list here only so it can be removed from the
                // drag controller.
                mLauncher.getDragController().removeDropTarget(mPreviewListView);
            }
        } else {
            // While the disable transition runs, the lock makes the next show request become GONE
            // and stops touch handling.
            setLock(true);
        }
    }

    /**
     * 页面预览状态启用时调用
     */
    public void onPagePreviewStateEnable(boolean endTransition) {

        // The first enable is what normally inflates the list; without it nothing else here can
        // run.
        if (getPreviewListView() == null) {
            LogUtils.d(TAG, "onPagePreviewStateEnable mPreviewListView is null");
            return;
        }

        boolean wasLocked = mIsLock;
        if (!mIsLock) {
            setLock(false);
        }

        boolean isFolderOpened = Folder.isFolderOpened(mLauncher);

        int oldVisibility = getVisibility();

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onPagePreviewStateEnable: transitionEnd=" + endTransition +
                    ", folderOpened=" + isFolderOpened + ", oldVis=" + oldVisibility + ", wasLocked=" + wasLocked);
        }

        // Both branches go through the overridden setVisibility, so VISIBLE fades in and GONE
        // fades out, or hides at once when alpha is already 0.
        if (!mIsLock && !isFolderOpened) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }

        // A new adapter is built whenever none exists or the transition is still running; at
        // transition end an existing adapter is kept.
        if (mListAdapter == null || !endTransition) {
            // The layout animation is set up with the button container before the new adapter is
            // attached.
            mPreviewListView.initLayoutAnimation(mBtnContainer, false);
            // The adapter gets a fresh snapshot of workspace pages and the shared decoration from
            // initPreviewListView.
            mListAdapter = new PagePreviewAdapter(mLauncher, getPreviewItems(), mPreviewListView, mItemDecoration);
            mListAdapter.setIAdditionAnim(this);
            mListAdapter.setOnItemClickListener(this);
            mPreviewListView.setAdapter(mListAdapter);
        }

        if (endTransition) {
            // The list accepts drops only once the transition has ended; disabling at transition
            // end removes it again.
            mLauncher.getDragController().addDropTarget(mPreviewListView);
        }
    }

    /**
     * 拦截触摸事件（文件夹打开或锁定时不消耗）
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (Folder.isFolderOpened(mLauncher) || mIsLock) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 通知壁纸亮度变化（用于更新按钮容器）
     */
    public void onWallpaperBrightnessChanged() {
        if (mBtnContainer != null) {
            // Forwards only to the button container; the list items are not updated here.
            mBtnContainer.onWallpaperBrightnessChanged();
        }
    }

    /**
     * 设置按钮容器
     */
    public void setBtnContainer(PagePreviewButtonContainer container) {
        // Read by onPagePreviewStateEnable and getAdditionalAnim; until it is set,
        // getAdditionalAnim returns null.
        mBtnContainer = container;
    }

    public void setLock(boolean isLock) {
        // Only stores the flag; visibility does not change until the next setVisibility call
        // passes through the filter.
        mIsLock = isLock;
    }

    /**
     * 设置可见性（应用业务逻辑后再动画）
     */
    @Override
    public void setVisibility(int visibility) {
        // 第一步：应用业务逻辑
        int targetVisibility = applyBusinessLogic(visibility);
        
        // 第二步：根据目标可见性应用动画
        applyVisibilityWithAnimation(targetVisibility);
    }

    /**
     * 更新预览项列表数据
     */
    public void updatePagePreviewItems() {
        // Reloads from the workspace only when visible, unlocked and with an adapter; otherwise
        // the old data stays.
        if (visibility() && mListAdapter != null) {
            mListAdapter.setData(getPreviewItems());
        }
    }

    /**
     * 关闭文件夹时调用
     *
     */
    public void onFolderClosing() {
        // 第一步：解锁
        setLock(false);
        
        // 第二步：立即显示和刷新
        getPreviewListView();
        // The lock was cleared first so this VISIBLE request passes the filter, unless a folder is
        // still reported open.
        setVisibility(View.VISIBLE);
        // Passing false rebuilds the adapter and leaves the drop target alone; its own
        // setVisibility call re-applies the show from the current alpha.
        onPagePreviewStateEnable(false);

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onFolderClosing: show and refresh PagePreviewListContainer immediately, vis=" +
                    getVisibility() + ", isFolderOpened=" + Folder.isFolderOpened(mLauncher));
        }
    }

    /**
     * 打开文件夹时调用
     *
     */
    public void onFolderOpening() {
        // 第一步：加锁
        setLock(true);
        
        // 第二步：立即隐藏
        int oldVisibility = getVisibility();
        // Skipped when already GONE, so no fade is started for a hidden bar.
        if (oldVisibility != View.GONE) {
            // The lock is already set, so this call and any show request made before
            // onFolderClosing end up GONE.
            setVisibility(View.GONE);
        }
        // Alpha is forced to 0 right away so the bar vanishes at once, and a later show fades in
        // from fully transparent.
        setAlpha(0f);
        
        int newVisibility = getVisibility();

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onFolderOpening: lock and hide PagePreviewListContainer immediately, oldVis=" + 
                    oldVisibility + ", newVis=" + newVisibility + ", locked=true");
        }
        
    }

    /**
     * 启动透明度缓动动画（用于显示/隐藏预览栏容器）
     * 根据目标可见性决定结束时的可见性状态
     *
     * @param startAlpha 起始透明度（0f-1f）
     * @param endAlpha 目标透明度（0f-1f）
     * @param targetVisibility 动画完成后的可见性（VISIBLE/GONE/INVISIBLE）
     *                         -1 表示保持当前可见性
     */
    private void startAlphaAnimation(float startAlpha, float endAlpha, int targetVisibility) {
        // 取消正在运行的动画
        if (mAlphaSpringAnim != null && mAlphaSpringAnim.running) {
            // Only a running animation is cleared here; callers from applyVisibilityWithAnimation
            // have already dropped theirs.
            mAlphaSpringAnim.c();
            mAlphaSpringAnim = null;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "startAlphaAnimation: cancelled running animation");
            }
        }

        // 创建动画值容器
        FloatValueHolder floatValueHolder = new FloatValueHolder(startAlpha);
        
        // 配置弹簧力参数及终点透明度
        COUISpringForce springForce = SpringForces.withBounceAndResponse(0.0F, 0.2F);
        // The end alpha becomes the spring's final position, so the fade settles on endAlpha.
        springForce.finalPosition = endAlpha;

        // 创建弹簧动画实例，绑定到值容器，并设置起始值
        mAlphaSpringAnim = new COUISpringAnimation(floatValueHolder);
        mAlphaSpringAnim.A = springForce;
        mAlphaSpringAnim.value = startAlpha;
        mAlphaSpringAnim.startValueSet = true;

        // 最小可见变化阈值为 1/256
        mAlphaSpringAnim.k(0.00390625F);
        
        // 每一帧更新时同步更新视图的透明度
        mAlphaSpringAnim.b((animation, value, velocity) -> {
            setAlpha(value);
        });

        // 如果指定了目标可见性，在动画结束时设置
        if (targetVisibility != -1) {
            mAlphaSpringAnim.a((animation, canceled, value, velocity) -> {
                // A cancelled fade leaves visibility unchanged, so whichever animation replaced it
                // decides the final state.
                if (!canceled) {
                    // super.setVisibility is used so the folder and lock filter is not applied
                    // again at the end of a fade.
                    super.setVisibility(targetVisibility);
                    if (targetVisibility == GONE || targetVisibility == INVISIBLE) {
                        // A bar faded to GONE or INVISIBLE is also made non-clickable and
                        // disabled.
                        setClickable(false);
                        setEnabled(false);
                    }
                }
                // Clearing the reference lets applyVisibilityWithAnimation return early again once
                // the bar is idle.
                mAlphaSpringAnim = null;
            });
        } else {
            // 即使没有指定目标可见性，也要清理动画引用
            mAlphaSpringAnim.a((animation, canceled, value, velocity) -> {
                // Fades with no end visibility still clear the reference, so a finished fade-in
                // does not force the next call to re-apply.
                mAlphaSpringAnim = null;
            });
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "startAlphaAnimation  startAlpha: " + startAlpha
                    + " ,endAlpha: " + endAlpha);
        }
        
        // 启动动画
        mAlphaSpringAnim.v();
    }
}
