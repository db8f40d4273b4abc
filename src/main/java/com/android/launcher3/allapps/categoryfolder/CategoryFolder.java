/*
 * Shows one all-apps category as a full-screen overlay in the launcher drag layer, with its apps
 * in a recycler view inside the first cell layout page of the paged content. Opening runs through
 * animateOpen: it first reuses or closes any folder already shown, records the screen geometry of
 * the source category icon, binds the items, computes vertical margins in centerAboutIcon,
 * attaches to the drag layer and hands the animation to the extension object created in the
 * constructor. Closing runs through handleClose: it corrects the recorded icon position for
 * all-apps scroll and drag offsets, then either animates through the extension or calls
 * closeComplete, which detaches the view on a post and restores the source icon's alpha, dot and
 * selection state. The margin fields mFolderTopMargin, mBottomMargin and mContentTopMargin are
 * shared by layout, recycler setup and touch or hover hit testing. The static IS_FOLD_OPEN flag is
 * updated from setState and cleared on detach.
 */
package com.android.launcher3.allapps.categoryfolder;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppLimitLogger;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.config.ScreenInfo;
import com.android.common.logcontroller.ProviderLogController;
import com.android.common.util.AnimSpeedLogHelper;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.CallerTraceLogger;
import com.android.common.util.DebugLogUtils;
import com.android.common.util.FolerUtils;
import com.android.common.util.FontManager;
import com.android.common.util.LauncherAnimConfig;
import com.android.launcher.AnimationLogger;
import com.android.launcher.OplusPagedViewImpl;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.views.AllAppsBatchTipView;
import com.android.launcher.wallpaper.WallpaperResolver;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.IBubbleTextViewExt;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.OplusInvariantDeviceProfile;
import com.android.launcher3.OplusStackedBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.allapps.ActivityAllAppsContainerView;
import com.android.launcher3.allapps.BaseAllAppsContainerView;
import com.android.launcher3.allapps.OplusCategoryIconContainer;
import com.android.launcher3.allapps.OplusCategoryLayout;
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.dot.OplusCategoryDotInfo;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderPagedView;
import com.android.launcher3.folder.LauncherDelegate;
import com.android.launcher3.folder.big.stacked.StackedDrawable;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;
import com.android.launcher3.views.ClipPathView;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.animation.OplusAsyncAnimatorUtils;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.ext.core.ExtLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Measures itself to the full drag layer size and places the name and content through top margins
 * rather than by its own position; setClipPath ignores the path and only invalidates.
 */
public class CategoryFolder extends Folder implements ClipPathView {

    public static final String TAG = "CategoryFolder";
    protected static final boolean DEBUG = false;
    /**
     * getContentAreaWidth and getContentAreaHeight use the same floor of 5, written there as a
     * literal.
     */
    protected static final int MIN_CONTENT_DIMEN = 5;
    /**
     * Static, so it holds whatever the most recent setState or onDetachedFromWindow call on any
     * instance wrote.
     */
    private static final AtomicBoolean IS_FOLD_OPEN = new AtomicBoolean(false);
    public ImageView mContentBackground;
    public FrameLayout mFolderContentRoot;
    public boolean mIsOpenAnimRunning = false;
    /**
     * Created in the constructor with this folder as its base; opening and closing animations,
     * blur fading, dot animation and item-change notifications are all delegated to it.
     */
    public ICategoryExt sOPlusFolderExtV2;
    protected LauncherDelegate mLauncherDelegate;
    public CategoryPagedView mContent;
    protected AllAppsBatchTipView mBatchTipButtonDialog;
    public ImageView mContentAnimationBackground;
    protected OplusCategoryIconContainer mFolderIcon;
    /**
     * These three values are handed to the spring built in startNameContentAnimation.
     */
    private static final float CATEGORY_MINIMUN_CHANGE = 0.001f;
    private static final float CATEGORY_TRANSLATE_BOUNCE = 0.25f;
    private static final float CATEGORY_TRANSLATE_RESPONSE = 0.5f;

    /**
     * Debug export maps 0 to 2 to state names; setState writes it, and animateOpen also assigns it
     * directly.
     */
    @ViewDebug.ExportedProperty(category = "launcher", mapping = {
            @ViewDebug.IntToString(from = 0, to = "STATE_CLOSED"),
            @ViewDebug.IntToString(from = 1, to = "STATE_ANIMATING"),
            @ViewDebug.IntToString(from = 2, to = "STATE_OPEN")
    })
    int mState = 0;

    /**
     * Runs only after an animated close, from the posted block in closeComplete, and is cleared
     * there in every case.
     */
    private Runnable mCloseCompleteRunnable;
    /**
     * Screen position of the last slot child of the category icon container, captured at open by
     * updateStackAppParam; the y value is shifted by onlyUpdateStackAppParamY and corrected for
     * scroll and drag offsets in handleClose.
     */
    private int[] mCategoryIconLocation = new int[2];
    /**
     * Translation of the enclosing category layout at open time; handleClose subtracts each
     * non-zero component from the icon location and then zeroes it, so it is subtracted at most
     * once per open.
     */
    private int[] mCategoryDragOffset = new int[2];
    private float mCategoryIconWidth = 0.0f;
    private float mCategoryIconHeight = 0.0f;
    /**
     * Wrapper top margin resource stored at the end of onMeasure, so margin calculations made
     * before the first measure pass use 0.
     */
    private int mContentMarginNameHeight = 0;
    /**
     * Scroll y of the active all-apps recycler recorded at open and added back to the icon y in
     * handleClose before being zeroed.
     */
    private int mAllAppOverScrollY = 0;
    /**
     * 0 in right-to-left layouts, otherwise the width of the all-apps paged content view; returned
     * by getLastScrollX.
     */
    private int mAllAppCurrentScrollX = 0;
    private Rect mIconBoundsRect = new Rect();

    public ActivityContext mActivityContext;
    /**
     * Top of the content area: space height plus folder top margin plus wrapper margin plus name
     * height. Touch and hover interception treat y at or above this value as outside the content.
     */
    private int mContentTopMargin = 0;
    /**
     * A recorded value of 0 on either axis is read by onTouchEvent as no down event, so the up
     * handler then takes the plain reset path.
     */
    private float mDownX = 0.0F;
    private float mDownY = 0.0F;
    /**
     * Cleared once movement since the down point exceeds the touch slop, which turns a tap into a
     * drag.
     */
    private boolean mIsClick = true;
    /**
     * Accumulated by addDeltaScrollYWhenClosing and summed with mOverScrollY in
     * getDeltaScrollYWhenClosing; both are zeroed by resetDeltaScrollYAfterComplete.
     */
    private int mDeltaScrollY = 0;
    private int mOverScrollY = 0;
    private int mMinScrollSlop;
    /**
     * Visible row count from the last layout; updateAndAnimateContent returns early when a new
     * count matches it, so unchanged rows cost no relayout.
     */
    private int mCurrentRow = 0;
    private volatile boolean mIsQuitAllApp = false;
    /**
     * Set when the open animation starts and cleared in handleClose; while it is false,
     * interceptOutsideTouch swallows outside taps without closing.
     */
    private volatile boolean mOpenAnimateStart = false;
    /**
     * Space left below the folder, computed with mFolderTopMargin by centerAboutIcon and
     * updateAndAnimateContent; it drives the recycler footer height and whether scrolling is
     * enabled.
     */
    private volatile int mBottomMargin = 0;
    private volatile int mFolderTopMargin = 0;
    /**
     * All-apps selection state recorded at open; tryCloseOpenFolder compares it with the current
     * state to decide whether item selection must be resynced.
     */
    private volatile boolean mIsInSelect = false;

    public CategoryFolder(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The extension is created first because later setup and every animation path call into
        // it.
        sOPlusFolderExtV2 = ExtLoader.type(ICategoryExt.class).base(this).create();
        setAlwaysDrawnWithCacheEnabled(false);

        ActivityContext activity = (ActivityContext) ActivityContext.lookupContext(context);
        mActivityContext = activity;
        mLauncherDelegate = LauncherDelegate.from(activity);
        setFocusableInTouchMode(true);
        // Touch slop scaled for this display, the threshold onTouchEvent uses to tell a tap from a
        // move.
        mMinScrollSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Returns without effect if a close animation is already running; otherwise the extension
     * prepares its UI, then starts the closing animation with false as the first argument.
     * handleClose passes its quitAllApp flag as needCorner.
     */
    private void animateClosed(boolean needCorner) {
        if (this.mIsAnimatingClosed) {
            return;
        }
        this.sOPlusFolderExtV2.doCategoryUIFirst();
        this.sOPlusFolderExtV2.startCategoryAnimation(false, false, needCorner);
    }

    /**
     * Inflates the layout with no parent and gives the result to the callback. A null launcher
     * logs and returns without calling back, and any exception, including a failed cast of the
     * inflated root, is logged and the callback is not invoked.
     */
    public static void fromXml(Launcher launcher, InflateCallback callback) {
        LayoutInflater inflater;
        if (launcher == null) {
            LogUtils.i(TAG, "fromXml, launcher == null, return null");
            return;
        }
        try {
            inflater = launcher.getLayoutInflater();
            CategoryFolder categoryFolder = (CategoryFolder) inflater.inflate(R.layout.oplus_category_folder_layout, null);
            callback.afterInflateFolder(launcher, categoryFolder);
        } catch (Exception e) {
            LogUtils.e(TAG, "fromXml error", e);
        }
    }

    /**
     * Returns the first page of the paged content when it is a CellLayout, else null.
     */
    private CellLayout getCellLayout() {
        if (mContent == null) {
            return null;
        }
        View childAt = mContent.getChildAt(0);
        if (childAt instanceof CellLayout) {
            return (CellLayout) childAt;
        }
        return null;
    }

    /**
     * Adds the space height, the measured name height and the wrapper margin, so it only gives
     * real values after onMeasure has run.
     */
    private int getContentMarginTop() {
        int measuredHeight = mFolderName.getMeasuredHeight();
        return mContext.getResources().getDimensionPixelSize(R.dimen.category_space_height)
                + measuredHeight + mContentMarginNameHeight;
    }

    /**
     * The mask passed here is the same bit that isOfType accepts next to TYPE_FOLDER, which lets
     * the open-view lookup match this class.
     */
    public static CategoryFolder getOpen(ActivityContext activityContext) {
        return AbstractFloatingView.getOpenView(activityContext, 1073741824);
    }

    public static boolean isFolderOpened(ActivityContext activityContext) {
        return getOpen(activityContext) != null;
    }

    /**
     * Rebinds positions starting at 1, realCount items in all, only when realCount lies between 1
     * and itemCount minus 1; for example realCount 8 with 10 items rebinds positions 1 to 8, and
     * position 0 is never rebound here.
     */
    private void notifyCategoryAdapterSelectionRefresh() {
        RecyclerView categoryRecyclerView = getCategoryRecyclerView();
        if (categoryRecyclerView == null || categoryRecyclerView.getAdapter() == null) {
            LogUtils.i(TAG, "notifyCategoryAdapterSelectionRefresh return");
            return;
        }
        RecyclerView.Adapter adapter = categoryRecyclerView.getAdapter();
        int realCount = 0;
        if (adapter instanceof CategoryAdapter) {
            CategoryAdapter categoryAdapter = (CategoryAdapter) adapter;
            realCount = categoryAdapter.getItemRealCount();
            if (realCount > 0 && realCount < categoryAdapter.getItemCount()) {
                categoryAdapter.notifyItemRangeChanged(1, realCount);
            }
        }
    }

    public static boolean matchesTargetPackage(WorkspaceItemInfo info, String packageName) {
        return TextUtils.equals(info.getTargetPackage(), packageName);
    }

    /**
     * A null target component never matches, whatever string is passed.
     */
    public static boolean matchesTargetComponent(WorkspaceItemInfo info, String flattenedComponent) {
        ComponentName targetComponent = info.getTargetComponent();
        if (targetComponent != null) {
            return TextUtils.equals(targetComponent.flattenToString(), flattenedComponent);
        }
        return false;
    }

    /**
     * Empties the info's contents list in place, so every holder of that list sees it empty, then
     * notifies the extension and closes with animation.
     */
    public static void clearContentsAndClose(CategoryFolder categoryFolder) {
        List<WorkspaceItemInfo> contents = categoryFolder.mInfo.contents;
        contents.clear();
        categoryFolder.sOPlusFolderExtV2.notifyItemChange(categoryFolder.mInfo.contents);
        categoryFolder.handleClose(true);
    }

    /**
     * Content top margin is space height plus mFolderTopMargin plus mContentMarginNameHeight plus
     * the name's layout-param height; for example 20 + 100 + 8 + 40 gives 168. The result is also
     * stored for setRecycleViewParam and touch hit testing.
     */
    private void setContentParam() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFolderName.getLayoutParams();
        int folderTopMargin = this.mFolderTopMargin;
        mContentTopMargin = mContext.getResources().getDimensionPixelSize(R.dimen.category_space_height) + folderTopMargin;
        mContentTopMargin += mContentMarginNameHeight;
        int height = layoutParams.height;
        FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) mContent.getLayoutParams();
        mContentTopMargin += height;
        contentLayoutParams.topMargin = mContentTopMargin;
        mContent.setLayoutParams(contentLayoutParams);
    }

    /**
     * When the recycler's child at index 1 is a BubbleTextView, its icon's left inset is added to
     * the padding, so the name lines up with the icon edge; for example 24 + 12 gives 36 on both
     * sides. Otherwise the padding is used as given.
     */
    private void setNamePadding(int padding) {
        ViewGroup categoryRecyclerView = getCategoryRecyclerView();
        if (categoryRecyclerView != null) {
            View childAt = categoryRecyclerView.getChildAt(1);
            if (childAt instanceof BubbleTextView) {
                BubbleTextView bubbleTextView = (BubbleTextView) childAt;
                Rect rect = new Rect();
                bubbleTextView.getIconBounds(rect);
                padding += rect.left;
            }
        }
        mFolderName.setPadding(padding, 0, padding, 0);
    }

    /**
     * Places the name at space height below the folder top margin, matching the start of the
     * content margin in setContentParam.
     */
    private void setNameParam() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFolderName.getLayoutParams();
        int folderTopMargin = this.mFolderTopMargin;
        layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.category_space_height) + folderTopMargin;
        mFolderName.setLayoutParams(layoutParams);
    }

    /**
     * The footer fills the gap between the decoration height and the bottom margin: decoration 60
     * with bottom margin 20 gives a 40 footer, and a bottom margin of 80 gives 0. Scrolling is
     * enabled when rows hit the cap or the bottom margin is below the decoration. It reads
     * mContentTopMargin, so setContentParam must run first.
     */
    private void setRecycleViewParam(boolean rowsCapped, boolean isTablet) {
        int dimensionPixelSize;
        if (isTablet) {
            dimensionPixelSize = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.category_item_bottom_decoration_tablet);
        } else {
            dimensionPixelSize = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.category_item_bottom_decoration);
        }
        CategoryFolderRecyclerView categoryRecyclerView = getCategoryRecyclerView();
        if (categoryRecyclerView != null) {
            categoryRecyclerView.updateMarginTop(this.mContentTopMargin, this.mBottomMargin);
            RecyclerView.Adapter adapter = categoryRecyclerView.getAdapter();
            if (adapter instanceof CategoryAdapter) {
                ((CategoryAdapter) adapter).updateFooterHeight(
                        this.mBottomMargin > dimensionPixelSize ? 0 : dimensionPixelSize - this.mBottomMargin);
            }
            RecyclerView.LayoutManager layoutManager = categoryRecyclerView.getLayoutManager();
            if (layoutManager instanceof CategoryGridLayoutManager) {
                CategoryGridLayoutManager categoryGridLayoutManager = (CategoryGridLayoutManager) layoutManager;
                categoryGridLayoutManager.setScrollEnabled(rowsCapped || this.mBottomMargin < dimensionPixelSize);
                int folderTopMargin = this.mFolderTopMargin;
                categoryGridLayoutManager.setExtraSpace(
                        folderTopMargin + mContext.getResources().getDimensionPixelSize(R.dimen.category_space_height),
                        this.mBottomMargin);
            }
        }
    }

    /**
     * mFolderTopMargin is already updated when this runs, but the layout params are not, so
     * translating the root by the margin difference moves the content to where the new margins
     * will put it. The end listener then swaps the translation back to 0 and applies the margins,
     * which leaves the final position set by layout alone.
     */
    private void startNameContentAnimation(int targetTranslationY) {
        COUISpringAnimation springAnimation = new COUISpringAnimation(mFolderContentRoot, COUIDynamicAnimation.t, targetTranslationY);
        COUISpringForce springForce = springAnimation.A;
        springForce.a(CATEGORY_TRANSLATE_BOUNCE);
        springForce.d(CATEGORY_TRANSLATE_RESPONSE);
        springAnimation.k(CATEGORY_MINIMUN_CHANGE);
        springAnimation.a(new COUIDynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(COUIDynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
                mFolderContentRoot.setTranslationY(0.0F);
                CategoryFolder.applyNameParam(CategoryFolder.this);
                CategoryFolder.applyContentParam(CategoryFolder.this);
            }
        });
        springAnimation.v();
    }

    /**
     * Static helper so the deferred lambda in bind can forward the new contents to the extension.
     */
    public static void notifyContentChanged(CategoryFolder categoryFolder, FolderInfo folderInfo) {
        List<WorkspaceItemInfo> contents = folderInfo.contents;
        categoryFolder.sOPlusFolderExtV2.notifyItemChange(contents);
    }

    /**
     * Returns true when the caller must stop, because an existing folder is still opening or has
     * just been reopened. Returns false when there is none, or when it was closed because it
     * belongs to another icon or is flagged to quit all apps. The comparison of select state and
     * the delta scroll use this instance's fields, while the reopening steps act on the found
     * folder.
     */
    private boolean tryCloseOpenFolder(BaseAllAppsContainerView<?> baseAllAppsContainerView) {
        boolean inSelectState = false;
        CategoryFolder categoryFolder = AbstractFloatingView.getAnyView(mActivityContext, 1073741824);
        if (categoryFolder == null) {
            return false;
        }
        // A folder already open or still opening is left alone, so a repeated open request does
        // nothing.
        if (categoryFolder.sOPlusFolderExtV2.isFolderRealOpened() || categoryFolder.mIsOpen) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("Folder", TAG, " animateOpen: last folder is opening, return");
            }
            return true;
        } else if (Launcher.getLauncher(mContext) != null) {
            Launcher launcher = Launcher.getLauncher(mContext);
            inSelectState = launcher.isAllAppsViewInSelectState();
        }
        // A folder from a different category icon is hidden at once by zeroing translation and
        // alpha, then closed without animation so this one can open.
        if (getCategoryFolderIcon() != categoryFolder.getCategoryFolderIcon()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("Folder", TAG, "tryCloseOpenFolder other folder");
            }
            OplusAsyncAnimatorUtils.setTranslationY(categoryFolder, 0.0f);
            OplusAsyncAnimatorUtils.setTranslationX(categoryFolder, 0.0f);
            OplusAsyncAnimatorUtils.setAlpha(categoryFolder, 0.0f);
            categoryFolder.close(false);
            return false;
        } else if (categoryFolder.getIsQuitAllApp()) {
            categoryFolder.close(false);
            return false;
        } else if (mIsInSelect != inSelectState) {
            resetSelectState(inSelectState, false);
            if (baseAllAppsContainerView != null) {
                baseAllAppsContainerView.showGaussianBlurViewForFolder();
                categoryFolder.onlyUpdateStackAppParamY(mDeltaScrollY);
            }
            categoryFolder.mIsOpen = true;
            OplusAsyncAnimatorUtils.setTranslationY(categoryFolder, 0.0f);
            OplusAsyncAnimatorUtils.setTranslationX(categoryFolder, 0.0f);
            // The icon alpha flag is only set when no scroll happened during closing, then the
            // deltas are reset and the selection rows are refreshed.
            categoryFolder.startCategoryAnimation(true, mDeltaScrollY == 0);
            categoryFolder.resetDeltaScrollYAfterComplete();
            categoryFolder.notifyCategoryAdapterSelectionRefresh();
            return true;
        } else {
            if (baseAllAppsContainerView != null) {
                baseAllAppsContainerView.showGaussianBlurViewForFolder();
                categoryFolder.onlyUpdateStackAppParamY(mDeltaScrollY);
            }
            categoryFolder.mIsOpen = true;
            OplusAsyncAnimatorUtils.setTranslationY(categoryFolder, 0.0f);
            OplusAsyncAnimatorUtils.setTranslationX(categoryFolder, 0.0f);
            categoryFolder.startCategoryAnimation(true, mDeltaScrollY == 0);
            categoryFolder.resetDeltaScrollYAfterComplete();
            categoryFolder.notifyCategoryAdapterSelectionRefresh();
            return true;
        }
    }

    /**
     * Reads the container's child at maxChildCount minus 1, which must exist and be a
     * BubbleTextView. Its screen location, icon bounds and size become the open and close
     * animation anchor, and the parent layout's translation becomes the drag offset.
     */
    private void updateStackAppParam() {
        int maxChildCount = this.mFolderIcon.getMaxChildCount();
        BubbleTextView bubbleTextView = (BubbleTextView) this.mFolderIcon.getChildAt(maxChildCount - 1);
        bubbleTextView.getLocationOnScreen(mCategoryIconLocation);
        bubbleTextView.getIconBounds(mIconBoundsRect);
        mCategoryIconWidth = bubbleTextView.getWidth();
        mCategoryIconHeight = bubbleTextView.getHeight();
        ViewParent parent = this.mFolderIcon.getParent();
        if (parent instanceof OplusCategoryLayout) {
            OplusCategoryLayout oplusCategoryLayout = (OplusCategoryLayout) parent;
            mCategoryDragOffset[0] = (int) oplusCategoryLayout.getTranslationX();
            mCategoryDragOffset[1] = (int) oplusCategoryLayout.getTranslationY();
        }
    }

    /**
     * Static wrappers used from the spring end listener in startNameContentAnimation.
     */
    public static void applyContentParam(CategoryFolder categoryFolder) {
        categoryFolder.setContentParam();
    }

    public static void applyNameParam(CategoryFolder categoryFolder) {
        categoryFolder.setNameParam();
    }

    public void addDeltaScrollYWhenClosing(int deltaY) {
        mDeltaScrollY += deltaY;
    }

    /**
     * Does nothing without folder info or a launcher; otherwise empties and closes on the UI
     * thread.
     */
    public void animateCloseForEmpty() {
        if (mInfo == null || getLauncher() == null) {
            return;
        }
        getLauncher().runOnUiThread(() -> {
            clearContentsAndClose(CategoryFolder.this);
        });
    }

    /**
     * Keeps the batch tip view for exitEdit and passes it on through animateOpen to the list
     * variant.
     */
    public void animateOpen(AllAppsBatchTipView allAppsBatchTipView) {
        mBatchTipButtonDialog = allAppsBatchTipView;
        animateOpen();
    }

    /**
     * While closed, or when either info is null, this replaces the info, makes sure
     * custom-position drag layer params exist and copies a non-empty title. While open, it resizes
     * rows for the new item count, then notifies the extension, deferring that until the app
     * transition ends when returning to all apps. Only then is the new info stored.
     */
    @Override
    public void bind(FolderInfo folderInfo) {
        if (mInfo == null || folderInfo == null || !isOpen()) {
            mInfo = folderInfo;
            BaseDragLayer.LayoutParams layoutParams = (BaseDragLayer.LayoutParams) getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new BaseDragLayer.LayoutParams(0, 0);
                layoutParams.customPosition = true;
                setLayoutParams(layoutParams);
            }
            ItemInfo itemInfo = mInfo;
            if (itemInfo != null && !TextUtils.isEmpty(itemInfo.title)) {
                mFolderName.setText(mInfo.title);
                mFolderName.setHint((CharSequence) null);
            }
        } else {
            if (mInfo.contents.size() != folderInfo.contents.size()) {
                updateAndAnimateContent(folderInfo.contents.size(), true);
            }
            com.android.launcher3.Launcher launcher = mLauncherDelegate.getLauncher();
            if ((launcher instanceof com.android.launcher.Launcher) && ((com.android.launcher.Launcher) launcher).isBackToAllApps()) {
                // Defer the content refresh until the app transition back to all apps has ended
                ((com.android.launcher.Launcher) launcher).getAppTransitionManager()
                        .checkAllTransitionEnded(() -> notifyContentChanged(CategoryFolder.this, folderInfo));
            } else {
                sOPlusFolderExtV2.notifyItemChange(folderInfo.contents);
            }
            mInfo = folderInfo;
        }
    }

    public void cancelAllAnimations() {
        sOPlusFolderExtV2.cancelAllAnimations();
    }

    /**
     * Rows are the item count divided by columns, rounded up and capped: 10 items in 4 columns
     * gives (10 + 3) / 4 = 3. With rows at or past the center row the folder is top-aligned.
     * Otherwise leftover height is split evenly, for example 800 into 400 above and 400 below. If
     * that half is smaller than the bottom decoration, it falls back to top alignment.
     */
    public void centerAboutIcon(int itemCount) {
        DeviceProfile deviceProfile = ((InvariantDeviceProfile) InvariantDeviceProfile.INSTANCE
                .get(getContext())).getDeviceProfile(getContext());
        boolean isTablet = deviceProfile.config().isTablet();
        int categoryColumn = deviceProfile.categoryFolder().getCategoryColumn();
        int categoryCenterRow = deviceProfile.categoryFolder().getCategoryCenterRow();
        int categoryRow = deviceProfile.categoryFolder().getCategoryRow();
        int rows = ((itemCount + categoryColumn) - 1) / categoryColumn;
        if (rows > categoryRow) {
            rows = categoryRow;
        }
        boolean isTopAligned = rows >= categoryCenterRow;
        mCurrentRow = rows;
        // Adds the navigation bar height back in three-button mode only, before the drag layer's
        // bottom inset is subtracted.
        int realNavigationBarHeight = DisplayController.INSTANCE.get(mContext).isInThreeButtonMode()
                ? ScreenInfo.getRealNavigationBarHeight(mContext, true)
                : 0;
        BaseDragLayer.LayoutParams layoutParams = (BaseDragLayer.LayoutParams) getLayoutParams();
        DragLayer dragLayer = (DragLayer) getLauncher().findViewById(R.id.drag_layer);
        int folderRealHeight = getFolderRealHeight();
        int height = (dragLayer.getHeight() + realNavigationBarHeight - dragLayer.getInsets().bottom)
                - folderRealHeight;
        int bottomMargin = height / 2;
        this.mFolderTopMargin = isTopAligned ? 0 : bottomMargin;
        if (isTopAligned) {
            bottomMargin = height;
        }
        this.mBottomMargin = bottomMargin;
        int dimensionPixelSize = isTablet
                ? mContext.getResources().getDimensionPixelSize(
                R.dimen.category_item_bottom_decoration_tablet)
                : mContext.getResources().getDimensionPixelSize(
                R.dimen.category_item_bottom_decoration);
        if (this.mBottomMargin < dimensionPixelSize && !isTopAligned) {
            this.mFolderTopMargin = 0;
            this.mBottomMargin = height;
        }
        // The folder covers the whole drag layer at its origin; the visible panel is placed only
        // through the name and content margins.
        layoutParams.width = dragLayer.getWidth();
        layoutParams.height = dragLayer.getHeight();
        layoutParams.x = 0;
        layoutParams.y = 0;
        // Order matters: setContentParam reads the new mFolderTopMargin, and setRecycleViewParam
        // reads the mContentTopMargin that setContentParam stores.
        setNameParam();
        setContentParam();
        setRecycleViewParam(rows >= categoryRow, isTablet);
        setNamePadding(deviceProfile.categoryFolder().getCategoryNamePaddingLeftRight());
    }

    /**
     * Stops a running dot animation during opening first, then deselects every item with
     * animation.
     */
    public void clearSelectedViewsInCategoryFolder() {
        if (mIsOpenAnimRunning) {
            sOPlusFolderExtV2.cancelDotAnimation();
        }
        resetSelectState(false, true);
    }

    /**
     * Marks every item selected with animation, then rebinds the whole adapter; without a recycler
     * or adapter only the first two steps run.
     */
    public void clearSelectedViewsInCategoryFolderForCancel() {
        if (mIsOpenAnimRunning) {
            sOPlusFolderExtV2.cancelDotAnimation();
        }
        resetSelectState(true, true);
        RecyclerView categoryRecyclerView = getCategoryRecyclerView();
        if (categoryRecyclerView == null || categoryRecyclerView.getAdapter() == null) {
            return;
        }
        categoryRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Delta scroll is reset and the state set to closed synchronously, while detaching and icon
     * restore are posted to the parent; when there is no parent only the synchronous part runs.
     * The posted block reads mInfo when it runs.
     */
    @Override
    public void closeComplete(boolean wasAnimated) {
        resetDeltaScrollYAfterComplete();
        BaseDragLayer baseDragLayer = (BaseDragLayer) getParent();
        if (baseDragLayer != null) {
            clearFocus();
            baseDragLayer.post(() -> {
                if (wasAnimated) {
                    Runnable runnable = mCloseCompleteRunnable;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                mCloseCompleteRunnable = null;
                baseDragLayer.removeView(CategoryFolder.this);
                if (AppFeatureUtils.isTablet()) {
                    baseDragLayer.setFocusable(true);
                    baseDragLayer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
                cancelAllAnimations();
                int size = mInfo.contents.size();
                // When there are more items than container slots, only the last child, the stacked
                // one, is restored: full alpha, drawable alpha 255, tablet focus, and its dot
                // state reapplied with the open flag cleared.
                if (size > mFolderIcon.getMaxChildCount()) {
                    int childCount = mFolderIcon.getChildCount();
                    BubbleTextView bubbleTextView = (BubbleTextView) mFolderIcon
                            .getChildAt(childCount - 1);
                    if (bubbleTextView != null) {
                        bubbleTextView.setIconAlpha(1.0f);
                        Drawable icon = bubbleTextView.getIcon();
                        if (icon instanceof StackedDrawable) {
                            StackedDrawable stackedDrawable = (StackedDrawable) icon;
                            if (LogUtils.isLoggableInfo()) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("StackedIconAlpha closeComplete post setIconAlpha(1f), ");
                                sb.append("childStackedApp=");
                                sb.append(stackedDrawable.hashCode());
                                sb.append(" stackDrawable alpha=");
                                sb.append(stackedDrawable.getAlpha());
                                LogUtils.i(TAG, sb.toString());
                            }
                            stackedDrawable.setAlpha(255);
                        }
                        if (bubbleTextView instanceof OplusStackedBubbleTextView) {
                            if (AppFeatureUtils.isTablet()) {
                                bubbleTextView.requestFocus();
                            }
                        }

                        if (bubbleTextView.mDotInfo instanceof OplusCategoryDotInfo) {
                            OplusCategoryDotInfo oplusCategoryDotInfo = (OplusCategoryDotInfo) bubbleTextView.mDotInfo;
                            oplusCategoryDotInfo.setIsFoldOpened(false);
                            if (bubbleTextView.getTag() instanceof ArrayList) {
                                bubbleTextView.applyDotState((ArrayList) bubbleTextView.getTag(), true);
                            }
                        }
                    }
                } else if (size > 0) {
                    int i = 0;
                    while (i < size) {
                        BubbleTextView bubbleTextView = (BubbleTextView) mFolderIcon.getChildAt(i);
                        if (bubbleTextView != null) {
                            bubbleTextView.setIconAlpha(1.0f);
                            boolean inSelectState = getLauncher().isAllAppsViewInSelectState();
                            IBubbleTextViewExt oplusBubbleTextViewExtV2 = bubbleTextView.mOPlusBtvExtV2;
                            if (oplusBubbleTextViewExtV2 != null) {
                                if (inSelectState) {
                                    oplusBubbleTextViewExtV2.applySelectedState(true, 0, true);
                                } else {
                                    oplusBubbleTextViewExtV2.forceHideDot(false, true);
                                }
                            }
                        }
                        i++;
                    }
                }
            });
        }
        clearFocus();
        setState(STATE_CLOSED);
        setAnimateClosing(false);
    }

    /**
     * Animates only if the caller asks and system animators are enabled, and passes quitAllApp as
     * true.
     */
    public void closeQuitAllApp(boolean animate) {
        handleClose(animate & ValueAnimator.areAnimatorsEnabled(), true);
        injectClose();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Every event is dropped while the close animation runs, so no tap can reach items that
        // are disappearing.
        if (isAnimateClosing()) {
            if (LogUtils.isLoggableInfo()) {
                StringBuilder sb = new StringBuilder();
                sb.append("touchEvent on animating closed, ev = ");
                sb.append(motionEvent.toString());
                LogUtils.i(TAG, sb.toString());
            }
            return false;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void endAppTransitionIfPossible() {
        // Closes floating views of the type chosen by the animation config, without animation.
        int types = LauncherAnimConfig.INSTANCE.isAdaptiveLowWithIconAnim()
                ? AbstractFloatingView.TYPE_CATEGORY
                : AbstractFloatingView.TYPE_LISTENER;
        AbstractFloatingView.closeOpenViews(
                Launcher.getLauncher(mContext), false, types);
    }

    public void exitEdit() {
        // Requires that a batch tip view was given to animateOpen before this is called.
        mBatchTipButtonDialog.animateClose(true);
    }

    /**
     * Returning null leaves key focus searches started from this view with no next view.
     */
    @Override
    public View focusSearch(int direction) {
        return null;
    }

    public ActivityContext getActivityContext() {
        return mActivityContext;
    }

    public OplusCategoryIconContainer getCategoryFolderIcon() {
        return mFolderIcon;
    }

    /**
     * Returns the field itself, so changes made by the caller reach the stored bounds.
     */
    public Rect getCategoryIconBounds() {
        return mIconBoundsRect;
    }

    public float getCategoryIconHeight() {
        return mCategoryIconHeight;
    }

    public float getCategoryIconLocationX() {
        return mCategoryIconLocation[0];
    }

    public float getCategoryIconLocationY() {
        return mCategoryIconLocation[1];
    }

    public float getCategoryIconWidth() {
        return mCategoryIconWidth;
    }

    /**
     * Follows paged content, then first page CellLayout, then its shortcuts container, then that
     * container's first child; it returns null if any step is missing or has another type.
     */
    public CategoryFolderRecyclerView getCategoryRecyclerView() {
        if (mContent == null) {
            return null;
        }
        View childAt = mContent.getChildAt(0);
        if (childAt instanceof CellLayout) {
            ViewGroup shortcutsAndWidgets = ((CellLayout) childAt).getShortcutsAndWidgets();
            if (shortcutsAndWidgets != null) {
                View firstChild = shortcutsAndWidgets.getChildAt(0);
                if (firstChild instanceof CategoryFolderRecyclerView) {
                    return (CategoryFolderRecyclerView) firstChild;
                }
            }
        }
        return null;
    }

    @Override
    public FolderPagedView getContent() {
        return this.mContent;
    }

    /**
     * The height is floored at 5, and 5 is also returned when there is no content view.
     */
    @Override
    public int getContentAreaHeight() {
        FolderPagedView folderPagedView = this.mContent;
        if (folderPagedView == null) {
            return 5;
        }
        int desiredHeight = folderPagedView.getDesiredHeight();
        return Math.max(desiredHeight, 5);
    }

    @Override
    public int getContentAreaWidth() {
        CategoryPagedView categoryPagedView = this.mContent;
        if (categoryPagedView == null) {
            return 5;
        }
        int desiredWidth = categoryPagedView.getDesiredWidth();
        return Math.max(desiredWidth, 5);
    }

    /**
     * Adds the scroll collected during closing to the latest overscroll value.
     */
    public int getDeltaScrollYWhenClosing() {
        return mDeltaScrollY + mOverScrollY;
    }

    /**
     * Content top offset plus content height; for example 168 plus 900 gives 1068. centerAboutIcon
     * and updateAndAnimateContent subtract it from the available height.
     */
    public int getFolderRealHeight() {
        return getContentMarginTop() + getContentAreaHeight();
    }

    @Override
    public int getFolderWidth() {
        // Requires mContent to be set, unlike the content-area getters.
        return getPaddingLeft() + getPaddingRight() + mContent.getDesiredWidth();
    }

    public boolean getIsQuitAllApp() {
        return mIsQuitAllApp;
    }

    public int getLastScrollX() {
        return mAllAppCurrentScrollX;
    }

    @Override
    public Launcher getLauncher() {
        return mLauncherDelegate.getLauncher();
    }

    @Override
    public void handleClose(boolean animate) {
        handleClose(animate, false);
    }

    /**
     * During an accessible drag, the touch is intercepted unless it is over the drop target bar.
     * Otherwise it always returns true, closing with animation only after the open animation has
     * started.
     */
    public boolean interceptOutsideTouch(MotionEvent motionEvent, BaseDragLayer baseDragLayer,
            CategoryFolder categoryFolder) {
        if (getLauncher().getAccessibilityDelegate().isInAccessibleDrag()) {
            return !baseDragLayer.isEventOverView(getLauncher().getDropTargetBar(), motionEvent);
        }
        if (!mOpenAnimateStart) {
            return true;
        }
        categoryFolder.close(true);
        return true;
    }

    @Override
    public boolean isOfType(int type) {
        // Matches the folder type or the category bit that getOpen and tryCloseOpenFolder pass.
        return (type & TYPE_FOLDER) != 0 || (0x40000000 & type) != 0;
    }

    @Override
    public void onAttachedToWindow() {
        // Focus is requested as the view attaches, using the focusable-in-touch-mode setting from
        // the constructor.
        requestFocus();
        super.onAttachedToWindow();
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            return false;
        }
        // Only a down event outside this view's bounds is considered; the parent must be a
        // BaseDragLayer.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        BaseDragLayer baseDragLayer = (BaseDragLayer) getParent();
        if (!baseDragLayer.isEventOverView(this, motionEvent) &&
                interceptOutsideTouch(motionEvent, baseDragLayer, this)) {
            return true;
        }
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears the shared open flag even if setState never reached the closed state.
        IS_FOLD_OPEN.set(false);
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The device profile is fetched with its result ignored.
        mActivityContext.getDeviceProfile();
        mContent = findViewById(R.id.folder_content);
        mContent.setPadding(0, 0, 0, 0);
        mContent.setFolder(this);
        mFooter = findViewById(R.id.folder_footer);
        // The inherited footer is hidden and the content padding zeroed so the content margins
        // alone place the items.
        mFooter.setVisibility(View.GONE);
        FontManager.setSuitableFontSize(mFolderName, getLauncher(), R.dimen.category_name_text_size, 2);
        mContentAnimationBackground = (ImageView) findViewById(R.id.folder_animator_background);
        mContentAnimationBackground.setForceDarkAllowed(false);
        int backgroundResId = R.drawable.folder_icon_bg;
        // A bright workspace wallpaper selects the bright variant of the animation background.
        if (WallpaperResolver.isWorkspaceWpBright()) {
            backgroundResId = R.drawable.folder_icon_bg_bright;
        }
        Drawable drawable = mContext.getDrawable(backgroundResId);
        mContentAnimationBackground.setBackground(drawable);
        mFolderContentRoot = (FrameLayout) findViewById(R.id.folder_content_root);
        mContentBackground = (ImageView) findViewById(R.id.folder_content_background);
        // The content background starts invisible at alpha 0; simple mode, and the big simple
        // variant after it, only change its height.
        if (mContentBackground != null) {
            mContentBackground.setAlpha(0.0f);
            ViewGroup.LayoutParams layoutParams = mContentBackground.getLayoutParams();
            if (LauncherModeManager.getInstance().isInSimpleMode()) {
                layoutParams.height = getResources()
                        .getDimensionPixelSize(R.dimen.insimplemode_folder_content_background_height);
                if (AppFeatureUtils.INSTANCE.isBigSimpleModeSupport()) {
                    layoutParams.height = getResources().getDimensionPixelSize(
                            R.dimen.inBigSimplemode_folder_content_background_height);
                }
                mContentBackground.setLayoutParams(layoutParams);
            }
            mContentBackground.setVisibility(View.GONE);
        }
        mFolderName.setCursorVisible(false);
        if (ProviderLogController.getDrawBackground()) {
            setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
        }
    }

    /**
     * Consumes every hover event that reaches this view.
     */
    @Override
    public boolean onHoverEvent(MotionEvent motionEvent) {
        return true;
    }

    /**
     * Hovers below the folder bottom or at or above the content top are intercepted: with top
     * margin 400, height 1200 and content top 480, only y above 480 and up to 1600 reach children.
     */
    @Override
    public boolean onInterceptHoverEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            return false;
        }
        float y = motionEvent.getY();
        return y > ((float) (mFolderTopMargin + getFolderRealHeight())) || y <= ((float) mContentTopMargin);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Uses the same band as hover; an intercepted down goes to onTouchEvent, where a tap
        // outside the content closes the folder.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN &&
                (motionEvent.getY() > ((float) (mFolderTopMargin + getFolderRealHeight())) || motionEvent.getY() <= ((float) mContentTopMargin))
        ) {
            return true;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without content it returns before measuring anything.
        if (mContent == null) {
            return;
        }
        int contentAreaWidth = getContentAreaWidth();
        int contentAreaHeight = getContentAreaHeight();
        int nameWidthSpec = View.MeasureSpec.makeMeasureSpec(contentAreaWidth,
                MeasureSpec.EXACTLY);
        int dimensionPixelSize = getResources()
                .getDimensionPixelSize(R.dimen.category_name_height);
        // The name is measured to the exact content width, with the name height resource passed
        // directly as the height spec.
        mFolderName.measure(nameWidthSpec, dimensionPixelSize);
        int contentWidthSpec = View.MeasureSpec.makeMeasureSpec(contentAreaWidth,
                MeasureSpec.EXACTLY);
        int contentHeightSpec = View.MeasureSpec.makeMeasureSpec(contentAreaHeight,
                MeasureSpec.EXACTLY);
        int wrapperMarginTop = 0;
        if (mContent != null) {
            mContent.measure(contentWidthSpec, contentHeightSpec);
            wrapperMarginTop = mContent.getResources()
                    .getDimensionPixelSize(R.dimen.category_content_wrapper_margin_top);
        }
        BaseDragLayer.LayoutParams layoutParams = (BaseDragLayer.LayoutParams) getLayoutParams();
        DragLayer dragLayer = (DragLayer) getLauncher().findViewById(R.id.drag_layer);
        int height = dragLayer.getHeight();
        int rootWidthSpec = View.MeasureSpec.makeMeasureSpec(contentAreaWidth,
                MeasureSpec.EXACTLY);
        int rootHeightSpec = View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        // A failure while measuring the content root is logged and measuring continues.
        try {
            mFolderContentRoot.measure(rootWidthSpec, rootHeightSpec);
        } catch (Exception e) {
            LogUtils.w(TAG, "mFolderContentRoot.measure err:" + e.getMessage());
        }
        // The view always takes the drag layer's size; the wrapper margin is stored last, so
        // getContentMarginTop sees it on later calls.
        setMeasuredDimension(dragLayer.getWidth(), dragLayer.getHeight());
        mContentMarginNameHeight = wrapperMarginTop;
    }

    /**
     * Shifts the recorded icon y by the scroll delta: y 900 with delta 50 becomes 850.
     */
    public void onlyUpdateStackAppParamY(int deltaY) {
        int[] location = mCategoryIconLocation;
        location[1] = location[1] - deltaY;
    }

    public void resetDeltaScrollYAfterComplete() {
        mDeltaScrollY = 0;
        mOverScrollY = 0;
    }

    @Override
    public void resetFolderAnimator() {
        sOPlusFolderExtV2.resetFolderAnimator();
    }

    /**
     * Applies the selected state to every adapter item; nothing happens unless the recycler's
     * adapter is a CategoryAdapter.
     */
    public void resetSelectState(boolean selected, boolean animate) {
        RecyclerView categoryRecyclerView = getCategoryRecyclerView();
        if (categoryRecyclerView != null && (categoryRecyclerView.getAdapter() instanceof CategoryAdapter)) {
            RecyclerView.Adapter adapter = categoryRecyclerView.getAdapter();
            ((CategoryAdapter) adapter).changeSelectOnAllItems(selected, animate);
        }
    }

    /**
     * animateClosed reads this flag to skip a second close animation.
     */
    public void setAnimateClosing(boolean animatingClosed) {
        this.mIsAnimatingClosed = animatingClosed;
    }

    @Override
    public void setClipPath(Path path) {
        invalidate();
    }

    public void setCompleteRunnable(Runnable runnable) {
        this.mCloseCompleteRunnable = runnable;
    }

    public void setFolderIcon(OplusCategoryIconContainer oplusCategoryIconContainer) {
        this.mFolderIcon = oplusCategoryIconContainer;
    }

    public void setIsQuitAllApp(boolean isQuitAllApp) {
        this.mIsQuitAllApp = isQuitAllApp;
    }

    /**
     * Logs the new state with its callers at info level. The static flag becomes true when open,
     * false when closed, and follows mIsOpen while animating; other values leave it unchanged.
     */
    @Override
    public void setState(int state) {
        if (LogUtils.isLoggableInfo()) {
            CallerTraceLogger.logWithCallers(AppLimitLogger.buildMessage(state, "newState = ", ", caller = "),
                    5, TAG);
        }
        this.mState = state;
        if (state == STATE_OPEN) {
            IS_FOLD_OPEN.set(true);
        } else if (state == STATE_CLOSED) {
            IS_FOLD_OPEN.set(false);
        } else if (state == STATE_ANIMATING) {
            IS_FOLD_OPEN.set(this.mIsOpen);
        }
    }

    /**
     * The extension prepares its UI and starts the opening animation with needIconAlpha and no
     * corner flag; marking the start lets outside taps close the folder.
     */
    public void startCategoryAnimation(boolean isOpen, boolean needIconAlpha) {
        this.sOPlusFolderExtV2.doCategoryUIFirst();
        this.sOPlusFolderExtV2.startCategoryAnimation(true, needIconAlpha, false);
        mOpenAnimateStart = true;
    }

    /**
     * Uses the same row math as centerAboutIcon but returns early when the row count is unchanged:
     * 5 items in 4 columns gives 2 rows. Height here excludes the folder, so with height 2000,
     * folder 900 and center row 3, top and bottom margins are 550 each. mContentTopMargin is not
     * recomputed here.
     */
    public void updateAndAnimateContent(int itemCount, boolean animate) {
        int topMargin;
        DeviceProfile deviceProfile = ((InvariantDeviceProfile) InvariantDeviceProfile.INSTANCE
                .get(getContext())).getDeviceProfile(getContext());
        int categoryColumn = deviceProfile.categoryFolder().getCategoryColumn();
        int categoryCenterRow = deviceProfile.categoryFolder().getCategoryCenterRow();
        int categoryRow = deviceProfile.categoryFolder().getCategoryRow();
        boolean isTablet = deviceProfile.config().isTablet();
        int rows = ((itemCount + categoryColumn) - 1) / categoryColumn;
        if (rows > categoryRow) {
            rows = categoryRow;
        }

        boolean isTopAligned = rows >= categoryCenterRow;
        if (rows == mCurrentRow) {
            return;
        }
        mCurrentRow = rows;
        CellLayout cellLayout = getCellLayout();
        if (cellLayout == null) {
            return;
        }
        // The grid and the recycler's span are resized to the new row count before the margins are
        // recomputed.
        cellLayout.setGridSize(categoryColumn, rows);
        View categoryRecyclerView = getCategoryRecyclerView();
        if (categoryRecyclerView == null) {
            return;
        }
        categoryRecyclerView
                .setLayoutParams(new CellLayoutLayoutParams(0, 0, categoryColumn, rows));
        int realNavigationBarHeight = DisplayController.INSTANCE
                .get(mContext).isInThreeButtonMode()
                ? ScreenInfo.getRealNavigationBarHeight(mContext, true)
                : 0;
        DragLayer dragLayer = (DragLayer) getLauncher().findViewById(R.id.drag_layer);
        int folderRealHeight = getFolderRealHeight();
        int height = (dragLayer.getHeight()
                + realNavigationBarHeight
                - dragLayer.getInsets().bottom);
        int decorationHeight = 0;
        if (isTopAligned) {
            topMargin = 0;
        } else {
            topMargin = (height - folderRealHeight) / 2;
        }
        int oldTopMargin = mFolderTopMargin;
        mFolderTopMargin = topMargin;
        mBottomMargin = isTopAligned ? height - folderRealHeight : topMargin;
        if (isTablet) {
            decorationHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.category_item_bottom_decoration_tablet);
        } else {
            decorationHeight = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.category_item_bottom_decoration);

        }

        // If the even split leaves less room below than the decoration needs, the folder is
        // top-aligned and all leftover space goes below.
        if (mBottomMargin < decorationHeight && !isTopAligned) {
            mFolderTopMargin = 0;
            mBottomMargin = height - folderRealHeight;
        }

        // Only a changed top margin with animation requested starts the spring; otherwise the
        // margins wait for a caller such as updateFolderInfo to apply them.
        if (oldTopMargin != mFolderTopMargin && animate) {
            startNameContentAnimation(this.mFolderTopMargin - oldTopMargin);
        }
        setRecycleViewParam(rows >= categoryRow, isTablet);
    }

    /**
     * Works only while open. With no component string every item of the package is removed,
     * otherwise only exact flattened-component matches. Rows are then resized without animation,
     * so the name and content margins are applied here directly before the extension is notified.
     */
    public void updateFolderInfo(String packageName, String flattenedComponent) {
        if (mInfo == null || !isOpen()) {
            return;
        }
        if (flattenedComponent == null || flattenedComponent.isEmpty()) {
            mInfo.contents.removeIf(workspaceItemInfo -> matchesTargetPackage(workspaceItemInfo, packageName));
        } else {
            mInfo.contents.removeIf(workspaceItemInfo -> matchesTargetComponent(workspaceItemInfo, flattenedComponent));
        }
        updateAndAnimateContent(mInfo.contents.size(), false);
        setNameParam();
        setContentParam();
        sOPlusFolderExtV2.notifyItemChange(mInfo.contents);
    }

    public void updateOverScrollYWhenClosing(int overScrollY) {
        mOverScrollY = overScrollY;
    }

    public void handleClose(boolean animate, boolean quitAllApp) {
        // Open flags are cleared first, so an outside tap or a reopen request during the close
        // sees the folder as closed.
        mOpenAnimateStart = false;
        mIsOpen = false;
        if (LogUtils.isLoggableInfo()) {
            DebugLogUtils.logBoolean("handleClose,withAnimate=", TAG, animate);
        }
        endAppTransitionIfPossible();
        sOPlusFolderExtV2.fadeGaussianBlurState(mFolderIcon, animate,
                mActivityContext instanceof TaskbarActivityContext, quitAllApp);
        // Corrects the icon y for the all-apps offset and the overscroll captured at open: 900
        // minus 100 plus 30 gives 830. That overscroll is zeroed below so it is added only once.
        int[] location = mCategoryIconLocation;
        int correctedY = location[1] - getLauncher().getAppsView().getOffSetY();
        int overScrollY = mAllAppOverScrollY;
        location[1] = correctedY + overScrollY;
        if (mCategoryDragOffset[0] != 0) {
            if (LogUtils.isLoggableInfo()) {
                AnimSpeedLogHelper.appendAndLog(
                        new StringBuilder("handleClose,mCategoryDragOffset[0]="),
                        mCategoryDragOffset[0], TAG);
            }
            int[] iconLocation = mCategoryIconLocation;
            int iconX = iconLocation[0];
            int[] dragOffset = mCategoryDragOffset;
            iconLocation[0] = iconX - dragOffset[0];
            dragOffset[0] = 0;
        }
        if (mCategoryDragOffset[1] != 0) {
            if (LogUtils.isLoggableInfo()) {
                AnimSpeedLogHelper.appendAndLog(
                        new StringBuilder("handleClose,mCategoryDragOffset[1]="),
                        mCategoryDragOffset[1], TAG);
            }
            int[] iconLocation = mCategoryIconLocation;
            int iconY = iconLocation[1];
            int[] dragOffset = mCategoryDragOffset;
            iconLocation[1] = iconY - dragOffset[1];
            dragOffset[1] = 0;
        }
        mAllAppOverScrollY = 0;
        // Without animation it completes at once and posts the accessibility announcement. In both
        // paths the folder is marked not really opened and the drag layer reports a window state
        // change.
        if (animate) {
            animateClosed(quitAllApp);
        } else {
            closeComplete(false);
            post(this::announceAccessibilityChanges);
        }
        sOPlusFolderExtV2.setFolderRealOpened(false);
        mActivityContext.getDragLayer().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    @Override
    public void animateOpen() {
        // Syncs the visible title, then opens on page 0 with a copy of the contents, so later
        // changes to the info's list do not change the bound items.
        if (!TextUtils.equals(mFolderName.getText(), mInfo.title)) {
            mFolderName.setText(mInfo.title);
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "animateOpen");
        }
        animateOpen(new ArrayList<>(mInfo.contents), 0, mBatchTipButtonDialog);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onTouchEvent, event == null, return false");
            }
            return false;
        } else {
            // A down event records its position, a move past the slop cancels the click, and an up
            // event after a recorded down that is still a click is handled below; every path
            // resets the recorded state.
            int action = event.getAction();
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        float deltaX = Math.abs(event.getX() - mDownX);
                        float deltaY = Math.abs(event.getY() - mDownY);
                        if (deltaX > mMinScrollSlop || deltaY > mMinScrollSlop) {
                            mIsClick = false;
                        }
                    }
                } else {
                    // Outside select mode the tap closes the folder. In select mode, a tap over
                    // the visible secondary container is replayed there as a down and up pair in
                    // its local coordinates and its result returned; any other tap closes.
                    if (mDownX != 0.0f && mDownY != 0.0f && mIsClick) {
                        Launcher launcher = Launcher.getLauncher(getContext());
                        if (launcher == null || !launcher.isAllAppsViewInSelectState()) {
                            close(true);
                        } else if (launcher.getAppsView() != null) {
                            ActivityAllAppsContainerView<Launcher> appsView = launcher.getAppsView();
                            if (appsView instanceof OplusLauncherAllAppsContainerView) {
                                View secondaryContainer = ((OplusLauncherAllAppsContainerView) appsView).findViewById(R.id.secondary_container);
                                if (secondaryContainer != null && secondaryContainer.getVisibility() == View.VISIBLE) {
                                    int[] location = new int[2];
                                    secondaryContainer.getLocationOnScreen(location);
                                    float rawX = event.getRawX();
                                    float rawY = event.getRawY();
                                    // Forward the tap to the secondary container when it lies under the touch point
                                    if (new Rect(location[0], location[1], location[0] + secondaryContainer.getWidth(), location[1] + secondaryContainer.getHeight()).contains((int) rawX, (int) rawY)) {
                                        MotionEvent downEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_DOWN, rawX - location[0], rawY - location[1], 0);
                                        secondaryContainer.dispatchTouchEvent(downEvent);
                                        downEvent.recycle();
                                        MotionEvent upEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_UP, rawX - location[0], rawY - location[1], 0);
                                        boolean handled = secondaryContainer.dispatchTouchEvent(upEvent);
                                        upEvent.recycle();
                                        mDownX = 0.0f;
                                        mDownY = 0.0f;
                                        mIsClick = true;
                                        return handled;
                                    }
                                }
                                close(true);
                            }
                        }
                        mDownX = 0.0f;
                        mDownY = 0.0f;
                        mIsClick = true;
                        return true;
                    }
                    mDownX = 0.0f;
                    mDownY = 0.0f;
                    mIsClick = true;
                }
            } else {
                mDownX = event.getX();
                mDownY = event.getY();
            }
            return super.onTouchEvent(event);
        }
    }

    public void animateOpen(List<ItemInfo> originalInfos, int contentPage,
            AllAppsBatchTipView allAppsBatchTipView) {
        // Opening is refused unless the all-apps progress is exactly 0.
        if (getLauncher() != null && getLauncher().getAllAppsController() != null) {
            float progress = getLauncher().getAllAppsController().getProgress();
            if (Float.compare(progress, 0.0F) != 0) {
                if (LogUtils.isLoggableInfo()) {
                    AnimationLogger.logFloat("all app has not been ready, progress: ", progress, TAG);
                }
                return;
            }
        }
        FolerUtils.notifyORMSAnimation();
        // On fold screens, cell sizes are recomputed before layout so a display change is
        // reflected.
        if (getLauncher() != null && AppFeatureUtils.isFoldScreen()) {
            OplusInvariantDeviceProfile invariantDeviceProfile = InvariantDeviceProfile.INSTANCE.get(getLauncher());
            getLauncher().getDeviceProfile().categoryFolder()
                    .updateAvailableFolderCellDimensions(invariantDeviceProfile);
        }
        BaseAllAppsContainerView allAppsContainerView = mLauncherDelegate.getLauncher().getAppsView();
        if (tryCloseOpenFolder(allAppsContainerView)) {
            return;
        }
        if (Launcher.getLauncher(mContext) != null) {
            mIsInSelect = Launcher.getLauncher(mContext).isAllAppsViewInSelectState();
        }
        OplusAsyncAnimatorUtils.setTranslationY(this, 0.0F);
        OplusAsyncAnimatorUtils.setTranslationX(this, 0.0F);
        // Icon geometry is captured before binding and margin layout, which the animation and the
        // close path use as their anchor.
        updateStackAppParam();
        mLauncherDelegate.init(this);
        mContent.bindItems(originalInfos);
        sOPlusFolderExtV2.reLayoutChildren();
        centerAboutIcon(originalInfos.size());
        mItemsInvalidated = true;
        mIsOpen = true;
        mState = 4;
        ViewGroup dragLayer = mLauncherDelegate.getLauncher().getDragLayer();
        // Attaches to the drag layer only when not already attached, so a reused instance is not
        // added twice.
        if (getParent() == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "animateOpen getParent null");
            }
            dragLayer.addView(this);
        }
        if (allAppsContainerView != null) {
            allAppsContainerView.resetFolderAnimState();
            // Records overscroll for handleClose and the horizontal scroll reference, 0 in
            // right-to-left layouts and otherwise the paged view width.
            mAllAppOverScrollY = allAppsContainerView.getActiveRecyclerView().getScrollY();
            View contentView = allAppsContainerView.getContentView();
            if (contentView instanceof OplusPagedViewImpl) {
                OplusPagedViewImpl oplusPagedViewImpl = (OplusPagedViewImpl) contentView;
                if (Utilities.isRtl(mContext.getResources())) {
                    mAllAppCurrentScrollX = 0;
                } else {
                    mAllAppCurrentScrollX = oplusPagedViewImpl.getWidth();
                }
            }
        }
        mContent.setCurrentPage(contentPage);
        mDeleteFolderOnDropCompleted = false;
        if (allAppsBatchTipView != null && Launcher.getLauncher(getContext()).isAllAppsViewInSelectState()) {
            allAppsBatchTipView.bringToFront();
        }
        mFolderName.setAlpha(1.0f);
        mFolderName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        sOPlusFolderExtV2.setFolderRealOpened(true);
        if (allAppsContainerView != null) {
            allAppsContainerView.showGaussianBlurViewForFolder();
        }
        // At animation level A or above this method does not start the animation itself.
        if (!LauncherAnimConfig.isLevelAOrAPlus()) {
            startCategoryAnimation(true, false);
        }
    }

    /**
     * Receives the folder inflated by fromXml together with the launcher that inflated it.
     */
    public static interface InflateCallback {
        void afterInflateFolder(Launcher launcher, CategoryFolder categoryFolder);
    }
}
