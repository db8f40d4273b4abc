/*
 * Adds launcher-specific behaviour to one Folder: hooks around its open and close animations,
 * background animations while dragging, restoring child views after an animation, persisting items
 * placed on screen, and fading the toggle bar and page preview. createExtWith must run first,
 * because most other methods read the host folder it stores. The animation manager is created
 * lazily by getFolderAnimator or by the drag hooks, choosing a taskbar variant when the folder
 * lives in a taskbar context, and is reused after that. folderAnimStartEntryPoint sets the host's
 * mState to 1 and doAnimBoosterEnd sets it back to 0, which drives isAnimating and
 * isOpenedOrAnimating. The running toggle-bar animator set and page-preview spring are kept so a
 * new fade can cancel the old one first.
 */
package com.android.launcher3.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.util.FloatProperty;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.android.common.config.AnimationConstant;
import com.android.common.debug.DebugLogPUtils;
import com.android.common.debug.TraceLog;
import com.android.common.util.FolerUtils;
import com.android.launcher.batchdrag.BatchDragViewManager;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.pagepreview.PagePreviewRoot;
import com.android.launcher.togglebar.ToggleBarRootView;
import com.android.launcher.touch.IconFallenStatesTouchController;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusAbstractFloatingView;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.anim.AlphaUpdateListener;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.anim.SpringAnimationBuilder;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.OplusDragController;
import com.android.launcher3.dragndrop.OplusDragView;
import com.android.launcher3.folder.hiddenfolder.AppHiddenFolder;
import com.android.launcher3.folder.taskbar.TaskBarFolderAnimationManager;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.stack.view.MultipleSizeGroup;
import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.launcher3.uparrow.UpArrowHelper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.ext.core.IExtCreator;

import java.util.List;

/**
 * Serves as both the creator and the extension: createExtWith binds the host and returns this same
 * instance, so each instance belongs to exactly one folder.
 */
public class FolderExtImplV2 implements IFolderExt, IExtCreator<IFolderExt> {

    /**
     * Set only in createExtWith and null before that, so calling most other methods first throws
     * NullPointerException.
     */
    private Folder mHostView;

    /**
     * Written only through setFolderRealOpened and read only through isFolderRealOpened; nothing
     * in this class changes it on its own.
     */
    public boolean mFolderRealOpened = false;
    protected boolean mIsEditingName = false;
    /**
     * Null until getFolderAnimator, onDragExitExitPoint or onDragStartExitPoint creates it;
     * setInSpringAnim dereferences it without a check.
     */
    private FolderAnimationManager mFolderAninatorManager;
    /**
     * Looked up in onFinishInflateEntryPoint and null before that call.
     */
    public ImageView mContentBackground;
    /**
     * The running toggle-bar fade; its end listener sets it back to null, and cancel also reaches
     * that listener, so non-null means a fade was started and has not ended yet.
     */
    private AnimatorSet mToggleBarAnim = null;
    /**
     * The running page-preview spring; its end listener, which also fires on cancel, clears it in
     * the same way.
     */
    private SpringAnimation mPagePreviewAnimation = null;

    private static final String TAG = "FolderExtImpl";

    /**
     * Spring-animation property that writes alpha and then lets AlphaUpdateListener bring the
     * view's visibility in line with the new alpha; a null view is ignored.
     */
    private static final FloatPropertyCompat ALPHA_VISIBLITY =
            new FloatPropertyCompat<View>("alpha_visibility") {

        @Override
        public float getValue(View view) {
            return view.getAlpha();
        }

        @Override
        public void setValue(View view, float alpha) {
            if (view != null) {
                view.setAlpha(alpha);
                AlphaUpdateListener.updateVisibility(view);
            }
        }
    };

    /**
     * Same alpha-plus-visibility write as ALPHA_VISIBLITY, but as a FloatProperty so the
     * ValueAnimator built by SpringAnimationBuilder can drive it.
     */
    private static final FloatProperty VIEW_ALPHA = new FloatProperty<View>("view_alpha") {
        @Override
        public Float get(View view) {
            return view.getAlpha();
        }

        @Override
        public void setValue(View view, float alpha) {
            if (view != null) {
                view.setAlpha(alpha);
                AlphaUpdateListener.updateVisibility(view);
            }
        }
    };

    @Override
    public IFolderExt createExtWith(Object host) {
        // The cast throws ClassCastException if the host is not a Folder.
        mHostView = (Folder) host;
        return this;
    }

    @Override
    public ImageView getContentBackground() {
        return mContentBackground;
    }

    @Override
    public Folder getHostView() {
        return mHostView;
    }

    @Override
    public void setFolderRealOpened(boolean opened) {
        mFolderRealOpened = opened;
    }

    @Override
    public boolean isFolderRealOpened() {
        return mFolderRealOpened;
    }

    @Override
    public void doUIFirst(Animator anim) {
        // Passes the duration of the given animator, so it must be called with the animator that
        // is actually about to run.
        FolerUtils.notifySFAnimating(anim.getDuration());
        FolerUtils.notifyUiFirstWhenAnimate(true, "Folder");
        FolerUtils.notifyORMSFolderOpenOrClose();
    }

    @Override
    public void onFinishInflateEntryPoint() {
        mContentBackground = mHostView.findViewById(R.id.folder_content_background);
        // The content background starts fully transparent.
        mContentBackground.setAlpha(0f);
    }

    @Override
    public void setInSpringAnim(boolean inSpringAnim) {
        mFolderAninatorManager.setInSpringAnim(inSpringAnim);
    }

    @Override
    public void doFolderOpenAnimStart() {
        // Runs only for OplusFolder hosts; other Folder types get no start-time work.
        if (mHostView instanceof OplusFolder) {
            OplusDragView dragView =
                    (OplusDragView) mHostView.getLauncher()
                            .findViewById(R.id.desktop_drag_view);
            // Hides the desktop drag view only when it is carrying a folder, so drag views for
            // other item types stay as they are.
            if (dragView != null && dragView.getItemInfo() instanceof FolderInfo) {
                dragView.setVisibility(View.GONE);
            }

            FolderIcon folderIcon = mHostView.mFolderIcon;
            if (folderIcon instanceof FlexibleFolderIcon) {

                FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) folderIcon;
                // Cancels any snap-page animation still running in a flexible folder icon's touch
                // controller before the folder opens.
                if (flexibleFolderIcon.getTouchController() != null) {
                    flexibleFolderIcon.getTouchController().cancelSnapPageAnim();
                }
            }

        }
    }

    @Override
    public void doAnimBoosterEnd() {
        // State 0 is neither of the values isOpenedOrAnimating accepts, so the folder stops
        // reporting itself as animating or open.
        mHostView.setState(0);
        FolerUtils.notifyUiFirstWhenAnimate(false, "Folder");
        DebugLogPUtils.debugLogP("HM_APP_GAP", "launcher", ".folder_close", " end");
    }

    @Override
    public void resetFolderAnimator() {
        // Returns early in three cases (host not an OplusFolder, no current page, no item
        // container), leaving every view untouched.
        if (!(mHostView instanceof OplusFolder)) {
            LogUtils.w("Folder", "FolderExtImpl", "resetFolderAnimator, mHostView is null");
            return;
        }
        final CellLayout cellLayout = mHostView.getContent().getCurrentCellLayout();
        if (cellLayout == null) {
            LogUtils.w("Folder", "FolderExtImpl", "resetFolderAnimator, cell layout is null");
            return;
        }
        ViewGroup viewGroup = cellLayout.getShortcutsAndWidgets();
        if (viewGroup == null) {
            LogUtils.w("Folder", "FolderExtImpl",
                    "resetFolderAnimator, ShortcutAndWidgetContainer is null");
            return;
        }
        LogUtils.w("Folder", "FolderExtImpl", "resetFolderAnimator");

        // Only an AppHiddenFolder has its own transform reset; other folders have only their
        // header and icons restored.
        if (mHostView instanceof AppHiddenFolder) {
            mHostView.setAlpha(1);
            mHostView.setTranslationX(0);
            mHostView.setTranslationY(0);
            mHostView.setScaleX(1);
            mHostView.setScaleY(1);
        }

        View lHeader = ((OplusFolder) mHostView).getFolderHeader();
        if (lHeader != null) {
            lHeader.setTranslationX(0);
            lHeader.setTranslationY(0);
            lHeader.setAlpha(1);
            lHeader.setScaleX(1);
            lHeader.setScaleY(1);
        }

        // Covers only the icons on the current page; icons on other pages keep whatever transform
        // they had.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            // Assumes every child of the container is a BubbleTextView; any other child type
            // throws ClassCastException.
            BubbleTextView btv = (BubbleTextView) viewGroup.getChildAt(i);
            btv.setTranslationX(0);
            btv.setTranslationY(0);
            btv.setAlpha(1);
            btv.setScaleX(1);
            btv.setScaleY(1);
            btv.mOPlusBtvExtV2.updateSelectDotAlpha(1);
            btv.mOPlusBtvExtV2.updateDotaAlphaWhenFolderUnfold(1);
            // Passes 255 here, while the two dot updates above pass 1.
            btv.updateNewUpdateDotAlpha(255);
        }

    }

    @Override
    public void closeCompleteExitPoint() {
        // If a drag is still going on when the folder finishes closing, the workspace refreshes
        // its drag-visible pages before it is told the folder closed.
        if (mHostView.getLauncher().getDragController().isDragging()) {
            mHostView.getLauncher().getWorkspace().updateVisiblePagesForDrag(true, true);
        }
        mHostView.getLauncher().getWorkspace().onCurrentFolderClosed();
        UpArrowHelper helper = UpArrowHelper.INSTANCE;
        // The up arrow is shown again only when it is enabled.
        if (helper.isEnableUpArrow()) {
            helper.onShowUpArrow();
        }
    }

    @Override
    public void closeCompleteEntryPoint() {
        // Reverses addDragScrollerTarget, so the folder content stops acting as a drag-scroll
        // target once the folder has closed.
        DragController dragController = mHostView.mDragController;
        if (dragController instanceof OplusDragController) {
            ((OplusDragController) dragController).removeDragScrollerTarget(mHostView.mContent);
        }

        // The cast requires the host's launcher to be a com.android.launcher.Launcher; otherwise
        // it throws ClassCastException.
        BatchDragViewManager dragViewManager =
                ((com.android.launcher.Launcher) mHostView.getLauncher()).getBatchDragViewManager();
        // 编辑态打开文件夹, 文件夹关闭, 返回到编辑态
        if (dragViewManager != null && dragViewManager.getSelectedViewCount() <= 0
                && mHostView.getLauncher().isInState(LauncherState.PAGE_PREVIEW)
                && !mHostView.getLauncher().getDragController().isDragging()) {
            // Switches to TOGGLE_BAR only if the launcher is in PAGE_PREVIEW with no
            // batch-selected views and no drag in progress; otherwise the state is left alone.
            mHostView.getLauncher().getStateManager().goToState(LauncherState.TOGGLE_BAR);
        }
    }

    @Override
    public Animator getFolderAnimator(boolean isOpening) {
        // isOpening reaches the constructor only on first creation; later calls reuse the same
        // manager and only overwrite mIsOpening below.
        if (mFolderAninatorManager == null) {
            if (mHostView.mActivityContext instanceof TaskbarActivityContext) {
                mFolderAninatorManager = new TaskBarFolderAnimationManager(mHostView, isOpening);
            } else {
                mFolderAninatorManager = new OplusFolderAnimationManager(mHostView, isOpening);
            }
        }
        mFolderAninatorManager.mIsOpening = isOpening;
        // The device profile is pushed only when the host's delegate has a launcher and simple
        // mode is off; otherwise the manager keeps the profile it already had. The cast requires
        // the host to be a MultipleSizeGroup.
        if (((MultipleSizeGroup) mHostView).mLauncherDelegate.getLauncher() != null
                && !LauncherModeManager.getInstance().isInSimpleMode()) {
            mFolderAninatorManager.setDeviceProfile(((MultipleSizeGroup) mHostView)
                    .mLauncherDelegate.getLauncher().getDeviceProfile());
        }

        // Read again on every call, so the animator always uses the folder icon's current
        // background.
        mFolderAninatorManager.mPreviewBackground = mHostView.mFolderIcon.mBackground;

        return mFolderAninatorManager.getAnimator();
    }

    @Override
    public void onDragExitExitPoint() {
        // Same lazy creation as getFolderAnimator, with isOpening false. The background set is
        // built with false here and with true in onDragStartExitPoint, and a null set is simply
        // not started.
        if (mFolderAninatorManager == null) {
            if (mHostView.mActivityContext instanceof TaskbarActivityContext) {
                mFolderAninatorManager = new TaskBarFolderAnimationManager(mHostView, false);
            } else {
                mFolderAninatorManager = new OplusFolderAnimationManager(mHostView, false);
            }
        }

        AnimatorSet set = mFolderAninatorManager.createFolderBackgroundAnimatorSet(false);

        if (set != null) {
            set.start();
        }
    }

    @Override
    public void onDragStartExitPoint() {

        // Mirror of onDragExitExitPoint, building the background set with true.
        if (mFolderAninatorManager == null) {
            if (mHostView.mActivityContext instanceof TaskbarActivityContext) {
                mFolderAninatorManager = new TaskBarFolderAnimationManager(mHostView, false);
            } else {
                mFolderAninatorManager = new OplusFolderAnimationManager(mHostView, false);
            }
        }

        AnimatorSet set = mFolderAninatorManager.createFolderBackgroundAnimatorSet(true);

        if (set != null) {
            set.start();
        }
    }

    @Override
    public void onDropExitPoint() {
    }

    @Override
    public void mapOverItemsSpecialForCurrentPageItem(OplusWorkspace.ItemOperatorWithAnimatingParam op,
            boolean isNeedAnim) {
        // Takes a snapshot of every page before visiting any of them; each child of the content
        // must be a CellLayout.
        CellLayout[] currentPageLayouts = new CellLayout[mHostView.mContent.getChildCount()];
        for (int i = 0; i < currentPageLayouts.length; ++i) {
            currentPageLayouts[i] = ((CellLayout) mHostView.mContent.getChildAt(i));
        }

        CellLayout cl = mHostView.mContent.getCurrentCellLayout();
        int pageCount = currentPageLayouts.length;
        for (int i = 0; i < pageCount; i++) {
            CellLayout currentCellLayout = currentPageLayouts[i];
            // Only items on the current page can be animated. Example: three pages with page 1
            // current and isNeedAnim true, so page 1 items get true and pages 0 and 2 get false.
            boolean shouldAnim = isNeedAnim && (currentCellLayout == cl);
            ViewGroup shortcutsAndWidgets = currentCellLayout.getShortcutsAndWidgets();

            int itemCount = shortcutsAndWidgets.getChildCount();
            for (int j = 0; j < itemCount; j++) {
                View item = shortcutsAndWidgets.getChildAt(j);
                // Each item's tag is cast to ItemInfo; a null tag is passed on as null.
                ItemInfo itemInfo = (ItemInfo) item.getTag();
                // The first evaluate that returns true ends the whole walk, including the
                // remaining pages; with a null op every item is visited and nothing happens.
                if (op != null && op.evaluate(itemInfo, item, shouldAnim)) {
                    return;
                }
            }

        }
    }

    @Override
    public void onFolderOpenAnimCancelPoint() {
        // A cancelled open resets fallen icons exactly as a completed open does in
        // onFolderOpenAnimationEnd.
        resetFallenIconsWithoutAnim();
    }

    @Override
    public void onFolderOpenAnimationEnd(boolean isCancel ) {
        FolerUtils.notifyUiFirstWhenAnimate(false, "Folder");

        // If a drag started during the open animation, the background set used for drag start
        // (true) is started now that the folder is open; with no manager yet, nothing starts.
        if (mHostView.mDragInProgress && mFolderAninatorManager != null) {
            AnimatorSet set = mFolderAninatorManager.createFolderBackgroundAnimatorSet(true);

            if (set != null) {
                set.start();
            }
        }

        // Delegates to OplusFolder only when the folder lives in a Launcher context, so taskbar
        // folders skip it.
        if (mHostView.mActivityContext instanceof Launcher) {
            if (mHostView instanceof OplusFolder) {
                ((OplusFolder) mHostView).onFolderOpenAnimationEnd(isCancel);
            }
        }
        DebugLogPUtils.debugLogP("HM_APP_GAP", "launcher", ".folder_open", " end");
        mHostView.getLauncher().getWorkspace().updateFolderOrStackOpenInDragging();
        // Fallen icons are reset last, after the workspace has been told about the open folder.
        resetFallenIconsWithoutAnim();
    }

    @Override
    public boolean isOpenedOrAnimating() {
        // 1: animating, 2: open
        return mHostView.mState == 1 || mHostView.mState == 2;
    }

    @Override
    public boolean isAnimating() {
        // Only state 1 counts here; the open state 2 is excluded.
        return mHostView.mState == 1;
    }

    public boolean isFull() {
        // Returns false in every case.
        return false;
    }

    @Override
    public void folderAnimStartEntryPoint() {
        // State 1 makes isAnimating true until doAnimBoosterEnd sets it back to 0.
        mHostView.setState(1);
        DebugLogPUtils.debugLogP("HM_APP_GAP", "launcher", ".folder_close", " begin");
        // If a drag is in progress, the same background set as onDragExitExitPoint (false) starts
        // with this animation; with no manager yet, nothing starts.
        if (mHostView.mDragInProgress && mFolderAninatorManager != null) {
            AnimatorSet set = mFolderAninatorManager.createFolderBackgroundAnimatorSet(false);

            if (set != null) {
                set.start();
            }

        }

    }

    @Override
    public void updateDoteState() {
        // Rescales the dot only when the folder icon has one.
        if (mHostView.mFolderIcon.hasDot()) {
            mHostView.mFolderIcon.updateDotScale(true, true);
        }
    }

    @Override
    public void showItems(List<WorkspaceItemInfo> items) {
        // A null list is treated as empty.
        int len = items != null ? items.size() : 0;
        for (int i = 0; i < len; i++) {
            WorkspaceItemInfo item = items.get(i);
            View lView = mHostView.getViewForInfo(item);
            // Views that cannot be found are logged and skipped, so the rest of the list is still
            // shown.
            if (lView != null) {
                lView.setVisibility(View.VISIBLE);
            } else {
                Log.w(TAG, "showItem: view is null, info = " + item);
            }
        }
    }

    @Override
    public void enableFeatureTraceLauncherLayout(DropTarget.DragObject d) {
        String action = "onDrop";
        // For a folder titled Games with id 12 this gives " to Folder{title=Games, id=12},
        // source=" followed by the drag source.
        String target =
                " to Folder{title=" + mHostView.mInfo.title + ", id="
                        + mHostView.mInfo.id + "}, source="
                        + d.dragSource;
        TraceLog.traceAction(action, d.dragInfo, target);
    }

    public static Folder getCurrentFolder(Launcher launcher) {
        // Returns what getViewFolder gives for this launcher and 1, cast to Folder; a non-Folder
        // result throws ClassCastException.
        return (Folder) OplusAbstractFloatingView.getViewFolder(launcher, 1);
    }

    @Override
    public void fadeGaussianBlurState(boolean isStartAnimation, boolean skipBlur) {
        // Always fades toward shown (hide is false), animating only when isStartAnimation is true.
        startDragLayerAnimation(false, isStartAnimation);
        if (!skipBlur) {
            // The blur view is updated unless the caller asks to skip blur.
            mHostView.getLauncher().getDragLayer().hideGaussianBlurViewForFolder(isStartAnimation, true);
        }
        // Folder content that was hidden or gone is made visible again.
        if (mHostView.mContent != null && mHostView.mContent.getVisibility() != View.VISIBLE) {
            mHostView.mContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearChildTempState() {
        if (mFolderAninatorManager instanceof OplusFolderAnimationManager) {
            ((OplusFolderAnimationManager) mFolderAninatorManager).clearChildTempState();
        }
    }

    @Override
    public void addInScreen(View view, String trace) {
        Launcher launcher = mHostView.getLauncher();
        // With no launcher, nothing is added and nothing is written to the database.
        if (launcher == null) {
            LogUtils.w(TAG, "addInScreen failed for launcher is null");
            return;
        }
        OplusHotseat hotseat = launcher.getHotseat();
        // -101: hotseat container
        if (mHostView.mInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                && hotseat != null && hotseat.hasVerticalHotseat()
                && OplusHotseat.needHotseatShowCenterMode(hotseat)) {
            // A folder in a vertical, centred hotseat is placed by the folder's own container,
            // screen, cell and span; every other folder goes through the bind path.
            launcher.getWorkspace().addInScreen(view, mHostView.mInfo.container,
                    mHostView.mInfo.screenId, mHostView.mInfo.getCellX(),
                    mHostView.mInfo.getCellY(), mHostView.mInfo.getSpanX(),
                    mHostView.mInfo.getSpanY());
        } else {
            launcher.getWorkspace().addInScreenFromBind(view, mHostView.mInfo);
        }

        // Then stores the view's item at its container, screen and cell, tagged with the trace
        // text; views without an ItemInfo tag are not stored.
        if (view != null && view.getTag() instanceof ItemInfo) {
            ItemInfo item = (ItemInfo) view.getTag();
            launcher.getModelWriter().moveItemInDBAndNotifySingleItem(item,
                    item.container, item.screenId, item.getCellX(), item.getCellY(), trace);
        }
    }

    @Override
    public void animateDot() {
        mHostView.getLauncher().getDragLayer();
        if (mHostView.mFolderIcon.hasDot()) {
            // Animates the dot scale to 0 only when the icon has a dot.
            mHostView.mFolderIcon.animateDotScale(0);
        }
        // Raises the folder above its siblings whether or not a dot was animated.
        mHostView.bringToFront();
    }

    @Override
    public void addDragScrollerTarget() {
        DragController dragController = mHostView.mDragController;
        // Registers the content as a drag-scroll target only for an OplusDragController;
        // closeCompleteEntryPoint removes it again.
        if (dragController instanceof OplusDragController) {
            ((OplusDragController) dragController).addDragScrollerTarget(
                    mHostView.mContent);
        }
    }

    /**
     * Lays out the visible children vertically, centered horizontally.
     */
    public void layoutChildren() {
        // Example: measured width 1080 with padding 40 on each side gives 1000; a 600-wide child
        // with no margins gets left (1000-600)/2+40 = 240, and a left margin of 20 moves it to
        // 260.
        int width = mHostView.getMeasuredWidth() - mHostView.getPaddingLeft() - mHostView
                .getPaddingRight();
        int top = mHostView.getPaddingTop();
        int count = mHostView.getChildCount();
        for (int j = 0; j < count; j++) {
            final View child = mHostView.getChildAt(j);
            // Gone children take no vertical space; each visible child moves top down by its top
            // margin, its height and its bottom margin.
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                // Every visible child must carry LinearLayout.LayoutParams; any other type throws
                // ClassCastException.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                int topMrg = top + lp.topMargin;
                int alignLeft = (width - childWidth) / 2 + mHostView.getPaddingLeft();
                int childLeft = alignLeft + lp.leftMargin - lp.rightMargin;
                child.layout(childLeft, topMrg, childLeft + childWidth, topMrg + childHeight);
                top = topMrg + childHeight + lp.bottomMargin;
            }
        }
    }

    /**
     * Measures the folder to the DragLayer's size and lays out its children again.
     */
    @Override
    public void reLayoutChildren() {
        View lDragLayer = mHostView.getLauncher().getDragLayer();
        // With no drag layer the folder keeps its previous measurement and is laid out with it.
        if (lDragLayer != null) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    lDragLayer.getWidth(), View.MeasureSpec.EXACTLY);

            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    lDragLayer.getHeight(), View.MeasureSpec.EXACTLY);

            mHostView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        layoutChildren();
    }

    /**
     * Fades the toggle bar and page preview in or out
     *
     * @param hide whether to hide them
     */
    @Override
    public void startDragLayerAnimation(final boolean hide, boolean animate) {
        com.android.launcher.Launcher launcher = (com.android.launcher.Launcher) mHostView.getLauncher();
        // Both casts and lookups assume the launcher is a com.android.launcher.Launcher with a
        // toggle bar and a page preview.
        ToggleBarRootView toggleBarRootView = launcher.getToggleBarManager().getToggleBarView();
        PagePreviewRoot pagePreviewRoot = launcher.getPagePreviewManager().getPagePreviewLayout();

        // Page-preview visibility changes at once, before any alpha animation starts.
        pagePreviewRoot.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        float toViewAlpha = hide ? 0 : 1;
        // The page preview targets 1 only when shown in PAGE_PREVIEW. Example: hide false in
        // TOGGLE_BAR gives toggle bar 1 and page preview 0.
        float pageEyeAlpha = hide ? 0 : launcher.isInState(LauncherState.PAGE_PREVIEW) ? 1 : 0;
        if (animate) {
            // The spring targets toViewAlpha. It starts only in PAGE_PREVIEW, where toViewAlpha
            // and pageEyeAlpha are equal (both 1, or both 0 when hiding).
            SpringForce pagePreviewConfig = new SpringForce(toViewAlpha);
            pagePreviewConfig.setStiffness(299.6188f);
            pagePreviewConfig.setDampingRatio(0.8636f);

            SpringAnimation pageEyeAnim = new SpringAnimation(pagePreviewRoot, ALPHA_VISIBLITY);
            pageEyeAnim.setSpring(pagePreviewConfig);

            if (mHostView.getLauncher().isInState(LauncherState.TOGGLE_BAR)) {
                // A running fade is cancelled first; its end listener clears the field before the
                // new set is assigned below.
                if (AnimationConstant.isAnimatorRunning(mToggleBarAnim)) {
                    if (mToggleBarAnim != null) {
                        mToggleBarAnim.cancel();
                    }
                }
                mToggleBarAnim = new AnimatorSet();
                SpringAnimationBuilder builder = new SpringAnimationBuilder(mHostView.getContext())
                        .setEndValue(toViewAlpha)
                        .setStiffness(299.6188f)
                        .setDampingRatio(0.8636f);

                ValueAnimator alphaAnim = builder.build(toggleBarRootView, VIEW_ALPHA);
                mToggleBarAnim.playTogether(alphaAnim);

                mToggleBarAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mToggleBarAnim = null;
                    }
                });
                mToggleBarAnim.start();
                // In TOGGLE_BAR only the toggle bar animates, and the page preview jumps straight
                // to its target.
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(pagePreviewRoot, pageEyeAlpha, null);
            } else if (mHostView.getLauncher().isInState(LauncherState.PAGE_PREVIEW)) {
                // In PAGE_PREVIEW only the page preview springs, after any earlier spring is
                // cancelled, and the toggle bar jumps straight to its target.
                if (mPagePreviewAnimation != null && mPagePreviewAnimation.isRunning()) {
                    mPagePreviewAnimation.cancel();
                }
                mPagePreviewAnimation = pageEyeAnim;
                pageEyeAnim.addEndListener((animation, canceled, value, velocity) -> {
                    mPagePreviewAnimation = null;
                });
                pageEyeAnim.start();
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(toggleBarRootView, toViewAlpha, null);
            } else {
                // In any other state both views jump straight to their targets.
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(toggleBarRootView, toViewAlpha, null);
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(pagePreviewRoot,
                        pageEyeAlpha, null);
            }

        } else {
            closeFolderWithoutAnimation(toggleBarRootView, pagePreviewRoot, toViewAlpha, pageEyeAlpha);
        }
    }

    /**
     * 不执行动画时调用
     */
    private void closeFolderWithoutAnimation(View toolbar, View pageEye, float toViewAlpha,
                                             float pageEyeAlpha) {
        // Both running animations are cancelled first, so they cannot overwrite the alphas set
        // here once they go on.
        if (AnimationConstant.isAnimatorRunning(mToggleBarAnim)) {
            if (mToggleBarAnim != null) {
                mToggleBarAnim.cancel();
            }
        }
        if (mPagePreviewAnimation != null && mPagePreviewAnimation.isRunning()) {
            mPagePreviewAnimation.cancel();
        }

        // Every branch sets both views to the given alphas directly, whatever the launcher state.
        if (!mHostView.getLauncher().isInState(LauncherState.TOGGLE_BAR)
                && !mHostView.getLauncher().isInState(LauncherState.PAGE_PREVIEW)) {
            if (mHostView.getLauncher().isInState(LauncherState.OVERVIEW)) {
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(toolbar, toViewAlpha,
                        null);
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(pageEye, pageEyeAlpha,
                        null);
            } else if (mHostView.getLauncher().isInState(LauncherState.QUICK_SWITCH)) {
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(toolbar, toViewAlpha,
                        null);
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(pageEye, pageEyeAlpha,
                        null);
            } else {
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(
                        toolbar, toViewAlpha, null);
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(pageEye, pageEyeAlpha,
                        null);
            }
        } else {
            PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(toolbar, toViewAlpha, null);
            PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(pageEye, pageEyeAlpha, null);
        }
    }

    private void resetFallenIconsWithoutAnim() {
        Launcher launcher = mHostView.getLauncher();
        // Acts only for a com.android.launcher.Launcher whose controller was told to delay the
        // fall reset until a folder opens.
        if (launcher instanceof com.android.launcher.Launcher) {
            IconFallenStatesTouchController fallenStatesTouchController =
                    ((com.android.launcher.Launcher) launcher).getIconFallenStatesTouchController();
            if (fallenStatesTouchController != null
                    && fallenStatesTouchController.shouldDelayTheFallResetUntilFolderOpened()) {
                fallenStatesTouchController.resetFallenIcons(false);
                // Clears the delay flag after resetting, so one request leads to one reset.
                fallenStatesTouchController.setShouldDelayTheFallResetUntilFolderOpened(false);
            }
        }
    }
}
