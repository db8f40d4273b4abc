/*
 * Implements a launcher folder icon view that builds itself from a layout and a FolderInfo, places
 * its title for portrait or landscape, and keeps its dot or badge-number state in step with the
 * folder's contents. Drag input arrives through willAcceptItem, willAcceptBatchItems and the
 * onDragEnter and onDrop overloads. A batch drop adds each item to mInfo, flies each BatchDragView
 * to its computed preview slot, and keeps the matching preview items hidden until the shared
 * mBatchDropAnim ends. mInfo is the shared state: fromXml sets it and registers the icon as its
 * listener, so content and title changes update dots, download drawables and the paired opposite
 * view. Touch handling drives a lazily created press-scale animation, while attach and detach
 * register recommend folders and arm or cancel the exposure report alarm.
 */
package com.android.launcher3.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.android.common.config.FeatureOption;
import com.android.common.debug.LogUtils;
import com.android.common.debug.TraceLog;
import com.android.common.util.FolderNameHelper;
import com.android.common.util.WidgetUtils;
import com.android.launcher.batchdrag.BatchDragView;
import com.android.launcher.batchdrag.BatchDragViewManager;
import com.android.launcher.batchdrag.FolderDragObject;
import com.android.launcher.download.DownloadProgressPreviewDrawable;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.download.ReportController;
import com.android.launcher.layout.LayoutUtilsManager;
import com.android.launcher.mode.AbsLauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.togglebar.ToggleBarUtils;
import com.android.launcher3.Alarm;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.CheckLongPressHelper;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Hotseat;
import com.android.launcher3.IHorizontalIcon;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OnAlarmListener;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.OplusDeviceProfile;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.anim.IconPressAnimManager;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.dot.FolderDotInfo;
import com.android.launcher3.dot.OplusFolderDotInfo;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.iconrender.impl.ISelectable;
import com.android.launcher3.stack.view.IDropToCreatableView;
import com.android.launcher3.dragndrop.FolderAdaptiveIcon;
import com.android.launcher3.dragndrop.OplusDragView;
import com.android.launcher3.folder.big.BigFolderIcon;
import com.android.launcher3.folder.big.BigFolderIconLayoutRule;
import com.android.launcher3.folder.big.BigFolderPreviewItemManager;
import com.android.launcher3.folder.big.BigFolderTouchController;
import com.android.launcher3.folder.big.FolderManager;
import com.android.launcher3.folder.big.SizeSpacingConfig;
import com.android.launcher3.folder.taskbar.TaskBarFolderIcon;
import com.android.launcher3.hotseat.expand.TabletExpandItemUpdateHelper;
import com.android.launcher3.icons.DotRenderer;
import com.android.launcher3.icons.OplusDotRenderer;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.states.OplusBaseLauncherState;
import com.android.launcher3.touch.ItemClickHandler;
import com.android.launcher3.util.Executors;
import com.android.launcher3.views.BaseDragLayer;
import com.android.launcher3.widget.PendingAddShortcutInfo;
import com.android.statistics.LauncherStatistics;
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.annotation.Nullable;

/**
 * Many methods branch on whether this instance is a BigFolderIcon, through instanceof or
 * isBigFolderIcon(), so one body serves both small and big folder icons. The small path clamps
 * preview indices and insets bounds by the icon's invisible margin; the big path skips both.
 */
public class OplusFolderIcon extends FolderIcon implements IHorizontalIcon {
    private static final Interpolator PRESS_FEEDBACK_INTERPOLATOR = new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f);
    private static final int DROP_IN_OVER_ANIMATION_DURATION = 270;
    private static final long PRESS_ANIMATION_DURATION = 200;
    private static final float PRESS_ANIMATION_SCALE_MAX = 1.0f;
    private static final float PRESS_ANIMATION_SCALE_MIN = 0.85f;
    private static final float PRESS_ANIMATION_WEIGHT = 0.15f;
    private static final float PRESS_ANIMATION_THRESHOLD = 0.4f;
    private static final float PRESS_ANIMATION_CONSTANT_1 = 1.0f;
    private static final String TAG = "OplusFolderIcon";
    private static final float MIN_SCALE = 0f;
    private static final float MAX_SCALE = 1.0f;
    private static final int MIN_ALPHA = 0;
    private static final int MAX_ALPHA = 255;
    private static final float FLOAT_1 = 1.0f;
    /**
     * Assigned by fromXml. Many methods dereference it without a null check, so an icon built any
     * other way needs it set before layout, touch or drag code runs.
     */
    public Launcher mLauncher;
    /**
     * Runs when mReportAlarm fires after exposureForWorkspace(true). Only BigFolderIcon instances
     * report. With a BigFolderPreviewItemManager, the report covers the current preview page,
     * whose items mPreviewVerifier computes from mInfo.contents; with any other manager it covers
     * page 0 with mCurrentPreviewItems. Small icons only log.
     */
    public OnAlarmListener mReportAlarmListener = new OnAlarmListener() {
        @Override
        public void onAlarm(Alarm alarm) {
            if (OplusFolderIcon.this instanceof BigFolderIcon) {
                PreviewItemManager previewItemManager = OplusFolderIcon.this.mPreviewItemManager;
                if (previewItemManager instanceof BigFolderPreviewItemManager) {
                    int page = ((BigFolderPreviewItemManager)previewItemManager).mPreviewPage;
                    ArrayList<WorkspaceItemInfo> previews = OplusFolderIcon.this.mPreviewVerifier.previewItemsForPage(page, OplusFolderIcon.this.mInfo.contents);
                    ReportController.Companion.getSInstance().reportAppsExposed(
                            page, previews);
                    LogUtils.d(TAG, "mReportAlarmListener: BigFolderIcon exposed currentPage = " + page);
                } else {
                    LogUtils.d(TAG, "mReportAlarmListener: folderIcon exposed currentPage = 0");
                    ReportController.Companion.getSInstance().reportAppsExposed(
                            0, mCurrentPreviewItems);
                }
            } else {
                LogUtils.d(TAG, "small folderIcon do not to report exposed event!!!" + mInfo.title);
            }
        }
    };
    /**
     * Created on the first press in doPressFeedbackAnim and null until then, which is why
     * getPressAnimationCurrentValue and resetPressAnimStateForLongClick check it before use.
     */
    private IconPressAnimManager mFolderIconPressAnimManager;
    private boolean mIsRTL;
    /**
     * Changed only through forceHideDot. While it is true, the draw methods skip the dot or number
     * unless a dot scale animation is still running, which lets a hide animation play to its end.
     */
    private boolean mForceHideDot;
    /**
     * Volatile because createFolderIconDrawable writes it on the FETCH_ICON_EXECUTOR thread while
     * getFolderIconDrawable reads it elsewhere. It stays null until a drawable is built, and
     * loadFolderIconDrawable clears it when the background bounds are not square.
     */
    private volatile Drawable mFolderIconDrawable;
    public Alarm mReportAlarm = new Alarm();
    public Alarm mDelayLoadFolderIconDrawableAlarm = new Alarm();
    /* Batch drop. */
    private AnimatorSet mBatchDropAnim = new AnimatorSet();
    /**
     * Holds the last value passed to exposureForWorkspace; getExposureWorkSpace reads it back.
     */
    private Boolean mExposureWorkSpace= false;
    /**
     * The paired icon of the other size (small for a big icon, big for a small icon), built by
     * inflateOppositeView and given the same title by onTitleChanged.
     */
    private OplusFolderIcon mOppositeView;
    /**
     * Kept as fields so removeCallbacks receives the same Runnable instances that
     * applyChildSelectedState posted; a new lambda at each call would never match.
     */
    private Runnable mHideDotRunnable = this::hideDotAnimated;
    private Runnable mShowDotRunnable = this::showDotAnimated;

    /**
     * Read from the styleable in the constructor. For icons outside the hotseat, onMeasure uses it
     * to pad the view so the folder icon is centred vertically.
     */
    private boolean mLayoutHorizontal;

    /**
     * Set on mOpenAlarm by the single-item onDragEnter. When the alarm fires, the background
     * flashes, and after the flash the folder begins an external drag, but only if a drag is still
     * in progress at that moment.
     */
    public OnAlarmListener mOnOpenListener = new OnAlarmListener() {
        @Override
        public void onAlarm(Alarm alarm) {
            mBackground.animateToFlash(new Runnable() {
                @Override
                public void run() {
                    if (mFolder.mDragController.isDragging()) {
                        mFolder.beginExternalDrag();
                    }
                }
            });
        }
    };

    public OplusFolderIcon(Context context) {
        this(context, null);
    }

    public OplusFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FolderIcon);
        // First attribute of the FolderIcon styleable: horizontal layout
        mLayoutHorizontal = a.getBoolean(0, false);
        // The TypedArray goes back to its pool here, so the attribute must be read before this
        // call and the array must not be touched after it.
        a.recycle();
    }

    /**
     * In landscape the icon square sits against the start edge inside the padding: the left
     * padding in LTR, or ending at the right padding in RTL. In portrait it is centred
     * horizontally. For example, a measured width of 200 with iconSize 100 gives left 50 and right
     * 150. In both cases the top is the top padding.
     */
    private void getFolderViewBounds(View view, Rect outBounds, int iconSize) {
        int left;
        int right;
        if (mLauncher.getDeviceProfile().isLandscape()) {
            if (Utilities.isRtl(view.getResources())) {
                right = view.getMeasuredWidth() - view.getPaddingRight();
                left = right - iconSize;
            } else {
                left = view.getPaddingLeft();
                right = left + iconSize;
            }
        } else {
            left = (view.getMeasuredWidth() - iconSize) / 2;
            right = left + iconSize;
        }
        int top = view.getPaddingTop();
        outBounds.set(left, top, right, top + iconSize);
    }

    private void doPressFeedbackAnim(boolean isPressed) {
        // Big folder icons get no press scale. For other icons the manager is built lazily, with
        // applyPressScale as its scale callback.
        if (isBigFolderIcon()) {
            return;
        }
        if (mFolderIconPressAnimManager == null) {
            mFolderIconPressAnimManager = new IconPressAnimManager(this::applyPressScale, this);
        }
        mFolderIconPressAnimManager.doPressFeedbackAnim(isPressed);
    }

    public void inflateOppositeView() {
        // Does nothing when the icon is not attached to a parent, when an opposite view already
        // exists, or when the workspace finds no CellLayout holding this view.
        if (getParent() == null) {
            return;
        }
        if (mOppositeView != null) {
            return;
        }
        CellLayout parent = mLauncher.getWorkspace().getParentCellLayoutForView(this);
        if (parent == null) {
            return;
        }
        FolderInfo folderInfo = mInfo.obtain();
        // The new info takes this icon's contents list and download cache by reference, so both
        // icons read the same objects.
        folderInfo.contents = mInfo.contents;
        folderInfo.mDownloadCache = mInfo.mDownloadCache;
        // A BigFolderIcon's opposite is a 1x1 small icon. A small icon's opposite is a
        // BigFolderIcon whose spans resizeSpanXY computes from the grid's column and row counts.
        if (this instanceof BigFolderIcon) {
            folderInfo.spanX = 1;
            folderInfo.spanY = 1;
            folderInfo.minSpanX = 1;
            folderInfo.minSpanY = 1;
            mOppositeView = OplusFolderIcon.fromXml(R.layout.folder_icon, mLauncher, parent, folderInfo);
        } else {
            InvariantDeviceProfile idp = mLauncher.getDeviceProfile().inv();
            folderInfo.resizeSpanXY(mContext, idp.numColumns, idp.numRows);
            mOppositeView = BigFolderIcon.Companion.fromXml(R.layout.big_folder_icon,
                    (com.android.launcher.Launcher) mLauncher, parent, folderInfo);
        }
        LogUtils.d("Folder", TAG, "inflateOppositeView: folderInfo = " + folderInfo);
    }

    public FolderDownloadDrawableCache getDownloadCache() {
        // Returns null until a FolderInfo has been set.
        if (mInfo == null) return null;
        return mInfo.mDownloadCache;
    }

    /**
     * Creates a new FolderIcon for the specified Folder.
     */
    public static OplusFolderIcon fromXml(int resId, Launcher launcher, ViewGroup group,
                                   FolderInfo folderInfo) {
        // A title that starts with a no-break space (U+00A0) marks a system folder. The flag is
        // taken from the raw title before it is replaced by its display name, which may no longer
        // carry the prefix.
        CharSequence charSequence = folderInfo.title;
        if (charSequence != null) {
            folderInfo.isSysFolder = charSequence.toString().startsWith("\u00a0");
        }
        folderInfo.title = FolderNameHelper.getDisplayName(launcher, folderInfo.title);
        OplusFolderIcon icon = (OplusFolderIcon)
                LayoutInflater.from(launcher).inflate(resId, group, false);
        icon.setClipToPadding(false);

        icon.setForceDarkAllowed(false);

        icon.mFolderName = icon.findViewById(R.id.folder_icon_name);
        icon.mFolderName.setText(folderInfo.title);
        icon.mFolderName.setCompoundDrawablePadding(0);

        // Set the margin between title and icon, depending on orientation
        DeviceProfile deviceProfile = launcher.getDeviceProfile();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) icon.mFolderName.getLayoutParams();
        // In portrait the title sits below the icon. The top margin is icon size plus drawable
        // padding minus titlePaddingTop, and that same amount is added back as top padding, so the
        // text still begins iconSize + drawablePadding from the top while the title view itself
        // starts titlePaddingTop higher. For example, 96 + 8 - 10 gives a margin of 94 and a
        // padding of 10.
        if (!launcher.getDeviceProfile().isLandscape()) {
            int titlePaddingTop = launcher.getResources().getDimensionPixelSize(R.dimen.folder_icon_title_padding_top);
            lp.topMargin = (deviceProfile.icon().getIconSizePx() + deviceProfile.icon().getIconDrawablePaddingPx())
                    - titlePaddingTop;
            icon.mFolderName.setPadding(icon.mFolderName.getPaddingLeft(), titlePaddingTop,
                    icon.mFolderName.getPaddingRight(), icon.mFolderName.getPaddingBottom());
        } else {
            // In landscape the title sits beside the icon: the start margin skips the icon plus
            // its drawable padding, and the gravity aligns the text toward the icon side, right in
            // RTL and left otherwise.
            Resources resources = launcher.getResources();
            lp.setMarginStart(deviceProfile.icon().getIconSizePx() + deviceProfile.icon().getIconDrawablePaddingPx());
            if (Utilities.isRtl(resources)) {
                icon.mFolderName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                icon.mFolderName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }
        icon.mFolderName.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceProfile.icon().getIconTextSizePx());
        icon.setTag(folderInfo);

        icon.mFolderName.mOPlusBtvExtV2.setTitleShadowEnable(true);
        icon.setOnClickListener(ItemClickHandler.INSTANCE);
        // setTag above already assigned mInfo through the override. mLauncher, mActivity and the
        // dot renderer must be in place before updatePreviewItems and applyDotState, which read
        // them.
        icon.mInfo = folderInfo;
        icon.mLauncher = launcher;
        icon.mActivity = launcher;
        icon.mDotRenderer = deviceProfile.icon().getMDotRendererWorkSpace();
        icon.setContentDescription(launcher.getString(R.string.folder_name_format, folderInfo.title));
        // The organizer needs folderInfo before updatePreviewItems computes which items appear in
        // the preview.
        icon.mPreviewVerifier = new FolderGridOrganizer(launcher.getDeviceProfile().inv());
        icon.mPreviewVerifier.setFolderInfo(folderInfo);
        icon.updatePreviewItems(false);

        // If the folder layout fails to inflate, the icon is still returned, but without a folder;
        // only a log line records it.
        Folder folder = OplusFolder.fromXml(launcher);
        if (folder != null) {
            folder.setDragController(launcher.getDragController());
            folder.setFolderIcon(icon);
            folder.bind(folderInfo);
            // For a work folder under profile management, the folder gets a page even when it is
            // empty, and its name field is made non-focusable.
            if (ProvisionManager.getInstance().isProfileManage()) {
                if (ProvisionManager.getInstance().isWorkFolder(
                        launcher.getApplicationContext(), folderInfo.id)) {
                    // Folder Support empty page
                    if (folder.mContent.getCurrentCellLayout() == null) {
                        LogUtils.d(TAG, "fromXml ColorFolderIcon add empty cellLayout");
                        folder.mContent.createAndAddNewPage();
                    }
                    LogUtils.d("Folder", TAG, "fromXml WorkFolder can't rename folderName");
                    folder.mFolderName.setFocusable(false);
                }
            }
            icon.setFolder(folder);
        } else {
            LogUtils.d(TAG, "folder xml file inflate error");
        }
        icon.setAccessibilityDelegate(launcher.getAccessibilityDelegate());
        // Adds the dot info of each current item, except those filtered by isHideDot, onto
        // mDotInfo. Registering as a listener next lets later content and title changes reach
        // onAdd, onRemove and onTitleChanged.
        icon.applyDotState();
        folderInfo.addListener(icon);
        icon.setOnFocusChangeListener(launcher.mFocusHandler);

        if (folderInfo.mRecommendId == 6) {
            LauncherStatistics.getInstance(launcher).statHasMustPlay();
        }
        return icon;
    }

    @Override
    public void init() {

        // BigFolderIcon and TaskBarFolderIcon skip the background, layout rule and preview manager
        // here, so those fields are not set by this method for them. The dot params align the dot
        // to the left in RTL and start at full alpha.
        mDotInfo = new OplusFolderDotInfo();
        mLongPressHelper = new CheckLongPressHelper(this);
        if(!(this instanceof BigFolderIcon) && !((View) this instanceof TaskBarFolderIcon)) {
            mBackground = new OplusPreviewBackground();
            mPreviewLayoutRule = new OplusClippedFolderIconLayoutRule();
            mPreviewItemManager = new PreviewItemManager(this);
        }

        mDotParams = new DotRenderer.DrawParams();
        mIsRTL = Utilities.isRtl(getResources());
        LogUtils.d(TAG,""+this+": isRtl="+mIsRTL);
        mDotParams.leftAlign = mIsRTL;
        mDotParams.alpha = MAX_ALPHA;
    }
    public void initRuleForVirtual() {
        // Does nothing without a device profile or when the layout rule is not an
        // OplusClippedFolderIconLayoutRule. Otherwise it initialises the rule with the folder icon
        // size as both width and height and with the current RTL direction.
        DeviceProfile dp = mLauncher.getDeviceProfile();
        if (dp != null) {
            if (mPreviewLayoutRule instanceof OplusClippedFolderIconLayoutRule) {
                OplusClippedFolderIconLayoutRule clippedRule = ((OplusClippedFolderIconLayoutRule) mPreviewLayoutRule);
                clippedRule.init(mLauncher, dp.folder().getFolderIconSizePx(), dp.folder().getFolderIconSizePx(), Utilities.isRtl(getResources()));
            }
        }
    }
    @Override
    public boolean isLayoutHorizontal() {
        // Backed by the styleable value read in the constructor.
        return mLayoutHorizontal;
    }

    /**
     * Returns the folder info of this icon.
     */
    public FolderInfo getInfo(){
        return mInfo;
    }

    /**
     * Add a item to the FolderIcon.
     */
    public void addItem(WorkspaceItemInfo item, boolean animate, boolean isLast) {
        // Goes through mInfo, so the icon reacts to the change in the onAdd callback instead of
        // updating itself here.
        mInfo.add(item, animate, isLast);
    }

    @Override
    public void onAdd(WorkspaceItemInfo item, int rank) {
        // The old dot and number flags are captured before the new item's dot info is merged, so
        // updateColorDotState can animate from the old state to the new one.
        final boolean wasDotted = mDotInfo.hasDot();
        final boolean wasNumber = mDotInfo.canShowBadgeNumber();
        // Items whose component isHideDot filters out add nothing to the folder's dot.
        if (!OplusAppFilter.isHideDot(mContext, item.getTargetComponent())) {
            mDotInfo.addDotInfo(mLauncher.getDotInfoForItem(item));
        }
        LogUtils.d("Badge", TAG, "updateColorDotOnAdd -- DotInfo = " + mDotInfo
                + ", wasDotted = " + wasDotted + ", wasNumber = " + wasNumber);
        updateColorDotState(mDotInfo.getBadgeType(), wasDotted, wasNumber);

        // Items for which isFromOplusAppStore() is true get a download progress drawable, sized to
        // a folder child icon and cached in mInfo.mDownloadCache under that item.
        if (item.mInstallState.isFromOplusAppStore()) {
            if (mInfo != null) {
                DownloadProgressPreviewDrawable downloadProgressPreviewDrawable = new DownloadProgressPreviewDrawable(mContext, item,
                        mLauncher.getDeviceProfile().folder().getFolderChildIconSizePx(), mPreviewItemManager, false);
                mInfo.mDownloadCache.addDownloadDrawable(item, downloadProgressPreviewDrawable);
            }
        }
    }

    private void removeDownloadDrawable(WorkspaceItemInfo item) {
        if (item.mInstallState.isFromOplusAppStore()) {
            if (mInfo != null) {
                mInfo.mDownloadCache.removeDownloadDrawable(item);
            }
        }
    }

    @Override
    public void onRemove(List<ItemInfo> items) {
        // Each removed item's dot info is subtracted first. For an OplusFolderDotInfo, the dot
        // info is then rebuilt from the items still in mInfo.contents, which is why the flags are
        // snapshotted before either step.
        final boolean wasDotted = mDotInfo.hasDot();
        final boolean wasNumber = mDotInfo.canShowBadgeNumber();
        items.stream().map(mActivity::getDotInfoForItem).forEach(
                mDotInfo::subtractDotInfo);
        if (mDotInfo instanceof OplusFolderDotInfo) {
            ((OplusFolderDotInfo) mDotInfo).extractDotInfoFromItems(mLauncher, mInfo.contents);
        }
        LogUtils.d("Badge", TAG, "updateColorDotOnRemove -- DotInfo = " + mDotInfo
                + ", wasDotted = " + wasDotted);
        updateColorDotState(mDotInfo.getBadgeType(), wasDotted, wasNumber);
        // Every removed item is cast to WorkspaceItemInfo, so the list must hold only workspace
        // items or the cast throws ClassCastException.
        items.forEach(item -> removeDownloadDrawable((WorkspaceItemInfo) item));
    }

    @Override
    public void setDotInfo(FolderDotInfo dotInfo) {
        // The badge type comes from the new info, while the previous flags come from the old
        // mDotInfo, so the transition is animated from old to new.
        final int type = dotInfo.getBadgeType();
        final boolean wasDotted = mDotInfo.hasDot();
        final boolean wasNumber = mDotInfo.canShowBadgeNumber();
        mDotInfo = dotInfo;
        updateColorDotState(type, wasDotted, wasNumber);
    }

    public void updateDotInfoWhenConvert() {
        // All old item has no dot info, need re-update.
        FolderDotInfo dotInfo = new OplusFolderDotInfo();
        for (WorkspaceItemInfo item : mInfo.contents) {
            if (!OplusAppFilter.isHideDot(mLauncher, item.getTargetComponent())) {
                dotInfo.addDotInfo(mLauncher.getDotInfoForItem(item));
            }
        }
        setDotInfo(dotInfo);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With content recommendation enabled, a FlexibleFolderIcon that has a recommend id is
        // registered here; onDetachedFromWindow removes it again.
        if (FeatureOption.getSIsSupportFolderContentRecommend() && mInfo.mRecommendId > 0 && (View) this instanceof FlexibleFolderIcon icon) {
            FolderRecommendUtils.addRecommendFolder(icon);
        }
        if (mLauncher == null) {
            return;
        }
        OplusWorkspace workspace = mLauncher.getWorkspace();
        // The grandparent is the CellLayout holding this icon. It counts as exposed when it is the
        // workspace's current page or a Hotseat. When the parent chain exists but matches neither,
        // exposureForWorkspace is not called and mExposureWorkSpace keeps its previous value.
        if (this.getParent() != null && this.getParent().getParent() != null && workspace != null) {
            ViewParent viewParent = this.getParent().getParent();
            ViewParent targetPage = (ViewParent) workspace.getChildAt(workspace.getCurrentPage());
            if (viewParent == targetPage || viewParent instanceof Hotseat) {
                exposureForWorkspace(true);
            }
        } else {
            exposureForWorkspace(false);
        }
        LogUtils.d(TAG,"onAttachedToWindow: mExposureWorkSpace = " + mExposureWorkSpace);
    }

    /**
     * Call this when EXPOSURE for workspace.
     */
    public void exposureForWorkspace(Boolean canAccess) {
        // The flag is stored before any other step. The pending recommend change task runs only
        // when the icon is hidden, so the content changes while it is off screen.
        mExposureWorkSpace = canAccess;
        LogUtils.d(TAG,"exposureForWorkspace: folder = " +mInfo.title+ ", mExposureWorkSpace = " + mExposureWorkSpace);
        if (FeatureOption.getSIsSupportFolderContentRecommend() && !canAccess && mInfo.mRecommendId > 0
                && mInfo.recommendChangeTask != null) {
            LogUtils.d(TAG,"exposureForWorkspace: folder = " +mInfo.title+ ", recommendChangeTask running");
            executeRecommendChangeTask();
        }
        // Arms mReportAlarm with 1000 so mReportAlarmListener runs later. A later call with
        // canAccess false cancels the alarm first, so only an icon that stays exposed is reported.
        if (FeatureOption.getSIsSupportFolderContentRecommend() && mInfo.mRecommendId > 0 && canAccess) {
            mReportAlarm.setOnAlarmListener(mReportAlarmListener);
            mReportAlarm.setAlarm(1000);
        } else if (mInfo.mRecommendId > 0 && !canAccess) {
            mReportAlarm.cancelAlarm();
        }
    }

    public boolean getExposureWorkSpace() {
        return mExposureWorkSpace;
    }

    @Override
    public void onDetachedFromWindow() {
        LogUtils.d(TAG,"onDetachedFromWindow: ");
        super.onDetachedFromWindow();
        if (FeatureOption.getSIsSupportFolderContentRecommend() && mInfo.mRecommendId > 0 && (View) this instanceof FlexibleFolderIcon icon) {
            FolderRecommendUtils.removeRecommendFolder(icon);
        }
        // Drops any pending dot show or hide posted by applyChildSelectedState, so neither runs
        // after the view leaves the window.
        removeCallbacks(mHideDotRunnable);
        removeCallbacks(mShowDotRunnable);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // Keeps mInfo in step with the tag whenever the tag is a FolderInfo; a tag of any other
        // type leaves mInfo unchanged.
        if (tag instanceof FolderInfo) {
            mInfo = (FolderInfo) tag;
        }
    }

    /**
     * Shows or hides the folder title; the title is refreshed before it is shown.
     * @param visible whether the title should be visible
     */
    @Override
    public void setTextVisible(boolean visible) {
        // While a BigFolderIcon's snap-page animation runs, the call is ignored and the title
        // keeps its current visibility.
        if (this instanceof BigFolderIcon) {
            BigFolderTouchController touchController = ((BigFolderIcon) this).touchController;
            if (touchController != null && touchController.isSnapPageAnimRunning()) {
                return;
            }
        }

        // Before the title is shown, it is refreshed from mInfo.title if the displayed text
        // differs. The base class receives visible only when the title view also allows its text
        // to be visible.
        if (visible && !TextUtils.equals(mFolderName.getText(), mInfo.title)) {
            onTitleChanged(mInfo.title);
        }

        super.setTextVisible(visible ? mFolderName.shouldTextBeVisible() : visible);
        if (visible && mFolderName.shouldTextBeVisible() && mLauncher != null) {
            // The extra text-visibility call is skipped while the workspace is handling its
            // icon-fallen state.
            if (!mLauncher.getWorkspace().isHandingIconFallenState()) {
                mFolderName.setTextVisibility(true);
                mFolderName.invalidate();
            }
        }
    }

    /**
     *
     * @param itemInfo the item that need to judge if accept or not
     * @param batchSize the number of items to add
     * @return can accept or not
     */
    public boolean willAcceptBatchItems(ItemInfo itemInfo, int batchSize) {
        // As color folder can add pageItems, size of the items in the folder should be
        // less than the max size which can add in a folder.
        if (ProvisionManager.getInstance().isWorkFolder(mContext, mInfo.id)) {
            // A work folder accepts a batch only when every selected view is a work-profile item.
            // Any folder then accepts only if the merged count fits, the dragged item is not this
            // folder, and the folder is closed.
            if (!willAcceptBatchItemsToWorkFolder()) {
                return false;
            }
        }
        return isNotOverMaxItems(batchSize) && (itemInfo != mInfo)
                && !mFolder.isOpen();
    }

    private boolean willAcceptBatchItemsToWorkFolder() {
        // Each check fails closed, returning false: the launcher is not the expected subclass,
        // there is no batch drag manager, nothing is selected, or any selected view lacks an
        // ItemInfo tag or is not a work-profile item.
        if (!(mLauncher instanceof com.android.launcher.Launcher)) {
            LogUtils.i(TAG, "willAcceptBatchItemsToWorkFolder not Oplus Launcher");
            return false;
        }

        BatchDragViewManager manager = ((com.android.launcher.Launcher) mLauncher).getBatchDragViewManager();
        if (manager == null) {
            LogUtils.i(TAG, "willAcceptBatchItemsToWorkFolder not batchDragViewManager");
            return false;
        }

        List<ISelectable<View>> selectedViewList = manager.getSelectedViewList();
        if (selectedViewList == null || selectedViewList.isEmpty()) {
            LogUtils.i(TAG, "willAcceptBatchItemsToWorkFolder not selectedViewList");
            return false;
        }
        for (ISelectable<View> view : selectedViewList) {
            final Object tag = view.getTag();
            if (!(tag instanceof ItemInfo)) {
                LogUtils.i(TAG, "willAcceptBatchItemsToWorkFolder not ItemInfo tag = " + tag);
                return false;
            }
            ItemInfo item = (ItemInfo) tag;
            if (!WidgetUtils.INSTANCE.isWorkProfileItem(item)) {
                LogUtils.i(TAG, "willAcceptBatchItemsToWorkFolder not workItem tag = " + tag);
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the accept state when a batch of items enters this folder icon.
     * @param itemInfo the item being dragged
     * @param batchSize the number of items being dragged
     */
    public void onDragEnter(ItemInfo itemInfo, int batchSize){
        // Unlike the single-item onDragEnter, no open alarm is set here, so hovering a batch only
        // shows the accept highlight.
        if (this.mFolder.isDestroyed()) {
            return;
        }
        // As color folder can add pageItems, size of the items in the folder should be
        // less than MAX_NUM_ITEMS_IN_PREVIEW.
        if (!willAcceptBatchItems(itemInfo, batchSize)) {
            return;
        }
        // The cell coordinates come from the layout params and the grandparent CellLayout, so the
        // icon must sit inside a CellLayout's child container or these casts throw.
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();
        CellLayout cl = (CellLayout) getParent().getParent();
        mBackground.animateToAccept(cl, lp.cellX, lp.cellY);
    }

    @Override
    public void onDragEnter(ItemInfo dragInfo) {
        // A destroyed folder, or an item that willAcceptItem rejects, gets no highlight and no
        // open alarm.
        if (mFolder.isDestroyed() || !willAcceptItem(dragInfo)) {
            return;
        }
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();
        CellLayout cl = (CellLayout) getParent().getParent();
        mBackground.animateToAccept(cl, lp.cellX, lp.cellY);
        mOpenAlarm.setOnAlarmListener(mOnOpenListener);
        // Only apps, workspace items and pending shortcuts arm the 800 open alarm; other accepted
        // items get the highlight only.
        if (dragInfo instanceof AppInfo || dragInfo instanceof WorkspaceItemInfo
                || dragInfo instanceof PendingAddShortcutInfo) {
            mOpenAlarm.setAlarm(800);
        }
    }

    @Override
    public void onDrop(DropTarget.DragObject d, boolean success) {
        // On tablets, a drop onto a hotseat folder runs an expand check when the dragged item came
        // from the hotseat or the hotseat is updating its expand data during the drag.
        if (FeatureOption.getSIsSupportTabletAdaptive()
                && getInfo().container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            if (d.dragInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                    || mLauncher.getHotseat().isDragingUpdateExpandData()) {
                TabletExpandItemUpdateHelper.checkDragToInFolderExpandChangeWhenDrop(true);
            }
        }

        // A folder-on-folder drag merges the source folder into this one through the batch drag
        // manager; the drag object's originalView must be an OplusFolderIcon.
        if (d instanceof FolderDragObject) {
            this.mFolder.notifyDrop();
            ((com.android.launcher.Launcher) mLauncher).getBatchDragViewManager()
                    .mergeFolder((FolderDragObject) d, (OplusFolderIcon) d.originalView, this);
        } else {
            super.onDrop(d, success);
        }
    }

    public List<WorkspaceItemInfo> getPreviewItemsOnPage(int page) {
        return mPreviewItemManager.getPreviewItemOnPage(page);
    }

    @Deprecated
    private boolean tryAddItemToPreviewWhenDropItem(WorkspaceItemInfo item, int[] index, boolean animate) {
        if (index[0] < OplusFolderUtil.getMaxNumItemsInFolderPreview(this instanceof BigFolderIcon)) {
            return false;
        }
        ArrayList<WorkspaceItemInfo> oldPreviewItems = new ArrayList<>(mCurrentPreviewItems);
        mInfo.add(item, index[0], false);
        mCurrentPreviewItems.clear();
        mCurrentPreviewItems.addAll(getPreviewItemsOnPage(0));
        if (oldPreviewItems.equals(mCurrentPreviewItems)) {
            removeItem(item, false);
            return false;
        }
        for (int i = 0; i < mCurrentPreviewItems.size(); i++) {
            if (mCurrentPreviewItems.get(i).equals(item)) {
                index[0] = i;
            }
        }
        mPreviewItemManager.hidePreviewItem(index[0], true);
        mPreviewItemManager.onDrop(oldPreviewItems, mCurrentPreviewItems, item);
        return true;
    }

    /**
     * make big folder that hide some items to be compatible
     * @param index
     * @param curCount
     * @param center
     * @return scale
     */
    @Override
    public float getLocalCenterForIndex(int index, int curCount, int[] center) {
        // The index is clamped to the last preview slot, so items past the preview land on it. For
        // example, with a preview maximum of 4, index 6 becomes 3.
        int maxNumItemsInFolderPreview = OplusFolderUtil.getMaxNumItemsInFolderPreview(this instanceof BigFolderIcon);
        index = Math.min(maxNumItemsInFolderPreview - 1, index);

        mTmpParams = mPreviewItemManager.computePreviewItemDrawingParams(index, curCount, mTmpParams);
        mTmpParams.transX += mBackground.basePreviewOffsetX;
        mTmpParams.transY += mBackground.basePreviewOffsetY;
        // For big folder icons the layout rule's style bound offset is subtracted from both axes,
        // and no inset is applied below.
        if (isBigFolderIcon()) {
            float offset = ((BigFolderIconLayoutRule) mPreviewLayoutRule).getPreviewStyleBoundOffset();
            mTmpParams.transX = mTmpParams.transX - offset;
            mTmpParams.transY = mTmpParams.transY - offset;
        }

        int iconInsetPx = 0;
        DeviceProfile deviceProfile = mLauncher.getDeviceProfile();
        if (deviceProfile != null && !isBigFolderIcon()) {
            // The inset is the gap between the full icon size and its visible size, for example
            // 100 - 88 = 12.
            iconInsetPx = deviceProfile.icon().getIconSizePx() - deviceProfile.mIconVisiableSizePx;
        }

        float w = mPreviewItemManager.getIntrinsicIconSize();
        float scale = mTmpParams.scale;
        float transX = mTmpParams.transX + scale * w / 2;
        float transY = mTmpParams.transY + w * scale / 2;
        // Shift by half of the scaled inset between the icon size and its visible size
        center[0] = Math.round(transX + iconInsetPx * scale / 2);
        center[1] = Math.round(transY + iconInsetPx * scale / 2);
        return mTmpParams.scale;
    }

    /* Batch drop. */

    /**
     *
     * @param item
     * @param batchSize the number of items need to judge, judge the items added to FolderIcon can't over
     *                  the max items number include in FolderIcon
     * @return whether the batch can be dropped into this folder
     */
    public IDropToCreatableView acceptBatchDrop(ItemInfo item, int batchSize) {
        // Returns this icon as the drop target, or null when the folder is destroyed or the batch
        // is not accepted.
        if (this.mFolder.isDestroyed()){
            return null;
        }
        // As color folder can add pageItems, size of the items in the folder should be
        // less than the max size which can add in a folder.
        return willAcceptBatchItems(item, batchSize) ? this : null;
    }

    public void onDrop(List<BatchDragView> viewList, Rect currentRect, float scale,
                       final boolean reorderIcon) {
        if (viewList == null || viewList.isEmpty()) {
            return;
        }

        final BaseDragLayer dragLayer =
                mLauncher.getDragLayer();
        final OplusWorkspace workspace =
                mLauncher.getWorkspace();

        Rect itemrect = currentRect;
        float scaleValue = scale;
        // Without a target rect, the icon's rect is measured at the workspace's final transition
        // transform with the icon's own scale briefly reset to 1, then both are restored. The
        // returned scale converts icon-local positions to drag-layer pixels.
        if (currentRect == null) {
            float oldScaleX = getScaleX();
            float oldScaleY = getScaleY();
            itemrect = new Rect();
            workspace.setFinalTransitionTransform();
            setScaleX(1f);
            setScaleY(1f);
            scaleValue = dragLayer.getDescendantRectRelativeToSelf(this, itemrect);
            setScaleX(oldScaleX);
            setScaleY(oldScaleY);
            workspace.resetTransitionTransform();
        }

        // Tells the folder a batch drop is starting before any item is added.
        if (mFolder instanceof OplusFolder) {
            ((OplusFolder)mFolder).notifyBatchDrop();
        }

        // viewStartIndex is the rank the first dropped item takes, which equals the item count
        // before the drop.
        final int topIndex = mFolder.getItemCount() - 1;
        final int viewStartIndex = topIndex + 1;

        // A single-element list used as a mutable counter: it holds the item count before the
        // current view is added and grows by one per view.
        final List<Integer> curItemCount = new ArrayList<>();
        curItemCount.add(viewStartIndex);
        ArrayList<Animator> animationList = new ArrayList<>();
        List<WorkspaceItemInfo> addedItems = (List) new ArrayList();

        List<ItemInfo> itemList = new ArrayList<>();

        ListIterator<BatchDragView> listIterator = viewList.listIterator();
        while (listIterator.hasNext()) {
            BatchDragView dragView = listIterator.next();
            final WorkspaceItemInfo item = (WorkspaceItemInfo) ((DropTarget.DragObject) dragView.getTag()).dragInfo;
            Rect to = new Rect(itemrect);
            Rect from = new Rect();
            dragLayer.getViewRectRelativeToSelf((View) dragView, from);
            int folderCount = curItemCount.get(0);
            // The preview count the new item is laid out against, capped at the preview maximum.
            final int numItemsInPreView = Math.min(
                    OplusFolderUtil.getMaxNumItemsInFolderPreview(this instanceof BigFolderIcon), folderCount + 1);

            // A big icon must be told about the item before mInfo.add, so its preview manager
            // knows it is a dropped item.
            if (isBigFolderIcon()) {
                BigFolderIcon bFolderIcon = (BigFolderIcon) this;
                bFolderIcon.getPreviewItemManager().addDropItem(item);
            }
            // isLast is true only for the final view, so only the last add in the batch is flagged
            // as the end.
            this.mInfo.add(item, false, !listIterator.hasNext());

            int[] pos = new int[2];
            float stackScale;
            float alpha;
            // A big icon shows the flying view only when its preview index is below
            // MAX_ALL_PREVIEW_AND_STACKED. A small icon shows it only when the item falls in the
            // same preview-sized block as the first dropped item. With a maximum of 4 and 2 items
            // present, the third dropped item has folderCount 4, so 2 / 4 = 0 differs from 4 / 4 =
            // 1 and its alpha is 0.
            if (isBigFolderIcon()) {
                BigFolderIcon bFolderIcon = (BigFolderIcon) this;
                Pair<Integer, Float> result = bFolderIcon.getLocalCenterAndIndexForBig(item, viewStartIndex, folderCount, numItemsInPreView, pos);
                stackScale = result.getSecond();
                alpha = (result.getFirst() < SizeSpacingConfig.MAX_ALL_PREVIEW_AND_STACKED) ? 1F : 0F;
            }else{
                stackScale = getLocalCenterForIndex(folderCount, numItemsInPreView, pos);
                int maxNumItemsInFolderPreview = OplusFolderUtil.getMaxNumItemsInFolderPreview(false);
                alpha = (viewStartIndex / maxNumItemsInFolderPreview) == (folderCount / maxNumItemsInFolderPreview) ? 1F : 0F;
            }

            // The preview centre is icon-local, so it is scaled into drag-layer pixels and then
            // used to centre the drag view on the target rect.
            pos[0] = Math.round(pos[0] * scaleValue);
            pos[1] = Math.round(pos[1] * scaleValue);
            to.offset(pos[0] - dragView.getMeasuredWidth() / 2, pos[1] - dragView.getMeasuredHeight() / 2);
            float endScale = stackScale * scaleValue;
            ValueAnimator dropAnimation = dragView.animateView(from, to, alpha, 1F,
                    1F, endScale, endScale, 560,
                    new COUIMoveEaseInterpolator(), null, 0, false);
            // Each item's preview is shown as soon as its own flight ends or is cancelled, without
            // waiting for the rest of the batch.
            dropAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    showPreviewItems(item, false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    showPreviewItems(item, false);
                }
            });
            animationList.add(dropAnimation);
            // The item stays hidden inside the open folder content until the end listener shows
            // all added items together.
            this.mFolder.hideItem(item);
            addedItems.add(item);
            itemList.add(item);

            curItemCount.set(0, folderCount + 1);
        }

        // Preview slots from viewStartIndex up to the new count are hidden, so the flying views
        // stand in for them during the animation.
        if (this.isSmallIcon()) {
            for (int i = viewStartIndex; i < curItemCount.get(0); i++) {
                this.mPreviewItemManager.hidePreviewItem(i, true);
            }
        }

        TraceLog.traceAction("onDrop BatchIcon", itemList,
                ", to FolderIcon{title=" + this.mFolderName + ", id=" + this.mFolder.mInfo.id + "}");
        // A still-running batch animation is ended first. Its end listener then shows that batch's
        // items before mBatchDropAnim is replaced.
        if (isBatchDropping()) {
            mBatchDropAnim.end();
        }
        mBatchDropAnim = new AnimatorSet();
        mBatchDropAnim.playTogether(animationList);
        mBatchDropAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once all flights end, the hidden preview range is re-shown, the folder shows the
                // added items, and with compact arrangement the source screen's empty cells are
                // filled when reorderIcon is true.
                mPreviewItemManager.hidePreviewItems(
                        topIndex + 1, mFolder.getItemCount() - 1, false);
                showPreviewItems(null, true);
                mFolder.sOPlusFolderExtV2.showItems(addedItems);
                invalidate();

                if (reorderIcon && LayoutUtilsManager.isCompactArrangement()) {
                    CellLayout cellLayout = workspace.getScreenWithId(mInfo.screenId);
                    if (cellLayout instanceof OplusCellLayout) {
                        ((OplusCellLayout) cellLayout).fillEmptyAfterCreateOrAddToFolder(true);
                    }
                }
            }
        });
        mBatchDropAnim.start();
    }

    /**
     * Drop the items of a dragged folder into this folder.
     *
     * @param itemInfo       the dragged folder info
     * @param items          the batch views
     * @param dragView       the folder drag view
     * @param srcFolderIcon  the folder icon whose items are dropped
     * @param visualCenter   the start rect of the items
     * @param cellLayoutRect the end rect of the items
     * @param offsetx        horizontal offset of the start position
     * @param offsety        vertical offset of the start position
     */
    public void onDropFolder(ItemInfo itemInfo, List<BatchDragView> items, DragView dragView, OplusFolderIcon srcFolderIcon, Rect visualCenter, Rect cellLayoutRect, float offsetx, float offsety) {
        // Moves the items of another folder into this one. Each item starts at the source folder's
        // preview position for its index, offset by offsetx and offsety and scaled by the drag
        // view's scale. It flies to its slot in this icon's preview. A null or empty list does
        // nothing.
        if (items == null || items.isEmpty()) {
            return;
        }

        int[] originCenterPos = new int[2];
        int[] pos = new int[2];
        final int numItemsInPreView = srcFolderIcon.getFolder().getItemCount();
        final int destItemCount = getFolder().getItemCount();
        final List<Integer> curItemCount = new ArrayList<>();
        curItemCount.add(destItemCount);
        ArrayList<Animator> animationList = new ArrayList<>();
        List<WorkspaceItemInfo> addedItems = (List) new ArrayList();
        List<ItemInfo> itemList = new ArrayList<>();
        ((OplusFolder) mFolder).notifyBatchDrop();
        // The drag view's scale relative to the drag layer converts source-preview coordinates
        // into drag-layer pixels.
        float scale = mLauncher.getDragLayer().getDescendantRectRelativeToSelf(dragView, new Rect());
        int size = items.size();
        for(int i = 0; i < size; i++){
            BatchDragView batchDragView = items.get(i);
            final WorkspaceItemInfo item = (WorkspaceItemInfo) ((DropTarget.DragObject) batchDragView.getTag()).dragInfo;
            Rect from = new Rect(visualCenter);
            Rect to = new Rect(cellLayoutRect);
            int numItemsInPreView1 = Math.min(
                    OplusFolderUtil.getMaxNumItemsInFolderPreview(this instanceof BigFolderIcon), numItemsInPreView);
            int curCount = curItemCount.get(0);
            int destNumItemsInPreview = Math.min(
                    OplusFolderUtil.getMaxNumItemsInFolderPreview(this instanceof BigFolderIcon), curCount + 1);
            if (isBigFolderIcon()) {
                BigFolderIcon bFolderIcon = (BigFolderIcon) this;
                bFolderIcon.getPreviewItemManager().addDropItem(item);
            }
            // A big icon never marks an add as last. A small icon marks only the final item.
            boolean isLast = !isBigFolderIcon() && (i == size - 1);
            this.mInfo.add(item, false, isLast);
            float workspaceScale = mLauncher.getWorkspace().getScaleX();
            // The source icon writes the item's preview centre into originCenterPos and returns
            // its preview scale. Both are scaled by the drag view's scale so the flight starts
            // where the item appears in the dragged folder.
            float initialScale = srcFolderIcon.getLocalCenterForDragFolderIndex(i, originCenterPos) * scale;
            from.offset((int) (originCenterPos[0] * scale - batchDragView.getMeasuredWidth() / 2) + (int) offsetx,
                    (int) (originCenterPos[1] * scale - batchDragView.getMeasuredHeight() / 2) + (int) offsety);
            // Alpha starts at 0 and becomes 1 only when the destination slot is visible, with the
            // same rule as the batch onDrop, counted from destItemCount.
            float alpha = 0f;
            float stackScale;
            if (isBigFolderIcon()) {
                BigFolderIcon bFolderIcon = (BigFolderIcon) this;
                Pair<Integer, Float> result = bFolderIcon.getLocalCenterAndIndexForBig(item, destItemCount, curCount, destNumItemsInPreview, pos);
                stackScale = result.getSecond();
                if (result.getFirst() < SizeSpacingConfig.MAX_ALL_PREVIEW_AND_STACKED) {
                    alpha = 1f;
                }
            } else {
                stackScale = getLocalCenterForIndex(curCount, destNumItemsInPreview, pos);
                int maxNumItemsInFolderPreview = OplusFolderUtil.getMaxNumItemsInFolderPreview(false);
                if (destItemCount / maxNumItemsInFolderPreview == curCount / maxNumItemsInFolderPreview) {
                    alpha = 1f;
                }
            }

            int cX = pos[0] - batchDragView.getMeasuredWidth() / 2;
            int cY = pos[1] - batchDragView.getMeasuredHeight() / 2;
            // Outside SPRING_LOADED, the target position and end scale are multiplied by the
            // workspace's current scale, so the flight lands on the scaled icon.
            if (!mLauncher.isInState(LauncherState.SPRING_LOADED)) {
                pos[0] = Math.round(pos[0] * workspaceScale + 0.5f);
                pos[1] = Math.round(pos[1] * workspaceScale + 0.5f);
                cX = pos[0] - batchDragView.getMeasuredWidth() / 2;
                cY = pos[1] - batchDragView.getMeasuredHeight() / 2;
                stackScale *= workspaceScale;
            }
            to.offset(cX, cY);
            ValueAnimator dropAnimation = batchDragView.animateView(from, to, alpha, initialScale, initialScale, stackScale, stackScale, 560,
                    new COUIMoveEaseInterpolator(), null, 0, true);
            dropAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    showPreviewItems(item, false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    showPreviewItems(item, false);
                }
            });
            animationList.add(dropAnimation);
            this.mFolder.hideItem(item);
            addedItems.add(item);
            itemList.add(item);

            curItemCount.set(0, curCount + 1);
        }

        if (this.isSmallIcon()) {
            for (int i = destItemCount; i < curItemCount.get(0); i++) {
                this.mPreviewItemManager.hidePreviewItem(i, true);
            }
        }

        TraceLog.traceAction("onDrop BatchIcon", itemList,
                ", to FolderIcon{title=" + this.mFolderName + ", id=" + this.mFolder.mInfo.id + "}");
        if (isBatchDropping()) {
            mBatchDropAnim.end();
        }
        mBatchDropAnim = new AnimatorSet();
        mBatchDropAnim.playTogether(animationList);
        mBatchDropAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When all flights end, the preview is recomputed and re-shown, the deferred drag
                // end for dragView is completed, and with compact arrangement the first empty cell
                // of the source container is filled.
                onItemsChanged(false);
                mPreviewItemManager.hidePreviewItems(
                        destItemCount, mFolder.getItemCount() - 1, false);
                showPreviewItems(null, true);
                mLauncher.getDragController().onDeferredEndDrag(dragView);
                mFolder.sOPlusFolderExtV2.showItems(addedItems);
                if (itemInfo != null && LayoutUtilsManager.isCompactArrangement()) {
                    CellLayout cellLayout = mLauncher.getCellLayout(itemInfo.container, itemInfo.screenId);
                    if (cellLayout instanceof OplusCellLayout) {
                        OplusCellLayout oplusCellLayout = (OplusCellLayout) cellLayout;
                        oplusCellLayout.fillUpEmptyCell(oplusCellLayout.findFirstEmptyCell(false), null, true, false);
                    }
                }
                invalidate();
            }
        });
        mBatchDropAnim.start();
    }
    public boolean isNotOverMaxItems(int numOfAdded) {
        // The folder's page limit is refreshed before the maximum is read. For example, 10 items
        // plus 3 added gives 13, accepted only if the paged view's maximum is at least 13.
        int folderCount = mFolder.getItemCount() + numOfAdded;
        AbsLauncherMode.updateMaxFolderPages();
        int maxNumItemsInFolder =
                ((OplusFolderPagedView) mFolder.getContent()).getMaxItemsInFolder();
        return folderCount <= maxNumItemsInFolder;
    }

    @Override
    public boolean willAcceptItem(ItemInfo itemInfo) {
        // As color folder can add pageItems, size of the items in the folder should be
        // less than the max size which can add in a folder.
        if (ProvisionManager.getInstance().isWorkFolder(mContext, mInfo.id)) {
            // A work folder rejects any item that is not a work-profile item before type checks
            // run.
            if (!WidgetUtils.INSTANCE.isWorkProfileItem(itemInfo)) {
                return false;
            }
        }
        final int itemType = itemInfo.itemType;
        // Big folders are never accepted. Another folder is accepted only when all of its contents
        // fit, it is not this folder, and this folder is closed.
        if (itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
            if (FolderManager.isBigFolderInfo(itemInfo)){
                return false;
            }
            if (itemInfo instanceof FolderInfo) {
                return isNotOverMaxItems(((FolderInfo) itemInfo).contents.size())
                        && (itemInfo != mInfo) && !mFolder.isOpen();
            }
        }
        // Single items of the listed types need room for one more item, must not be this folder's
        // own info, and require the folder to be closed.
        return ((itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT
                || itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                || itemType == 101)
                && isNotOverMaxItems(1)
                && (itemInfo != mInfo) && !mFolder.isOpen());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the card store is open in the TOGGLE_BAR state, every touch is consumed without
        // press feedback or reaching the base class.
        if (ToggleBarUtils.getCardStoreOpen() && mLauncher.getStateManager().getState()
                == OplusBaseLauncherState.TOGGLE_BAR) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on a down outside the valid area means the view does not receive
                // the rest of that gesture.
                if (!isEventInValidTouchArea(event)) {
                    return false;
                }
                doPressFeedbackAnim(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving outside the valid area reverses the press scale without ending the
                // gesture.
                if (!isEventInValidTouchArea(event)) {
                    // reset the state of View
                    doPressFeedbackAnim(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL: {
                OplusDragView oplusDragView = null;
                Object view = null;
                if (mLauncher != null) {
                    oplusDragView = (OplusDragView) mLauncher.getDragController().getDragView();
                    DropTarget.DragObject object = mLauncher.getDragController().getDragObject();
                    view = object != null ? object.originalView : null;
                }
                // Keep the pressed state while this icon itself is being dragged
                if (oplusDragView == null || view != this) {
                    if (mFolderIconPressAnimManager != null) {
                        mFolderIconPressAnimManager.cancel();
                    }
                    resetPressAnimStateForLongClick(true);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // reset the state of View
                doPressFeedbackAnim(false);
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (LogUtils.isLogOpen() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.d(TAG, "ev = " + ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec
                .getSize(heightMeasureSpec);
        int width = MeasureSpec
                .getSize(widthMeasureSpec);
        // Padding is set before super.onMeasure so the children are measured inside it. In the
        // hotseat, outside big simple mode, the folder icon is centred on both axes: a height of
        // 120 with a 96 icon gives 12 above and below.
        if (this.mInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            if (!LauncherModeManager.getInstance().isInBigSimpleMode()
                    && mLauncher != null) {
                int offset = (height - mLauncher.getDeviceProfile().folder().getFolderIconSizePx()) / 2;
                int offsetH = (width - mLauncher.getDeviceProfile().folder().getFolderIconSizePx()) / 2;
                setPadding(offsetH, offset, offsetH, offset);
            }
        } else {
            // Outside the hotseat, a horizontal layout centres the icon vertically only, keeping
            // the existing left and right padding.
            if (mLayoutHorizontal) {
                if (mLauncher != null) {
                    int offset = (height - mLauncher.getDeviceProfile().folder().getFolderIconSizePx()) / 2;
                    setPadding(getPaddingLeft(), offset, getPaddingRight(), offset);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onTitleChanged(CharSequence title) {
        mFolderName.setText(title);
        // A rename clears isSysFolder, and the new title is copied to the opposite view and its
        // folder's info so both sizes show the same name.
        mInfo.title = title;
        mInfo.isSysFolder = false;
        FolderIcon bigFolderIcon = getOppositeView();
        if (bigFolderIcon != null) {
            bigFolderIcon.mInfo.title = title;
            bigFolderIcon.getFolder().getInfo().title = title;
        }
        setContentDescription(getContext().getString(R.string.folder_name_format, title));
    }

    /**
     * Returns the bounds of the folder background.
     */
    public void getFolderBackgroundBounds(Rect outBounds) {
        // Copies the preview background's bounds into outBounds.
        mBackground.getBounds(outBounds);
    }

    public void getFolderViewBounds(Rect outIconRect) {
        // Uses the full icon size, so the rect includes the icon's transparent margin;
        // getRealFolderIconBounds trims that margin.
        getFolderViewBounds(this, outIconRect, mLauncher.getDeviceProfile().icon().getIconSizePx());
    }

    public void getRealFolderIconBounds(Rect outIconRect) {
        int visibleIconSizePx = mLauncher.getDeviceProfile().mIconVisiableSizePx;
        int iconSizePx = mLauncher.getDeviceProfile().icon().getIconSizePx();
        getFolderViewBounds(outIconRect);
        // Each side is inset by half of the invisible margin, for example (100 - 88) / 2 = 6. Big
        // folder icons keep the full rect.
        int padding = (iconSizePx - visibleIconSizePx)/2;
        if ((this instanceof BigFolderIcon)) {
            padding  = 0;
        }
        outIconRect.set(outIconRect.left+padding, outIconRect.top+padding, outIconRect.right-padding, outIconRect.bottom-padding);
    }

    // Badge types: 0 none, 1 number, 2 dot
    private void updateColorDotState(int dotType, boolean wasDotted, boolean wasNumber) {
        // Dot and number types animate between their old and new visibility. A type of 0 shrinks
        // the badge to 0 if one was showing before and otherwise only redraws.
        switch (dotType) {
            case 2:
                updateDotScale(wasDotted, mDotInfo.hasDot());
                break;
            case 1:
                updateDotScale(wasNumber, mDotInfo.canShowBadgeNumber());
                break;
            case 0:
                if (wasDotted || wasNumber) {
                    animateDotScale(0f);
                } else {
                    invalidate();
                }
                break;
        }
    }

    @Override
    public void drawDot(Canvas canvas) {
        // Nothing is drawn while the launcher is in the toggle bar or page preview state.
        if (dontShowDotInfo()) {
            return;
        }

        final int badgeType = mDotInfo.getBadgeType();
        if (badgeType == 2) {
            drawDotInner(canvas);
        } else if (badgeType == 1) {  // draw badgeNumber
            drawBadgeNumber(canvas);
        }
    }

    private void drawBadgeNumber(Canvas canvas) {
        if (LogUtils.isLogOpen()) {
            LogUtils.d(TAG, "drawBadgeNumbermm"
                    + "ForceHideDot is : "
                    + mForceHideDot
                    + "dontShowDotInfo is : "
                    + dontShowDotInfo()
                    + "mDotScaleAnim is null? : "
                    + (mDotScaleAnim != null)
                    + "mDotParams.iconBounds : "
                    + mDotParams.iconBounds);
        }
        // Only an OplusDotRenderer can draw numbers. The badge scale is reduced by the
        // background's scale progress and clamped at 0, so it shrinks while the background
        // animates.
        if (!mForceHideDot || mDotScaleAnim != null) {
            if (mDotRenderer instanceof OplusDotRenderer) {

                LogUtils.d(TAG, "drawBadgeNumber");
                getRealFolderIconBounds(mDotParams.iconBounds);
                mDotParams.scale = Math.max(0f, mDotScale - mBackground.getScaleProgress());
                // Draw badge region and text.
                mDotRenderer.drawNumber(canvas, mDotInfo.getNumberCount(), mDotParams);
            }
        }
    }

    private void drawDotInner(Canvas canvas) {
        // Skipped while forced hidden with no scale animation running, or when there is no dot and
        // the dot scale has reached 0. The dot is placed on the visible icon bounds.
        if ((mForceHideDot && mDotScaleAnim == null)
                || (mDotInfo == null || !mDotInfo.hasDot()) && (mDotScale <= 0.0f)) {
            return;
        }
        if (!dontShowDotInfo()) {
            OplusFolderIcon.this.getRealFolderIconBounds(mDotParams.iconBounds);
            mDotParams.scale = Math.max(0f, mDotScale - mBackground.getScaleProgress());
            mDotRenderer.draw(canvas, mDotParams);
        }
    }

    /* Adaptive icon starts */
    public void loadFolderIconDrawable() {
        LogUtils.d(TAG,"loadFolderIconDrawable: caller = " + Debug.getCallers(5));
        Rect iconBounds = new Rect();
        mBackground.getBounds(iconBounds);
        // A non-square background gets no adaptive drawable, and any earlier one is cleared.
        if (iconBounds.width()!= iconBounds.height()) { // only square bounds get an adaptive drawable
            mFolderIconDrawable = null;
            return;
        }
        // iconBounds is a fresh local rect, so the task posted to the icon executor's handler
        // reads a snapshot that later layout changes do not alter.
        Handler mHandler = Executors.FETCH_ICON_EXECUTOR.getHandler();
        mHandler.post(() -> createFolderIconDrawable(iconBounds));
    }

    private void createFolderIconDrawable(Rect rect) {
        // Empty bounds only log. Any exception while building the drawable is logged and leaves
        // the previous value in place.
        if (rect.width() > 0 && rect.height() > 0) {
            try {
                mFolderIconDrawable = FolderAdaptiveIcon.createDrawableOnUiThread(this, new Point(rect.width(), rect.height()));
            } catch (Exception e) {
                LogUtils.e(TAG, "loadFolderIconDrawable exception:" + e);
            }
        } else {
            LogUtils.w(TAG, "loadFolderIconDrawable, iconBounds:" + rect);
        }
    }

    @Nullable
    public Drawable getFolderIconDrawable() {
        LogUtils.d(TAG,"getmFolderIconDrawable: ");
        // May return null when no drawable has been built or the last one was cleared.
        return mFolderIconDrawable;
    }

    public void reSetFolderIconDrawable() {
        LogUtils.d(TAG,"reSetmFolderIconDrawable: ");
        mFolderIconDrawable = null;
    }

    @Override
    public void onItemsChanged(boolean animate) {
        super.onItemsChanged(animate);
        LogUtils.d(TAG,"item changed, load folder drawable");
        // Rebuilds the adaptive drawable only if one already exists; icons that never built one
        // stay without it.
        if(mFolderIconDrawable!=null) {
            loadFolderIconDrawable();
        }
    }
    /* Adaptive icon ends */

    public boolean containFancyDrawable() {
        // Big icons check the current page's preview params and small icons the first page's,
        // returning true at the first IconFancyDrawable found.
        for (PreviewItemDrawingParams params : isBigFolderIcon() ? mPreviewItemManager.mCurrentPageParams
                : mPreviewItemManager.mFirstPageParams) {
            if (params.drawable instanceof IconFancyDrawable) {
                return true;
            }
        }
        return false;
    }

    public float getPressAnimationCurrentValue() {
        // Before the first press the manager does not exist, so the current view scale is reported
        // instead.
        if (mFolderIconPressAnimManager != null) {
            return mFolderIconPressAnimManager.getCurrentAnimScale();
        }
        return getScaleX();
    }

    public void resetPressAnimStateForLongClick(boolean withAnimation) {
        clearAnimation();
        // Refreshes the background colour filter and redraws its drawable. For small icons the
        // scale is then returned to 1, animated only when requested and a press manager exists to
        // supply the duration.
        if (mBackground instanceof OplusPreviewBackground) {
            mBackground.updateBgColorFilter();
            Drawable drawable = mBackground.mBgDrawable;
            if (drawable != null) {
                drawable.invalidateSelf();
            }
        }
        // Reset the icon scale
        if (getScaleX() != OplusFolderIcon.MAX_SCALE && !isBigFolderIcon()) {
            if (withAnimation && mFolderIconPressAnimManager != null) {
                final ObjectAnimator anim = ObjectAnimator.ofFloat(this,
                        LauncherAnimUtils.SCALE_PROPERTY, OplusFolderIcon.MAX_SCALE);
                anim.setInterpolator(Interpolators.FAST_OUT_SLOW_IN);
                anim.setDuration(mFolderIconPressAnimManager.getResetPressDuration());
                anim.start();
            } else {
                setScaleX(OplusFolderIcon.MAX_SCALE);
                setScaleY(OplusFolderIcon.MAX_SCALE);
            }
        }
    }

    /**
     * Hides the dot while a child item is selected and shows it again, delayed, once it is not.
     *
     * @param isChildSelected whether a child item is selected
     * @param delayDuration   base delay before the dot is shown again
     * @param diffDuration    whether the show delay applies
     */
    public void applyChildSelectedState(boolean isChildSelected, int delayDuration, boolean diffDuration) {
        int hideRunnableDelay;
        // Hiding is posted with no delay. Showing waits delayDuration + 150 when diffDuration is
        // true, for example 200 + 150 = 350, and no delay otherwise. Pending posts of both kinds
        // are removed first, so only the latest state is applied.
        if (isChildSelected || !diffDuration) {
            hideRunnableDelay = 0;
        } else {
            final int defaultVal = 150;
            hideRunnableDelay = delayDuration + defaultVal;
        }
        removeCallbacks(mHideDotRunnable);
        removeCallbacks(mShowDotRunnable);
        postDelayed(isChildSelected ? mHideDotRunnable : mShowDotRunnable, hideRunnableDelay);
        // When no child is selected, the title is shown again right away, even though the dot
        // waits for its delay.
        if (!isChildSelected) {
            setTextVisible(true);
        }
    }

    public boolean dontShowDotInfo() {
        // True in the toggle bar and page preview states, where drawDot and drawDotInner skip the
        // badge.
        return mLauncher.isInState(OplusBaseLauncherState.TOGGLE_BAR)
                || mLauncher.isInState(OplusBaseLauncherState.PAGE_PREVIEW);
    }

    private void hideDotAnimated() {
        forceHideDot(true, true);
    }

    public void applyDotState() {
        // Merges each current item's dot info onto the existing mDotInfo rather than a fresh one,
        // then animates from the flags captured beforehand.
        final boolean wasDotted = mDotInfo.hasDot();
        final boolean wasNumber = mDotInfo.canShowBadgeNumber();
        for (WorkspaceItemInfo item : mInfo.contents) {
            if (!OplusAppFilter.isHideDot(mContext, item.getTargetComponent())) {
                mDotInfo.addDotInfo(mLauncher.getDotInfoForItem(item));
            }
        }
        updateColorDotState(mDotInfo.getBadgeType(), wasDotted, wasNumber);
    }

    private void showDotAnimated() {
        forceHideDot(false, true);
    }

    @Override
    public boolean hasDot() {
        // A badge counts if the dot info has either a dot or a displayable number.
        return mDotInfo.hasDot() || mDotInfo.canShowBadgeNumber();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Making a small icon visible also shows its title; big icons leave the title as it is.
        if (visibility == VISIBLE && !isBigFolderIcon()) {
            setTextVisible(true);
        }
    }

    public void forceHideDot(boolean hide) {
        forceHideDot(hide, true);
    }

    /**
     * Hides or shows the dot, animated or at once.
     * @param hide whether the dot is hidden
     * @param animate whether the change is animated
     */
    public void forceHideDot(boolean hide, boolean animate) {
        // A call with the current state returns at once, so repeated calls never restart the
        // animation.
        if (mForceHideDot == hide) {
            return;
        }
        mForceHideDot = hide;
        float endScale = hide ? MIN_SCALE : MAX_SCALE;
        int endAlpha = hide ? MIN_ALPHA : MAX_ALPHA;
        LogUtils.d(TAG, "endScale = " + endScale + ", endAlpha = " + endAlpha);

        // When animating, the dot scales from 1 to 0 to hide or from 0 to 1 to show, and only if
        // there is a dot or a number to scale. The flag changes either way.
        if (animate) {
            if (!hasDot()) {
                LogUtils.d(TAG,"ERROR!! Folder Icon's Dotinfo is null");
            }
            if (hide) {
                if (mDotInfo.hasDot()) {
                    animateDotScale(FLOAT_1, endScale);
                } else if (mDotInfo.canShowBadgeNumber()) {
                    animateDotScale(FLOAT_1, endScale);
                }
            } else {
                if (mDotInfo.hasDot()) {
                    animateDotScale(MIN_SCALE, endScale);
                } else if (mDotInfo.canShowBadgeNumber()) {
                    animateDotScale(MIN_SCALE, endScale);
                }
            }
        } else {
            // Without animation, any running scale animation is cancelled and the end scale is set
            // directly before a redraw.
            cancelDotScaleAnim();
            mDotParams.scale = endScale;
            invalidate();
        }
    }

    public void updatePreview() {
        // Recomputes the preview items without animation and redraws.
        mPreviewItemManager.updatePreviewItems(false);
        invalidate();
    }

    // for folder transition anim.
    @Override
    public void getIconRect(Rect rect) {
        // A null rect is replaced by a temporary one, so the bounds are computed but not returned
        // to the caller.
        getFolderViewBounds(rect == null ? new Rect() : rect);
    }

    @Override
    public OplusFolderIcon getOppositeView() {
        // Null until inflateOppositeView or setOppositeView assigns it.
        return mOppositeView;
    }

    @Override
    public void setOppositeView(OplusFolderIcon v) {
        mOppositeView = v;
    }

    @Override
    public boolean getGlobalVisibleRect(Rect r, Point globalOffset) {
        return super.getGlobalVisibleRect(r, globalOffset);
    }

    public void updateScaleAndAlpha(int scale, float alpha) {
        // Stores the alpha for drawing and updates the icon scale in one call.
        mFolderIconAlpha = alpha;
        updateIconScale(scale);
    }

    public void updateIconScale(int scale) {
        // The scale is the requested size over the visible icon size, for example 44 / 88 = 0.5.
        // The bounds are refreshed into mScaleRect first.
        getFolderViewBounds(mScaleRect);
        mIconScale = scale * FLOAT_1 / mLauncher.getDeviceProfile().mIconVisiableSizePx;
        invalidate();
    }

    public void prepareCreateAnimation(int refW, int refH) {
        // Passes the reference size to the preview manager before a create animation starts.
        mPreviewItemManager.prepareCreateAnimation(refW, refH);
    }

    public void performCreateAnimation(final WorkspaceItemInfo destWorkspaceInfo,
                                       final View destInfoChild,
                                       final List<BatchDragView> viewList,
                                       final Rect currentRect,
                                       float scale) {
        // Order matters: the preview is prepared from the destination icon's view, the destination
        // item is added and its first-item animation started, and only then are the dragged views
        // dropped in with reordering enabled.
        prepareCreateAnimation((ISelectable<View>) destInfoChild);
        addItem(destWorkspaceInfo);
        FolderPreviewItemAnim va = mPreviewItemManager.createFirstItemAnimation(false, null);
        if (va != null) {
            va.start();
        } else {
            LogUtils.d(TAG, "performDestroyAnimation(), mPreviewItemManager is null.");
        }
        onDrop(viewList, currentRect, scale, true);
    }

    @Override
    public String toString() {
        // Builds a diagnostic string with the title, cell position, title padding and margins,
        // layout rule and background; each part is skipped when its field is null.
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(", toString [ ");
        if (null != mInfo) {
            sb.append("tilt = { ");
            sb.append(mInfo.title != null ? mInfo.title : "");
            sb.append(", cellX - cellY = ");
            sb.append(mInfo.cellX);
            sb.append("-");
            sb.append(mInfo.cellY);
            sb.append("}");
        }
        if (mFolderName != null && mFolderName.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFolderName.getLayoutParams();
            sb.append(", text layout = { padding = [");
            sb.append(mFolderName.getPaddingLeft());
            sb.append("-");
            sb.append(mFolderName.getPaddingTop());
            sb.append("-");
            sb.append(mFolderName.getPaddingRight());
            sb.append("-");
            sb.append(mFolderName.getPaddingBottom());
            sb.append("], margin = [ ");
            sb.append(lp.getMarginStart());
            sb.append("-");
            sb.append(lp.getMarginEnd());
            sb.append(" ]}");
        }
        if (mPreviewLayoutRule != null) {
            sb.append(", mPreviewLayoutRule { ");
            sb.append(mPreviewLayoutRule.toString());
            sb.append(" }");
        }
        if (mBackground != null) {
            sb.append(", mPreviewItemManager { ");
            sb.append(mBackground.toString());
            sb.append(" }");
        }
        sb.append(" ]");
        return sb.toString();
    }

    /**
     * Checks whether the event lies within the icon bounds extended by the title area.
     * @param event the motion event
     * @return if the event is the valid touch area
     */
    public boolean isEventInValidTouchArea(MotionEvent event) {
        // Starts from the icon square and extends it over the title area: three title lines plus
        // drawable padding toward the end side in landscape, or two lines below in portrait. With
        // a line height of 30 and padding 8, the portrait area grows 68 downward.
        if (shouldIgnoreTouchDown(event.getX(), event.getY())) {
            return false;
        }
        Rect validTouchBounds = new Rect();
        getFolderViewBounds(validTouchBounds);
        DeviceProfile deviceProfile = mLauncher.getDeviceProfile();
        if (deviceProfile.isLandscape()) {
            int out = mFolderName.getLineHeight() * 3 + deviceProfile.icon().getIconDrawablePaddingPx();
            if (mIsRTL) {
                validTouchBounds.left -= out;
            } else {
                validTouchBounds.right += out;
            }
        } else {
            int out = mFolderName.getLineHeight() * 2 + deviceProfile.icon().getIconDrawablePaddingPx();
            validTouchBounds.bottom += out;
        }
        return validTouchBounds.contains((int) event.getX(), (int) event.getY());
    }

    private void applyPressScale(float scale, PorterDuffColorFilter filter) {
        // Only the scale is applied; the colour filter from the press manager is ignored here.
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Returns the scale of the preview item at the given index when this folder is dragged onto
     * another folder. The center coordinates are written to {@code center}.
     */
    public float getLocalCenterForDragFolderIndex(int index, int[] center) {
        float scale;
        // Only the clipped layout rule gives drop-folder positions. Any other rule returns a scale
        // of 1 and leaves center untouched.
        if (mPreviewLayoutRule instanceof OplusClippedFolderIconLayoutRule) {
            // The index is clamped to the last preview slot, so items beyond the preview share its
            // position.
            final int numItemsInPreview = Math.min(
                    OplusFolderUtil.getMaxNumItemsInFolderPreview(this instanceof BigFolderIcon) - 1, index);
            mTmpParams = ((OplusClippedFolderIconLayoutRule) mPreviewLayoutRule)
                    .computePreviewItemDrawingParamsForDropFolder(numItemsInPreview, mTmpParams);
        } else {
            return MAX_SCALE;
        }

        float transX = mTmpParams.transX;
        float transY = mTmpParams.transY;
        float w = mPreviewItemManager.getIntrinsicIconSize();
        scale = mTmpParams.scale;

        center[0] = Math.round(transX + scale * w / 2);
        center[1] = Math.round(transY + scale * w / 2);
        return mTmpParams.scale;
    }

    public Boolean isBatchDropping() {
        // A null animation set counts as not dropping.
        if (mBatchDropAnim == null) {
            return false;
        }
        return mBatchDropAnim.isRunning();
    }

    public void endBatchDropping() {
        if (mBatchDropAnim == null) {
            return;
        }
        // Ending the set runs its end listener, so the batch's items appear at once.
        mBatchDropAnim.end();
    }

    /**
     * Runs the pending recommend change task, if any.
     */
    public void executeRecommendChangeTask() {
        // The task is cleared right after it is handed to the thread pool, so each pending task
        // runs at most once.
        if (mInfo.recommendChangeTask == null) {
            return;
        }
        LogUtils.d(TAG, "executeRecommendChangeTask: mInfo = " + mInfo.title);
        Executors.THREAD_POOL_EXECUTOR.execute(mInfo.recommendChangeTask);
        mInfo.recommendChangeTask = null;
    }

    @Override
    public void onRecommendContentChanged() {
        LogUtils.d(TAG,"onRecommendContentChanged");
        // The preview is recomputed, and the folder checks whether it should be destroyed after
        // the recommended content changed.
        updatePreviewItems(false);
        if (mFolder != null) {
            mFolder.checkDestroyed();
        }
        invalidate();
    }

    public boolean isSmallIcon() {
        // Returns true in this class, which makes both batch drop paths hide the preview slots of
        // the dropped items until the animation ends.
        return true;
    }
}
