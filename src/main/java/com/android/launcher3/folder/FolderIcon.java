/*
 * A folder's icon view holds the state that the folder, the preview manager and the drag code
 * share. That state covers the bound FolderInfo, the preview background, the previewed items, and
 * the notification dot's info, renderer and scale. Drawing is done in dispatchDraw: the children
 * are drawn first and the preview items on top, while drawDot paints the dot at a scale that
 * updateDotScale can animate. During a drag, onDragEnter arms an alarm that opens the folder after
 * a delay, and both onDragExit and onDrop cancel it. Items join the folder through mInfo, and
 * change callbacks such as onAdd and onItemsChanged redraw and relayout the icon. The constructor
 * runs init, then sets a default background, then calls initAttrs.
 */
package com.android.launcher3.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.android.launcher3.Alarm;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CheckLongPressHelper;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.dot.FolderDotInfo;
import com.android.launcher3.icons.DotRenderer;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.stack.mode.IGroupListener;
import com.android.launcher3.stack.view.IDropToCreatableView;
import com.android.launcher3.stack.view.MultipleSizeGroup;
import com.android.launcher3.views.ActivityContext;

import com.android.launcher.batchdrag.BatchDragView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The icon of a folder on the workspace, hotseat or taskbar: draws a preview of the first items
 * over a {@link PreviewBackground} and opens its {@link Folder} when clicked. It listens to its
 * {@link FolderInfo} for added, removed and renamed items.
 */
public class FolderIcon extends FrameLayout implements IGroupListener, View.OnClickListener,
        IDropToCreatableView {

    /** How long an item must be dragged over the icon before the folder opens. */
    protected static final int ON_OPEN_DELAY = 800;

    public ActivityContext mActivity;
    public Folder mFolder;
    public FolderInfo mInfo;
    public BubbleTextView mFolderName;
    public OplusPreviewBackground mBackground;
    public PreviewItemManager mPreviewItemManager;
    public ClippedFolderIconLayoutRule mPreviewLayoutRule;
    public FolderGridOrganizer mPreviewVerifier;
    /**
     * The items the preview currently shows.
     */
    public List<WorkspaceItemInfo> mCurrentPreviewItems = new ArrayList<>();
    /**
     * Scratch params that getLocalCenterForIndex overwrites on every call; its values change on
     * the next call, so don't keep references to it.
     */
    public PreviewItemDrawingParams mTmpParams = new PreviewItemDrawingParams(0, 0, 0, 0);
    protected CheckLongPressHelper mLongPressHelper;
    /**
     * Armed by onDragEnter and cancelled by onDragExit and onDrop, so the folder opens only while
     * an item stays over the icon.
     */
    protected final Alarm mOpenAlarm = new Alarm();

    public final com.android.launcher3.folder.folderFactory.FolderGridOrganizerFactory mFolderGridOrganizerFactory =
            new com.android.launcher3.folder.folderFactory.FolderGridOrganizerFactory();
    public final com.android.launcher3.folder.folderFactory.PreviewBackgroundFactory mPreviewBackgroundFactory =
            new com.android.launcher3.folder.folderFactory.PreviewBackgroundFactory();
    public final com.android.launcher3.folder.folderFactory.FolderIconLayoutRuleFactory mFolderIconLayoutRuleFactory =
            new com.android.launcher3.folder.folderFactory.FolderIconLayoutRuleFactory();
    public FolderDotInfo mDotInfo = new FolderDotInfo();
    public com.android.launcher3.icons.OplusDotRenderer mDotRenderer;
    public DotRenderer.DrawParams mDotParams;
    /**
     * 0 hides the dot and 1 is full size; drawDot skips drawing when this is at or below 0.
     */
    public float mDotScale;
    /** True while the resize frame of the icon is shown. */
    public boolean mIsResizeFrameShow;
    /**
     * The running dot-scale animation, set back to null when it ends, so cancelDotScaleAnim only
     * touches a live animation.
     */
    public android.animation.Animator mDotScaleAnim;
    /** The scale and alpha set on the icon, and the icon bounds the scale was taken for. */
    protected float mIconScale = 1f;
    protected float mFolderIconAlpha = 1f;
    protected final Rect mScaleRect = new Rect();

    /**
     * Set only by growAndFadeOut, to this view itself; while it is non-null, the icon is hidden
     * and must be shown again by clearLeaveBehindIfExists.
     */
    private View mLeaveBehind;

    public FolderIcon(Context context) {
        this(context, null);
    }

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // A subclass's init may set its own background; the plain one otherwise (its parts read
        // it while they are built, before the icon is bound).
        if (mBackground == null) {
            mBackground = new OplusPreviewBackground();
        }
        // Runs last, once a background exists, so attribute handling can read it.
        initAttrs(attrs);
    }

    /** A touch down outside the padded area of the icon is ignored. */
    public boolean shouldIgnoreTouchDown(float x, float y) {
        // The comparisons are strict, so the padding edge itself counts as inside. Example: with
        // padding 10 on a 100-wide view, x=5 and x=95 are ignored, while x=10 through x=90 are
        // accepted.
        return y < getPaddingTop() || x < getPaddingLeft()
                || y > getHeight() - getPaddingBottom() || x > getWidth() - getPaddingRight();
    }

    /** Sets up the parts every folder icon has; subclasses add theirs. */
    public void init() {
        // Long-press detection is bound to this view.
        mLongPressHelper = new CheckLongPressHelper(this);
    }

    /** Inflates an empty folder icon, of a virtual folder or a normal one. */
    public static FlexibleFolderIcon inflateFolderIconView(Context context, ViewGroup parent,
            boolean virtualFolder) {
        // Always uses the flexible_folder_icon layout; virtualFolder is passed through unchanged.
        return FlexibleFolderIcon.inflateFolderIconView(R.layout.flexible_folder_icon, context,
                parent, virtualFolder);
    }

    /** Inflates a folder icon from {@code resId} and binds it and its folder to {@code info}. */
    public static FlexibleFolderIcon inflateFolderAndIcon(int resId, Launcher launcher,
            ViewGroup parent, FolderInfo info, boolean virtualFolder) {
        // userCreate is false here.
        return inflateFolderAndIcon(resId, launcher, parent, info, virtualFolder, false);
    }

    public static FlexibleFolderIcon inflateFolderAndIcon(int resId, Launcher launcher,
            ViewGroup parent, FolderInfo info, boolean virtualFolder, boolean userCreate) {
        // launcher must really be a com.android.launcher.Launcher; any other Launcher makes this
        // cast throw ClassCastException.
        return FlexibleFolderIcon.fromXml(resId, (com.android.launcher.Launcher) launcher, parent,
                info, virtualFolder, userCreate);
    }

    /** Binds an inflated folder icon to {@code info}. */
    public static FlexibleFolderIcon initFolderIconView(FlexibleFolderIcon icon, Launcher launcher,
            FolderInfo info, boolean virtualFolder, boolean userCreate) {
        // The same cast requirement as inflateFolderAndIcon.
        return FlexibleFolderIcon.initFolderIconView(icon, (com.android.launcher.Launcher) launcher,
                info, virtualFolder, userCreate);
    }

    public Folder getFolder() {
        return mFolder;
    }

    public void setFolder(Folder folder) {
        mFolder = folder;
    }

    public FolderInfo getFolderInfo() {
        return mInfo;
    }

    public BubbleTextView getFolderName() {
        return mFolderName;
    }

    /** The items the icon previews on {@code page}. */
    public List<WorkspaceItemInfo> getPreviewItemsOnPage(int page) {
        // Requires mPreviewItemManager to be set; this method has no null check.
        return mPreviewItemManager.getPreviewItemOnPage(page);
    }

    public PreviewItemManager getPreviewItemManager() {
        return mPreviewItemManager;
    }

    /** The icon's background (the same as its preview background). */
    public OplusPreviewBackground getFolderBackground() {
        return mBackground;
    }

    public OplusPreviewBackground getPreviewBackground() {
        return mBackground;
    }

    public FolderGridOrganizer getPreviewVerifier() {
        return mPreviewVerifier;
    }

    public void setPreviewBackground(OplusPreviewBackground previewBackground) {
        mBackground = previewBackground;
    }

    /** The name shown under the icon. */
    public BubbleTextView getTitle() {
        return mFolderName;
    }

    public BubbleTextView getSelfTitle() {
        return mFolderName;
    }

    /** The view that stands for the group on the workspace: the icon itself. */
    public View getVisibleItemViewInGroup() {
        return this;
    }

    /** The opened group of this icon: its folder. */
    public MultipleSizeGroup getMultipleSizeGroup() {
        return mFolder;
    }

    /** Stops listening to the folder info, for the icon and its folder. */
    public void removeListeners() {
        // Nothing to remove while unbound; the folder is taken off the same info's listeners as
        // well as the icon.
        if (mInfo != null) {
            mInfo.removeListener(this);
            if (mFolder != null) {
                mInfo.removeListener(mFolder);
            }
        }
    }

    /** This icon when it takes {@code dragInfo}, otherwise null. */
    public IDropToCreatableView acceptDrop(ItemInfo dragInfo) {
        // The instanceof test always passes because this class implements IDropToCreatableView, so
        // the result depends only on willAcceptItem.
        return willAcceptItem(dragInfo) && this instanceof IDropToCreatableView
                ? (IDropToCreatableView) this : null;
    }

    /** Adds the item to the folder. */
    public void addItem(ItemInfo item) {
        if (mInfo != null) {
            // Appends with animate true; does nothing while no info is bound.
            mInfo.add(item, true);
        }
    }

    public void removeItem(ItemInfo item, boolean animate) {
        if (mInfo != null) {
            mInfo.remove(item, animate);
        }
    }

    /** The message shown when the folder cannot take more items. */
    public String getFullHintText() {
        return getContext().getString(R.string.folder_full_hint_text);
    }

    /** Something was dropped on the icon at {@code dstRect}. */
    public void onDrop(View target, DropTarget.DragObject d, boolean animate, Rect dstRect) {
        // target, animate and dstRect are ignored; the call forwards with itemReturnedOnFailedDrop
        // false, which also cancels the open alarm.
        onDrop(d, false);
    }

    /** {@code item} dropped at preview position {@code index}: it joins the folder at that rank. */
    public void onDrop(WorkspaceItemInfo item, DropTarget.DragObject d, Rect finalRect,
            float scaleRelativeToDragLayer, int index, boolean optimize) {
        if (mInfo != null) {
            // index becomes the item's rank in the folder, added without animation; the drag
            // object, rect, scale and optimize flag are not read.
            mInfo.add(item, index, false);
        }
    }

    /** Shows (or keeps hidden) {@code item} in the preview. */
    public void showPreviewItems(WorkspaceItemInfo item, boolean hidden) {
        mPreviewItemManager.showPreviewItems(item, hidden);
    }

    /** The size of the icon's preview (its background), in px. */
    public int getIconSize() {
        // Returns 0 when there is no background.
        return mBackground == null ? 0 : mBackground.previewSize;
    }

    /** Draws the children (the background view, the name) and over them the previewed items. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children first, so the previewed items paint over the background view and the name.
        super.dispatchDraw(canvas);
        if (mPreviewItemManager != null) {
            mPreviewItemManager.draw(canvas, false);
        }
    }

    /** Draws the children without the drawing a subclass adds in its own dispatchDraw. */
    public void superDispatchDraw(Canvas canvas) {
        // Calls FrameLayout's dispatchDraw directly, skipping this class's override and any
        // subclass override.
        super.dispatchDraw(canvas);
    }

    /** Adds the dropped item; subclasses animate it into the preview first. */
    public void onDropImpl(View target, ItemInfo itemInfo, View source, DropTarget.DragObject d,
            Rect dstRect, float scaleRelativeToDragLayer, int cellLayoutChildId,
            boolean externalDrop, Runnable onCompleteRunnable) {
        // The item is added before the completion callback runs, so the callback already sees it
        // in the folder.
        addItem(itemInfo);
        if (onCompleteRunnable != null) {
            // Only the callback is run here; the drop geometry and cellLayoutChildId are not read
            // by this base version.
            onCompleteRunnable.run();
        }
    }

    /** A folder is made from two items: both join it. */
    public void performCreateAnimation(ItemInfo destInfo, View destView, ItemInfo srcInfo,
            View srcView, DropTarget.DragObject d, Rect dstRect, float scaleRelativeToDragLayer) {
        // The target item is added first, so it takes the earlier rank.
        addItem(destInfo);
        // The dropped item comes second, after the item it was dropped on (the folder icon reads
        // this argument as the item's index)
        onDropImpl(srcView, srcInfo, srcView, d, dstRect, scaleRelativeToDragLayer, 1, false, null);
    }

    /** Whether the icon's resize frame is shown. */
    public boolean isResizeFrameShow() {
        return mIsResizeFrameShow;
    }

    /** Whether the shown resize frame is going away (its blur is being taken off). */
    public boolean isResizeFrameRemoving() {
        java.lang.ref.WeakReference<com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation> anim =
                com.android.launcher.layout.IVariableSizeHostViewBase.mParams.mRemoveBlurAnim;
        // True only while the frame is shown and the blur-removal animation, held through a static
        // weak reference, is still referenced and running.
        return mIsResizeFrameShow && anim != null && anim.get() != null && anim.get().running;
    }

    public FolderDotInfo getDotInfo() {
        return mDotInfo;
    }

    public void setDotInfo(FolderDotInfo dotInfo) {
        // The old dot state is read before the swap, so updateDotScale can tell whether the dot
        // appeared or went away.
        boolean wasDotted = mDotInfo.hasDot();
        mDotInfo = dotInfo;
        updateDotScale(wasDotted, dotInfo.hasDot());
    }

    private boolean mForceHideDot;

    private boolean mIconVisible = true;

    /** Shows or hides the folder icon while its folder is open over it. */
    public void setIconVisible(boolean visible) {
        mIconVisible = visible;
        // INVISIBLE keeps the icon's layout space, so the cell stays occupied while the folder is
        // open.
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /** Shows or hides the icon while a floating copy of it animates in its place. */
    public void setForegroundVisible(boolean visible) {
        // Has the same effect as setIconVisible, including updating mIconVisible.
        setIconVisible(visible);
    }

    public boolean getIconVisible() {
        return mIconVisible;
    }

    /** The corner radius of the icon's background. */
    public float getItemRadius() {
        // Returns 0 without a background.
        return mBackground != null ? mBackground.getBackgroundRadius() : 0f;
    }

    /** The preview layout rule, when it is the one that knows paddings and gaps. */
    public OplusClippedFolderIconLayoutRule getLayoutRule() {
        return mPreviewLayoutRule instanceof OplusClippedFolderIconLayoutRule
                ? (OplusClippedFolderIconLayoutRule) mPreviewLayoutRule : null;
    }

    /** Tells the user why the folder cannot be opened now. */
    public void showDisableToast(int resId) {
        android.widget.Toast.makeText(getContext(), resId, android.widget.Toast.LENGTH_SHORT).show();
    }

    public void cancelDotScaleAnim() {
        if (mDotScaleAnim != null) {
            mDotScaleAnim.cancel();
        }
    }

    /** Animates the dot scale through the given values. */
    public void animateDotScale(float... dotScales) {
        // Cancelling the previous animator fires its end listener, which nulls the field before
        // the new animator is stored below.
        cancelDotScaleAnim();
        android.animation.ValueAnimator anim = android.animation.ValueAnimator.ofFloat(dotScales);
        anim.addUpdateListener(a -> {
            // Each frame stores the scale and redraws, so drawDot picks up the new value.
            mDotScale = (float) a.getAnimatedValue();
            invalidate();
        });
        anim.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mDotScaleAnim = null;
            }
        });
        mDotScaleAnim = anim;
        anim.start();
    }

    /** Grows or shrinks the dot when it appears or goes; otherwise sets the scale at once. */
    public void updateDotScale(boolean wasDotted, boolean isDotted) {
        float newDotScale = isDotted ? 1f : 0f;
        // Animates only when the dot appears or goes away and the view is actually on screen
        // (isShown checks the ancestors too). Example: false→true while shown animates toward 1;
        // true→true, or any change while hidden, sets the scale at once.
        if (wasDotted != isDotted && isShown()) {
            animateDotScale(newDotScale);
        } else {
            cancelDotScaleAnim();
            mDotScale = newDotScale;
            invalidate();
        }
    }

    /** Hides the notification dot whatever the folder's items say. */
    public void setForceHideDot(boolean forceHideDot) {
        // Redraws only when the flag actually changes.
        if (mForceHideDot != forceHideDot) {
            mForceHideDot = forceHideDot;
            invalidate();
        }
    }

    public boolean hasDot() {
        return mDotInfo != null && mDotInfo.hasDot();
    }

    /** Draws the notification dot of the folder. */
    public void drawDot(Canvas canvas) {
        // Draws only when the dot is not force-hidden, a renderer and params exist, the info has a
        // dot, and the scale is positive.
        if (mForceHideDot || mDotRenderer == null || mDotParams == null || !hasDot()
                || mDotScale <= 0) {
            return;
        }
        // The current scale is copied into the shared params on each draw, so a running scale
        // animation shows.
        mDotParams.scale = mDotScale;
        mDotRenderer.draw(canvas, mDotParams);
    }

    /** The bounds of the icon part of the view (without the name). */
    public void getIconRect(Rect rect) {
        if (mBackground != null) {
            // Uses the background's bounds; without a background the whole view is used, which
            // includes the name.
            mBackground.getBounds(rect);
        } else {
            rect.set(0, 0, getWidth(), getHeight());
        }
    }

    /** True when {@code item} may be dropped into the folder. */
    public boolean willAcceptItem(ItemInfo item) {
        final int itemType = item.itemType;
        // Only item types 0, 1 and 6 are accepted. The folder's own info is refused, and nothing
        // is accepted while the folder is open.
        return (itemType == 0 || itemType == 1 || itemType == 6)
                && item != mInfo && (mFolder == null || !mFolder.isOpen());
    }

    /** An item is dragged over the icon: the folder opens after a while. */
    public void onDragEnter(ItemInfo dragInfo) {
        // With no folder, or an item the icon refuses, no alarm is armed.
        if (mFolder == null || !willAcceptItem(dragInfo)) {
            return;
        }
        // The listener is set on every enter, so when the alarm fires after ON_OPEN_DELAY it
        // always opens this icon's folder.
        mOpenAlarm.setOnAlarmListener(alarm -> openFolderOnAlarm());
        mOpenAlarm.setAlarm(ON_OPEN_DELAY);
    }

    /** The drawing params of the preview page {@code page}; null when that page isn't laid out. */
    public List<PreviewItemDrawingParams> getPreviewParamsOnPage(int page) {
        // Only the page the manager currently holds has params; asking for any other page, or
        // having no manager, gives null.
        if (mPreviewItemManager == null || page != mPreviewItemManager.mPreviewPage) {
            return null;
        }
        return mPreviewItemManager.getCurrentPageParams();
    }

    /** An item hovered over the icon long enough: the folder opens and takes the drag. */
    public void openFolderOnAlarm() {
        // A second alarm while the folder is already open does nothing.
        if (mFolder != null && !mFolder.isOpen()) {
            mFolder.beginExternalDrag();
            mFolder.animateOpen();
        }
    }

    public void onDragExit() {
        mOpenAlarm.cancelAlarm();
    }

    /** Hides the folder's name (a resize frame or an animation shows instead), or shows it again. */
    public void hideOrShowItemTitle(boolean hide) {
        if (mFolderName != null) {
            mFolderName.setVisibility(hide ? INVISIBLE : VISIBLE);
        }
    }

    /** A resize frame was attached to (or detached from) the window around this icon. */
    public void notifyFrameAttachedToWindow(boolean attached) {
    }

    /** A drag of the resize frame started or ended; subclasses hide what the drag covers. */
    public void onDragStateChange(boolean isDragging, boolean hasAnimation) {
    }

    /** An item was dropped on the icon: it joins the folder. */
    public void onDrop(DropTarget.DragObject d, boolean itemReturnedOnFailedDrop) {
        // Cancels first, so a drop that comes before the delay doesn't open the folder afterwards.
        mOpenAlarm.cancelAlarm();
        // Only WorkspaceItemInfo drops are added, animated at the end; itemReturnedOnFailedDrop is
        // not read.
        if (d.dragInfo instanceof WorkspaceItemInfo && mInfo != null) {
            mInfo.add(d.dragInfo, true);
        }
    }

    /** The centre of preview item {@code index} of {@code curCount}; returns its scale. */
    public float getLocalCenterForIndex(int index, int curCount, int[] center) {
        // The index is clamped to the last slot: index 5 with 3 items is computed as index 2. A
        // curCount of 0 passes -1.
        mTmpParams = mPreviewItemManager.computePreviewItemDrawingParams(
                Math.min(index, curCount - 1), curCount, mTmpParams);
        Rect bounds = new Rect();
        getIconRect(bounds);
        // Centre = icon rect origin + item translation + half the scaled rect size. Example: left
        // 10, width 100, transX 20, scale 0.5 gives 10 + 20 + 25 = 55.
        center[0] = Math.round(bounds.left + mTmpParams.transX + bounds.width() * mTmpParams.scale / 2f);
        center[1] = Math.round(bounds.top + mTmpParams.transY + bounds.height() * mTmpParams.scale / 2f);
        // The scale is returned so the caller can size a dropped view to match the preview slot.
        return mTmpParams.scale;
    }

    /** Hides the icon while its folder is open, leaving its background behind. */
    public void growAndFadeOut() {
        // Remembers the hidden view so clearLeaveBehindIfExists can restore it.
        mLeaveBehind = this;
        setVisibility(INVISIBLE);
    }

    /** Shows the icon again after its folder closed. */
    public void clearLeaveBehindIfExists() {
        // Does nothing unless growAndFadeOut ran; clearing the field makes a second call a no-op.
        if (mLeaveBehind != null) {
            mLeaveBehind.setVisibility(VISIBLE);
            mLeaveBehind = null;
        }
    }

    public boolean isLayoutHorizontal() {
        // Always false in this class.
        return false;
    }

    public void setTextVisible(boolean visible) {
        if (mFolderName != null) {
            mFolderName.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public void setTextAlpha(float alpha) {
        if (mFolderName != null) {
            mFolderName.setTextAlpha(alpha);
        }
    }

    /** Redraws the preview for the folder's current items. */
    /** What kind of folder icon this is (workspace, taskbar...). */
    private com.android.launcher3.folder.icontype.BaseFolderIconType mFolderIconType =
            com.android.launcher3.folder.icontype.FolderIconTypes.UNDEFINED;

    public com.android.launcher3.folder.icontype.BaseFolderIconType getFolderIconType() {
        return mFolderIconType;
    }

    public void setFolderIconType(com.android.launcher3.folder.icontype.BaseFolderIconType type) {
        mFolderIconType = type;
    }

    /** Whether the folder sits in the hotseat. */
    public boolean isInHotseat() {
        return mInfo != null
                && mInfo.container == com.android.launcher3.LauncherSettings.Favorites.CONTAINER_HOTSEAT;
    }

    /**
     * The drop animation of {@code item} ended: the item shows again in the open folder and in
     * the preview slot {@code finalIndex}. The name suggestions and log id of the drop come along.
     */
    public void showFinalView(int finalIndex, WorkspaceItemInfo item, FolderNameInfos nameInfos,
            com.android.launcher3.logging.InstanceId instanceId) {
        // Posted, so it runs on a later message of the UI thread; the null checks happen at that
        // time rather than now.
        post(() -> {
            if (mFolder != null) {
                mFolder.showItem(item);
            }
            if (mPreviewItemManager != null) {
                // Unhides preview slot finalIndex without animation; nameInfos and instanceId are
                // not read.
                mPreviewItemManager.hidePreviewItem(finalIndex, false);
            }
            invalidate();
        });
    }

    /** Fills the preview with the folder's items when the icon is first set up. */
    public void updatePreviewItemsInit() {
        // No animation when the icon is first filled.
        updatePreviewItems(false);
    }

    public void updatePreviewItems(boolean animate) {
        if (mPreviewItemManager != null) {
            // Redraws even when there is no manager.
            mPreviewItemManager.updatePreviewItems(animate);
        }
        invalidate();
    }

    // ---- folder info listener ----

    @Override
    public void onAdd(int rank, ItemInfo item) {
        // Items that aren't WorkspaceItemInfo are ignored.
        if (item instanceof WorkspaceItemInfo) {
            onAdd((WorkspaceItemInfo) item, rank);
        }
    }

    /** A shortcut was added to the folder at {@code rank}. */
    public void onAdd(WorkspaceItemInfo item, int rank) {
        // Only redraws and relayouts; the previewed items are recomputed in onItemsChanged, not
        // here.
        invalidate();
        requestLayout();
    }

    @Override
    public void onRemove(List<ItemInfo> items) {
        invalidate();
        requestLayout();
    }

    public void onTitleChanged(CharSequence title) {
        if (mFolderName != null) {
            mFolderName.setText(title);
        }
        // The title also becomes the content description, so accessibility reads the folder's
        // name.
        setContentDescription(title);
    }

    @Override
    public void onItemsChanged(boolean animate) {
        // Recomputes the preview first; updatePreviewItems already invalidates, and the layout
        // request follows.
        updatePreviewItems(animate);
        invalidate();
        requestLayout();
    }

    // ---- hooks the folder icons of the launcher fill in ----

    /** Reads the icon's attributes from its layout. */
    public void initAttrs(AttributeSet attrs) {
    }

    /**
     * Starts true, so clicks open the folder until setSupportClick(false) is called.
     */
    private boolean mSupportClick = true;

    public void setSupportClick(boolean support) {
        mSupportClick = support;
    }

    public boolean isSupportClick() {
        return mSupportClick;
    }

    /** The same as {@link #isSupportClick()}, as the supportClick property. */
    public boolean getSupportClick() {
        return mSupportClick;
    }

    /** Opens the folder. */
    @Override
    public void onClick(View v) {
        // Opens only when clicks are allowed, a folder exists and it isn't already open.
        if (mSupportClick && mFolder != null && !mFolder.isOpen()) {
            mFolder.animateOpen();
        }
    }

    /** Finds the close button of the icon's folder, when it has one. */
    public void findCloseButton() {
    }

    /** Starts listening to the folder info. */
    public void addFolderChangeListener() {
        if (mInfo != null) {
            // Does nothing while no info is bound.
            mInfo.addListener(this);
        }
    }

    public void removeFolderChangeListener() {
        if (mInfo != null) {
            mInfo.removeListener(this);
        }
    }

    /** True when an item held over the icon opens the folder. */
    public boolean shouldAutoOpen() {
        // Always true in this class.
        return true;
    }

    /** The icon's status (normal, deleting, limited, ...) changed to {@code status}. */
    public void onFolderIconStatusChange(int status) {
        // The status value is not read; the icon only redraws.
        invalidate();
    }

    /** Starts the background animation of the given type. */
    public void startBGAnim(int type) {
        invalidate();
    }

    /** The folder of this icon was inflated. */
    public void onInflated(Folder folder) {
    }

    /** Takes the colours of the current icon style. */
    public void updateColorInfo() {
        invalidate();
    }

    /** True while the folder scrolls its preview back to the first page as it closes. */
    public boolean inScrollForFolderClosing() {
        return false;
    }

    /** The folder closed on {@code currentPage}. */
    public void onFolderClose(int currentPage) {
        invalidate();
    }

    public boolean isBigFolderIcon() {
        return false;
    }

    /** The kind of workspace view this is; 1 for folder icons. */
    public int getViewType() {
        return 1;
    }

    /** The bounds a drag of this icon shows. */
    public void getWorkspaceVisualDragBounds(Rect bounds) {
        getIconRect(bounds);
    }

    /** The recommended apps of the folder changed. */
    public void onRecommendContentChanged() {
        updatePreviewItems(false);
    }

    /** Recomputes the previewed items, only for the items that pass {@code itemCheck}. */
    public void updatePreviewItems(Predicate<WorkspaceItemInfo> itemCheck) {
        // The predicate is not read: all previewed items are recomputed.
        updatePreviewItems(false);
    }

    /** The icon of the other size (big or small) this icon converts to, once made. */
    private OplusFolderIcon mOppositeIcon;

    public OplusFolderIcon getOppositeView() {
        return mOppositeIcon;
    }

    public void setOppositeView(OplusFolderIcon v) {
        mOppositeIcon = v;
    }

    // ---- long press on the icon's grid ----

    /** The grid the icon shows while resized from a long press; set by that long press. */
    public GridLayout mActiveGridLayout;
    /** The horizontal preview offset the icon had when its resize started. */
    protected int mInitialInsetPreviewOffsetX;
    /**
     * Stored only; reads and writes go through the getter and setter below.
     */
    private int mPreviewBackgroundColor;

    /** Told when the grid of a long press comes up on an icon. */
    public interface GridHierarchyChangeListener {
        /**
         * Called with the host view and the grid the long press brought up.
         */
        void onChildViewAdded(View parent, GridLayout grid);
    }

    /** Shows the resize frame of the icon over the page that holds it. */
    protected final GridHierarchyChangeListener mViewHierarchyChangeListener = (parent, grid) -> {
        // The resize frame is shown only when the host is a variable-size view whose grandparent
        // is a CellLayout.
        ViewParent container = parent.getParent();
        if (parent instanceof com.android.launcher.layout.IVariableSizeHostView && container != null
                && container.getParent() instanceof com.android.launcher3.CellLayout) {
            com.android.launcher.layout.ItemResizeFrame.showForResizeableItemView(
                    (com.android.launcher.layout.IVariableSizeHostView) parent,
                    (com.android.launcher3.CellLayout) container.getParent(), false);
        }
    };

    /** The grid of cells the icon spans, as a long press on it sees it. */
    public GridLayout getMLongPressGridLayout() {
        // Builds a new grid from the info's spans on each call, or returns null while unbound.
        return mInfo == null ? null : new GridLayout(mInfo.spanX, mInfo.spanY);
    }

    /** Keeps the horizontal preview offset the icon starts its resize to {@code grid} with. */
    public void setInitialInsetPreviewOffsetHorizontal(GridLayout grid) {
        // Keeps the background's base offset only when both a grid and a background exist;
        // otherwise it is 0.
        mInitialInsetPreviewOffsetX = grid != null && mBackground != null
                ? mBackground.basePreviewOffsetX : 0;
    }

    /** Saves the preview offset of the icon's background again, after its items changed size. */
    public void updateSaveInitParams() {
        // Same as above but without needing a grid; it is 0 without a background.
        mInitialInsetPreviewOffsetX = mBackground != null ? mBackground.basePreviewOffsetX : 0;
    }

    public int getPreviewBackgroundColor() {
        return mPreviewBackgroundColor;
    }

    public void setPreviewBackgroundColor(int color) {
        mPreviewBackgroundColor = color;
        // Redraws so the new colour is used.
        invalidate();
    }

    /** Drops the listener of the icon's running view animation. */
    public void clearAnimatorListener() {
        // Clears the listener on this view's ViewPropertyAnimator; any running property animation
        // carries on.
        animate().setListener(null);
    }

    /** Listens to the folder info again (a second call adds nothing). */
    public void addListener() {
        addFolderChangeListener();
    }

    /** Runs {@code endAction} once the icon's press (selector) feedback is drawn. */
    public void startSelectorAnimation(Runnable endAction) {
        invalidate();
        // endAction is posted, so it runs on a later message, after the redraw request made above.
        post(endAction);
    }

    /** A batch of dragged items was dropped on {@code destView} to make a folder. */
    public void performCreateAnimationBatch(ItemInfo destInfo, View destView,
            List<BatchDragView> dragViewList, DropTarget.DragObject d, Rect dstRect,
            float scaleRelativeToDragLayer) {
        // The target item is added first, so it comes before the dragged one.
        addItem(destInfo);
        // The dragged item is added second, skipped when null or when it is the target itself;
        // dragViewList is not read.
        if (d != null && d.dragInfo != null && d.dragInfo != destInfo) {
            addItem(d.dragInfo);
        }
    }
}
