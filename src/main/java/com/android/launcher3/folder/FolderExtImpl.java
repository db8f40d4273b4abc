/*
 * Extends a launcher folder view with child layout, numbered open and close steps, and fading of
 * the home-screen toggle bar and page preview while the folder is open. attach must run first,
 * since nearly every method reads the Folder, launcher and context it stores. The folder sends
 * numeric codes to sendHandlerMsg, which fetches the content background, starts background
 * animators through a lazily made animation manager, measures and lays out the folder, and moves
 * the folder's state to animating or closed. startDragLayerAnimation keeps at most one toggle-bar
 * animator set and one page-preview spring in fields, cancelling the old one before starting
 * another. fadeGaussianBlurState reuses it to bring those views back.
 */
package com.android.launcher3.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.FloatProperty;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.android.common.config.AnimationConstant;
import com.android.common.config.FeatureOption;
import com.android.common.debug.DebugLogPUtils;
import com.android.common.debug.LogUtils;
import com.android.common.debug.TraceLog;
import com.android.common.util.FolerUtils;
import com.android.launcher.batchdrag.BatchDragViewManager;
import com.android.launcher.pagepreview.PagePreviewRoot;
import com.android.launcher.togglebar.ToggleBarRootView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusAbstractFloatingView;
import com.android.launcher3.OplusDragLayer;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.anim.AlphaUpdateListener;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.anim.SpringAnimationBuilder;
import com.android.launcher3.dragndrop.OplusDragController;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.oplusinterface.common.IOplusCommonInterface;
import com.android.launcher3.oplusinterface.launcher3.folder.IFolderExt;
import com.android.launcher3.states.OplusBaseLauncherState;
import com.android.launcher3.views.ActivityContext;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

/**
 * Keeps per-folder state beside the Folder it is attached to; one instance serves one folder,
 * because attach overwrites its single host, activity and context fields.
 */
public class FolderExtImpl implements IFolderExt {
    public static final String TAG = "FolderExtImpl";
    /**
     * The codes handled in sendHandlerMsg start at this value, 1000, and run up to 1017.
     */
    public static final int MESSAGE_BASE = 1000;

    /**
     * Static, so one value is shared by every instance; nothing in this class assigns it.
     */
    public static String sHintText;
    public static String sDefaultFolderName;

    /**
     * Changed only through setFolderRealOpened; isAnimating and isOpenedOrAnimating read
     * mHostView.mState instead of this flag.
     */
    public boolean mFolderRealOpened = false;
    public boolean mIsEditingName = false;

    private ActivityContext mActivity;

    /**
     * Null until sendHandlerMsg receives 1001, which looks it up in the folder and makes it fully
     * transparent; getContentBackground returns it as it stands.
     */
    public ImageView mContentBackground;

    private Folder mHostView;
    private Context mContext;
    /**
     * Created lazily by codes 1003, 1010 and 1016 and reused after that; getFolderAnimationManager
     * builds its own separate manager instead.
     */
    private OplusFolderAnimationManager mFolderAninatorManager;

    /**
     * The running toggle-bar and card-button alpha set; its end listener resets it to null, and a
     * new set is made only after the old one is cancelled.
     */
    private AnimatorSet mToggleBarAnim = null;
    /**
     * The running page-preview alpha spring; its end listener clears it to null through
     * clearPagePreviewAnimation, whether the spring finished or was cancelled.
     */
    private SpringAnimation mPagePreviewAnimation = null;
    /**
     * Alpha property for the dynamic-animation springs; every step also calls
     * AlphaUpdateListener.updateVisibility, so the view's visibility is refreshed together with
     * its alpha.
     */
    private static final FloatPropertyCompat ALPHA_VISIBLITY = new FloatPropertyCompat<View>("alpha_visibility") {
        @Override
        public float getValue(View object) {
            return object.getAlpha();
        }

        @Override
        public void setValue(View object, float value) {
            object.setAlpha(value);
            AlphaUpdateListener.updateVisibility(object);
        }
    };

    /**
     * Gives the same alpha-plus-visibility behaviour as a framework FloatProperty, which is the
     * type the ValueAnimators built by SpringAnimationBuilder take.
     */
    private static final FloatProperty VIEW_ALPHA = new FloatProperty<View>("view_alpha") {
        @Override
        public Float get(View object) {
            return object.getAlpha();
        }

        @Override
        public void setValue(View object, float value) {
            object.setAlpha(value);
            AlphaUpdateListener.updateVisibility(object);
        }
    };
    public FolderExtImpl() {
        LogUtils.d(TAG, "oplus interface constrated end ");
    }

    /**
     * We should handle some error handling only in the opened folder, so we will get a the current opened folder
     * though this method.
     */
    public static Folder getCurrentFolder(Launcher launcher) {
        // Casts whatever getViewFolder returns for the argument 1 to Folder, so a view of any
        // other type there would throw ClassCastException.
        return (Folder) OplusAbstractFloatingView.getViewFolder(launcher, 1);
    }

    @Override
    public void setDumpParam(int nEnable, long time) {

    }

    @Override
    public void systemServicesReady() {

    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    @Override
    public IOplusCommonInterface getDefault() {
        return null;
    }

    @Override
    public void attach(ActivityContext activity, Folder folder, Context context) {
        // Must run before the other instance methods, which dereference mHostView and mContext
        // without null checks.
        mActivity = activity;
        mHostView = folder;
        mContext = context;
    }

    @Override
    public void addInScreen(View child) {
        //Only take effect in Hotseat vertical mode
        Launcher launcher = Launcher.getLauncher(mContext);
        OplusHotseat hotseat = launcher.getHotseat();
        // Explicit screen, cell and span values from the folder's info are used only when the
        // folder sits in the hotseat, the hotseat is vertical and it is in centred mode. Every
        // other case, including a null hotseat, goes through addInScreenFromBind with the info
        // itself.
        if (mHostView.mInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                && hotseat instanceof OplusHotseat
                && hotseat.hasVerticalHotseat()
                && OplusHotseat.needHotseatShowCenterMode(hotseat)) {
            mHostView.getLauncher().getWorkspace()
                    .addInScreen(child, mHostView.mInfo.container, mHostView.mInfo.screenId,
                            mHostView.mInfo.cellX, mHostView.mInfo.cellY, mHostView.mInfo.spanX,
                            mHostView.mInfo.spanY);
        } else {
            mHostView.getLauncher().getWorkspace().addInScreenFromBind(child, mHostView.mInfo);
        }
    }

    /**
     * Always reports not full; no capacity check is made here.
     */
    public boolean isFull() {
        return false;
    }

    @Override
    public boolean isFolderRealOpened() {
        return mFolderRealOpened;
    }

    @Override
    public void setFolderRealOpened(boolean state) {
        mFolderRealOpened = state;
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
    public boolean isAnimating() {
        // Reads the folder's own state field, which sendHandlerMsg sets to STATE_ANIMATING on 1012
        // and to STATE_CLOSED on 1013.
        return mHostView.mState == Folder.STATE_ANIMATING;
    }

    @Override
    public boolean isOpenedOrAnimating() {
        return mHostView.mState == Folder.STATE_ANIMATING ||
                mHostView.mState == Folder.STATE_OPEN;
    }

    @Override
    public void enableFeature_TRACE_LAUNCHER_LAYOUT(DropTarget.DragObject d) {
        // Produces text such as " to Folder{title=Games, id=7}, source=..." and logs it as the
        // onDrop action for the dragged item.
        StringBuilder traceStr = new StringBuilder(" to Folder{")
                .append("title=").append(mHostView.mInfo.title).append(", ")
                .append("id=").append(mHostView.mInfo.id).append("},")
                .append(" source=").append(d.dragSource);
        TraceLog.traceAction("onDrop", d.dragInfo, traceStr.toString());
    }

    @Override
    public void showItems(final List<WorkspaceItemInfo> items) {
        // A view that cannot be found for an item is logged and skipped, so the remaining items
        // are still shown; an empty list does nothing.
        final int size = items.size();
        for (int i = 0; i < size; i++) {
            WorkspaceItemInfo info = items.get(i);
            View view = mHostView.getViewForInfo(info);

            if (view != null) {
                view.setVisibility(View.VISIBLE);
            } else {
                Log.w(TAG, "showItem: view is null, info = " + info);
            }
        }
    }

    /**
     * Stacks visible children from top to bottom, starting at the top padding, and centres each
     * one in the width left between the side paddings; GONE children take no space. Every child
     * must carry LinearLayout.LayoutParams, or the cast throws.
     */
    public void layoutChildren() {
        final int paddingTop = mHostView.getPaddingTop();
        final int paddingLeft = mHostView.getPaddingLeft();
        final int paddingRight = mHostView.getPaddingRight();

        final int availableWidth = mHostView.getMeasuredWidth() - paddingLeft - paddingRight;

        int nextTop = paddingTop;
        final int count = mHostView.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = mHostView.getChildAt(i);

            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                int childTop = nextTop + lp.topMargin;

                // Center the child horizontally inside the padded area
                int childLeft = paddingLeft +
                        ((availableWidth - childWidth) / 2) + lp.leftMargin - lp.rightMargin;
                // For a 1000-pixel-wide folder with 40 px of padding on each side, availableWidth
                // is 920, so a 600-pixel child with no margins gets left edge 40 + (920 - 600) / 2
                // = 200 and right edge 800. A left margin shifts it right and a right margin
                // shifts it left.
                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
                // Each child's top and bottom margins are added to the running offset, so the
                // margins of adjacent children add up instead of overlapping.
                nextTop += lp.topMargin + childHeight + lp.bottomMargin;
            }
        }
    }

    @Override
    public void sendHandlerMsg(int msg) {
        // Dispatches on the numeric code sent by the folder. Codes 1000, 1004, 1005, 1006 and 1017
        // do nothing, and any code not listed, 1014 among them, falls to the default branch.
        switch (msg) {
        case 1001:
            // getContentBackground stays null until this code has been handled; the background
            // starts hidden at alpha 0.
            mContentBackground = (ImageView) mHostView.findViewById(R.id.folder_content_background);
            mContentBackground.setAlpha(0f);
            break;
        case 1002:
            mHostView.mFolderName.setSelectAllOnFocus(true);
            break;
        case 1003:
            // The manager is built the first time it is needed and kept for later codes.
            if (mFolderAninatorManager == null) {
                mFolderAninatorManager = new OplusFolderAnimationManager(mHostView, false);
            }
            AnimatorSet backgroundOpen =  mFolderAninatorManager.createFolderBackgroundAnimatorSet(
                    true);

            // createFolderBackgroundAnimatorSet may return null, in which case nothing is started.
            if (backgroundOpen != null) {
                backgroundOpen.start();
            }
            break;
        case 1016:
            if (mFolderAninatorManager == null) {
                mFolderAninatorManager = new OplusFolderAnimationManager(mHostView, false);
            }

            // Same as 1003, but passes false to build the closing background set.
            AnimatorSet backgroundClose =  mFolderAninatorManager.createFolderBackgroundAnimatorSet(
                    false);

            if (backgroundClose != null) {
                backgroundClose.start();
            }
            break;
        case 1008:
            // Measures the folder to exactly the drag layer's current size and then lays out its
            // children; without a drag layer, the children are laid out using the folder's
            // existing measurement.
            FrameLayout dragLayer = mHostView.getLauncher().getDragLayer();

            if (dragLayer != null) {
                int width = dragLayer.getWidth();
                int newWidthSize = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                int height = dragLayer.getHeight();
                int newHeightSize = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                mHostView.measure(newWidthSize, newHeightSize);
            }

            layoutChildren();
            break;
        case 1009:
            OplusDragLayer oplusDragLayer = mHostView.getLauncher().getDragLayer();

            // Shrinks the folder icon's dot to scale 0, shows the drag layer's blur, then raises
            // the folder to the front of its parent's children.
            if (mHostView.mFolderIcon.hasDot()) {
                mHostView.mFolderIcon.animateDotScale(0);
            }

            if (oplusDragLayer != null) {
                oplusDragLayer.showGaussianBlurViewForFolder();
            }

            mHostView.bringToFront();
            break;
        case 1010:
            // Only makes sure the animation manager exists for later codes.
            if (mFolderAninatorManager == null) {
                mFolderAninatorManager = new OplusFolderAnimationManager(mHostView, false);
            }

            break;
        case 1011:
            // Turns off the UI hint that doUIFirst turned on, passing false here where doUIFirst
            // passed true.
            FolerUtils.notifyUiFirstWhenAnimate(false, "Folder");

            // If a drag is still going on when the open animation ends, the opening background set
            // is created and started here as well.
            if (mHostView.mDragInProgress) {
                AnimatorSet backgroundSet =
                        mFolderAninatorManager.createFolderBackgroundAnimatorSet(true);

                if (backgroundSet != null) {
                    backgroundSet.start();
                }
            }

            ((OplusFolder) mHostView).onFolderOpenAnimationEnd(false);
            DebugLogPUtils.debugLogP("HM_APP_GAP", "launcher", ".folder_open", " end");
            mHostView.getLauncher().getWorkspace().updateFolderOpenInDragging();
            break;
        case 1012:
            // Marks the folder as animating before the close starts, so isAnimating and
            // isOpenedOrAnimating return true until code 1013 sets it to closed.
            mHostView.mState = Folder.STATE_ANIMATING;
            DebugLogPUtils.debugLogP("HM_APP_GAP", "launcher", ".folder_close", " begin");

            if (mHostView.mDragInProgress) {
                AnimatorSet backgroundSet = mFolderAninatorManager.createFolderBackgroundAnimatorSet
                        (false);

                if (backgroundSet != null) {
                    backgroundSet.start();
                }
            }
            break;
        case 1007:
            // Registers the folder content as a drag-scroll target only when the drag controller
            // is the subclass that supports it; the default branch removes it again.
            if (mHostView.mDragController instanceof OplusDragController) {
                ((OplusDragController) mHostView.mDragController)
                        .addDragScrollerTarget(mHostView.mContent);
            }
            break;
        default:
            // Any unlisted code undoes the registration made by 1007. If no items are
            // batch-selected, the launcher is in page preview and no drag is running, it also
            // moves the launcher to the toggle-bar state.
            if (mHostView.mDragController instanceof OplusDragController) {
                ((OplusDragController) mHostView.mDragController)
                        .removeDragScrollerTarget(mHostView.mContent);
            }
            BatchDragViewManager batchDragManager =
                    ((com.android.launcher.Launcher) mHostView.getLauncher()).getBatchDragViewManager();
            if (batchDragManager != null && batchDragManager.getSelectedViewCount() <= 0 &&
                    mHostView.getLauncher().isInState(OplusBaseLauncherState.PAGE_PREVIEW) &&
                    !mHostView.getLauncher().getDragController().isDragging()) {
                mHostView.getLauncher().getStateManager().goToState(OplusBaseLauncherState.TOGGLE_BAR);
            }
            break;
        case 1000:
        case 1004:
        case 1005:
        case 1006:
        case 1017:
            break;
        case 1013:
            // Sets the closed state and turns off the UI hint from doUIFirst, pairing with 1012.
            mHostView.mState = Folder.STATE_CLOSED;
            FolerUtils.notifyUiFirstWhenAnimate(false, "Folder");

            DebugLogPUtils.debugLogP("HM_APP_GAP", "launcher", ".folder_close", " end");
            break;
        case 1015:
            // While a drag is still running, the workspace's visible pages are refreshed for it
            // before the workspace is told that the folder closed.
            if (mHostView.getLauncher().getDragController().isDragging()) {
                mHostView.getLauncher().getWorkspace().updateVisiblePagesForDrag(true, true);
            }

            mHostView.getLauncher().getWorkspace().onCurrentFolderClosed();
            break;
        }

    }

    @Override
    public Animator getFolderAnimationManager() {
        // Builds a fresh manager with the true flag on every call, separate from the cached one
        // used by sendHandlerMsg, and returns its animator.
        OplusFolderAnimationManager folderAnimationManager
                = new OplusFolderAnimationManager(mHostView, true);
        return folderAnimationManager.getAnimator();
    }

    @Override
    public void updateDoteState() {
        // Only a folder whose icon has a dot is touched; both true arguments go straight to
        // updateDotScale.
        if (mHostView.mFolderIcon.hasDot()) {
            mHostView.mFolderIcon.updateDotScale(true, true);
        }
    }

    @Override
    public void doUIFirst(Animator animator) {
        // Passes on the animator's total duration first, then turns the UI hint on; sendHandlerMsg
        // turns it off again on 1011 and 1013. The animator must not be null.
        FolerUtils.notifySFAnimating(animator.getDuration());
        FolerUtils.notifyUiFirstWhenAnimate(true, "Folder");
        //Add for ORMS begin
        FolerUtils.notifyORMSFolderOpenOrClose();
        //Add for ORMS end
    }

    @Override
    public void fadeGaussianBlurState(boolean fadeIn) {
        // Passing false as isOpened makes startDragLayerAnimation target alpha 1, which brings the
        // toggle bar and page preview back; the change is animated only when fadeIn is true.
        startDragLayerAnimation(false, fadeIn);
        mHostView.getLauncher().getDragLayer().hideGaussianBlurViewForFolder(fadeIn, true);

        // A null content is skipped; otherwise a content view that is not visible is made visible
        // again.
        if (mHostView.mContent != null && mHostView.mContent.getVisibility() != View.VISIBLE) {
            mHostView.mContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void mapOverItemsSpecialForCurrentPageItem(
            OplusWorkspace.ItemOperatorWithAnimatingParam itemOperatorWithAnimatingParam,
            boolean onlyWhenFolderOpened) {
        ItemInfo info = null;

        // count is the number of folder pages, and each page must be a CellLayout or the cast
        // below throws.
        int count = mHostView.mContent.getChildCount();

        // We still want gauranteed ordering of the items when doing selection.
        CellLayout[] arrayCellLayouts = new CellLayout[count];

        for (int i = 0; i < count; i++) {
            CellLayout currentCellLayout = (CellLayout) mHostView.mContent.getChildAt(i);
            arrayCellLayouts[i] = currentCellLayout;
        }

        CellLayout currentCellLayout = mHostView.mContent.getCurrentCellLayout();

        for (int ii = 0; ii < count; ii++) {
            CellLayout cellLayout = arrayCellLayouts[ii];

            // The flag passed to evaluate is true only for items on the page currently shown, and
            // only when onlyWhenFolderOpened is set; all other pages get false.
            boolean handleFalseAdjacentCell = onlyWhenFolderOpened && (cellLayout == currentCellLayout);

            ViewGroup container = cellLayout.getShortcutsAndWidgets();
            int itemCount = container.getChildCount();

            for (int i = 0; i < itemCount; i++) {
                View view = container.getChildAt(i);
                // Each child's tag must be an ItemInfo or the cast throws; a null tag is passed on
                // as null.
                info = (ItemInfo) view.getTag();
                // A true result from evaluate stops the whole walk at once, across all pages.
                if (itemOperatorWithAnimatingParam.evaluate(info, view, handleFalseAdjacentCell)) {
                    return;
                }
            }
        }
    }

    @Override
    public void startDragLayerAnimation(boolean isOpened, boolean animate) {
        com.android.launcher.Launcher launcher = (com.android.launcher.Launcher) mHostView.getLauncher();
        ToggleBarRootView toggleBarView = launcher.getToggleBarManager().getToggleBarView();
        PagePreviewRoot pagePreviewRoot = launcher.getPagePreviewManager().getPagePreviewLayout();
        View cardStoreButton = launcher.getToggleBarManager().getToggleToolbar().getCardStoreButton();
        // Opening fades the views to 0, and closing restores them to 1.
        float endValue = isOpened ? 0.0f : 1.0f;
        LogUtils.d(TAG, "startDragLayerAnimation, open:" + isOpened + ", "
                + "animate: " + animate + ", currentState:"
                + mHostView.getLauncher().getStateManager().getState().ordinal + ", "
                + "endAlpha:" + endValue);
        if (animate) {
            SpringForce alphaForce = new SpringForce(endValue);
            alphaForce.setStiffness(299.6188F);
            alphaForce.setDampingRatio(0.8636F);
            SpringAnimation pagePreviewAnim = new SpringAnimation(pagePreviewRoot, ALPHA_VISIBLITY).setSpring(alphaForce);
            // In the toggle-bar state, the toggle bar and card button fade together on springs
            // with the same stiffness and damping as the page-preview spring, while the page
            // preview jumps straight to the end alpha.
            if (mHostView.getLauncher().isInState(OplusBaseLauncherState.TOGGLE_BAR)) {
                // Cancelling first lets the old set's end listener null the field before the new
                // set is stored, so two sets never drive the same views at once.
                if (AnimationConstant.isAnimatorRunning(mToggleBarAnim)) {
                    mToggleBarAnim.cancel();
                }
                mToggleBarAnim = new AnimatorSet();
                ValueAnimator toggleBarAlpha = new SpringAnimationBuilder(mContext)
                        .setEndValue(endValue)
                        .setStiffness(299.6188F)
                        .setDampingRatio(0.8636F)
                        .build(toggleBarView, VIEW_ALPHA);
                ValueAnimator cardStoreAlpha = new SpringAnimationBuilder(mContext)
                        .setEndValue(endValue)
                        .setStiffness(299.6188F)
                        .setDampingRatio(0.8636F)
                        .build(cardStoreButton, VIEW_ALPHA);
                mToggleBarAnim.playTogether(toggleBarAlpha, cardStoreAlpha);
                mToggleBarAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mToggleBarAnim = null;
                    }
                });
                mToggleBarAnim.start();
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(pagePreviewRoot, endValue, null);
            } else if (mHostView.getLauncher().isInState(OplusBaseLauncherState.PAGE_PREVIEW)) {
                // In page preview, the page preview fades on the spring, while the toggle bar is
                // set at once, and so is the card button when cards are supported.
                if (mPagePreviewAnimation != null && mPagePreviewAnimation.isRunning()) {
                    mPagePreviewAnimation.cancel();
                }
                mPagePreviewAnimation = pagePreviewAnim;
                // The end listener ignores the canceled flag, so mPagePreviewAnimation is cleared
                // whether the spring finished or was cancelled.
                mPagePreviewAnimation.addEndListener((dynamicAnimation, canceled, value, velocity) ->
                        clearPagePreviewAnimation(this, dynamicAnimation, canceled, value, velocity));
                mPagePreviewAnimation.start();
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(toggleBarView, endValue, null);
                if (FeatureOption.getSIsSupportCard()) {
                    PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(cardStoreButton, endValue, null);
                }
            } else {
                // In any other state, all three views are set to the end alpha without animation;
                // the card button is set only when cards are supported.
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(toggleBarView, endValue, null);
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(pagePreviewRoot, endValue, null);
                if (FeatureOption.getSIsSupportCard()) {
                    PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(cardStoreButton, endValue, null);
                }
            }
        } else {
            // Without animation, any running toggle-bar set or page-preview spring is cancelled
            // first, so it cannot overwrite the alpha set below.
            if (AnimationConstant.isAnimatorRunning(mToggleBarAnim)) {
                mToggleBarAnim.cancel();
            }
            if (mPagePreviewAnimation != null && mPagePreviewAnimation.isRunning()) {
                mPagePreviewAnimation.cancel();
            }
            // Each state branch sets the toggle bar and page preview to the end alpha; the card
            // button is not touched on this path.
            if (mHostView.getLauncher().isInState(OplusBaseLauncherState.TOGGLE_BAR) ||
                    mHostView.getLauncher().isInState(OplusBaseLauncherState.PAGE_PREVIEW)) {
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(toggleBarView, endValue, null);
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(pagePreviewRoot, endValue, null);
            } else if (mHostView.getLauncher().isInState(LauncherState.OVERVIEW)) {
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(toggleBarView, endValue, null);
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(pagePreviewRoot, endValue, null);
            } else if (mHostView.getLauncher().isInState(LauncherState.QUICK_SWITCH)) {
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(toggleBarView, endValue, null);
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(pagePreviewRoot, endValue, null);
            } else {
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(toggleBarView, endValue, null);
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(pagePreviewRoot, endValue, null);
            }
        }
    }

    /**
     * Resets the field whatever the reason the spring ended; the other arguments are not read.
     */
    private void onPagePreviewAnimationEnd(DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
        mPagePreviewAnimation = null;
    }

    /**
     * Static bridge that the end listener in startDragLayerAnimation uses to reach the private
     * handler on the given instance.
     */
    public static void clearPagePreviewAnimation(FolderExtImpl folderExt, DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
        folderExt.onPagePreviewAnimationEnd(dynamicAnimation, canceled, value, velocity);
    }

}
