/*
 * Shows guidance tooltips over the zoom window, each paired with an optional animation placed
 * relative to the window's scale rectangle. showTips runs on the main executor: when no container
 * exists it adds one and calls computePosition, which picks text, tooltip direction, animation and
 * coordinates from the rotation and tip flag and stores them in shared fields. Once the container
 * is attached, a one-shot global layout listener calls showTipsImpl, which reads those fields to
 * show the COUIToolTips and start the animation. Dismissing the tooltip posts hideTips,
 * hideTipsInternal removes the container, and detaching resets the animation flag and notifies the
 * TipsHideListener.
 */
package com.oplus.zoom.ui.tips;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.launcher.togglebar.arrange.HideDragViewRunnable;
import com.android.wm.shell.R;
import com.garberex.appcompat.tooltips.COUIToolTips;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.common.ZoomUtil;
import com.oplus.zoom.ui.baseview.BaseViewManager;
import com.oplus.zoom.ui.common.UiLogUtils;

import java.util.concurrent.Executor;

/**
 * TipsManager
 */
public class TipsManager extends BaseViewManager<TipsContainerView> {

    /**
     * POSITION_CORRECTION_VALUE_100, POSITION_CORRECTION_VALUE_97, POSITION_CORRECTION_VALUE_50,
     * POSITION_CORRECTION_VALUE_40, POSITION_CORRECTION_VALUE_30 : the value of offset position
     * size
     * 100px, 97px, 50px, 40px, 30px
     */
    public static final int POSITION_CORRECTION_VALUE_100 = 100;
    public static final int POSITION_CORRECTION_VALUE_97 = 97;
    public static final int POSITION_CORRECTION_VALUE_50 = 50;
    public static final int POSITION_CORRECTION_VALUE_40 = 40;
    public static final int POSITION_CORRECTION_VALUE_30 = 30;
    /**
     * Float divisor, so halving keeps fractions: a width of 401 divided by 2F gives 200.5, whereas
     * 401 / 2 in int math gives 200.
     */
    private static final float WIDTH_HEIGHT_HALF = 2F;
    public static final String AUTO_SHOW_HANDLE_TIP = "handle_tip";
    public static final String AUTO_SHOW_SCALE_TIP = "scale_tip";
    public static final String AUTO_SHOW_SIMPLE_MODE_TIP = "simple_mode_tip";
    public static final String AUTO_SHOW_MINI_TIP = "mini_tip";
    public static final String AUTO_SHOW_LONG_CLICK_FLEXIBLE = "flexible_long_tip";
    public static final String AUTO_SHOW_MINI_GESTURE_CLOSE_TIP = "mini_gesture_close_tip";

    public static final int DELAY_AUTO_HIDE_TIME = 5000;
    public static final int DELAY_SING_TAP_HIDE_TIME = 2000;
    public static final int DONT_HIDE = -1;
    public static final int NO_DELAY_TIME = 0;
    private static final int HIDE_TIPS = 1;

    public static final int TIPS_SHOW_TIMES_1 = 1;
    public static final int TIPS_SHOW_TIMES_2 = 2;
    public static final int TIPS_SHOW_TIMES_3 = 3;

    public static final int TIP_HANDLE_LONG_PRESS = 100;
    public static final int TIP_SIMPLE_MODE = 101;
    public static final int TIP_CHANGE_SCALE = 102;
    public static final int TIP_MINI_ZOOM = 103;
    public static final int TIP_LONG_CLICK_FLEXIBLE = 104;
    public static final int TIP_MINI_ZOOM_GESTURE_CLOSE = 105;

    /**
     * FLAG_ANIMATE_DEFAULT, FLAG_ANIMATE_DRAG, FLAG_ANIMATE_POINT, FLAG_ANIMATE_FLEXIBLE_LONG_CLICK: the value of tips animation
     * -1, 10, 11, 12
     */
    public static final int FLAG_ANIMATE_DEFAULT = -1;
    public static final int FLAG_ANIMATE_DRAG = 10;
    public static final int FLAG_ANIMATE_POINT = 11;
    public static final int FLAG_ANIMATE_FLEXIBLE_LONG_CLICK = 12;

    /**
     * TAG: the label tag
     */
    private static final String TAG = "Tips";
    private static final int ROTATION_OF_CLOSE = 180;
    private static final int TEXT_MAX_LINES = 2;
    /**
     * Created only in createView, so it is null until the first container is built; isTipsShowing
     * checks for that before use.
     */
    private COUIToolTips mTips;
    private Context mContext;
    private ZoomPositionInfo mZoomWindowInfo;
    /**
     * Last coordinates given to setPosition, stored even when there is no target view to move.
     */
    private float mPositionX, mPositionY;
    private TipsHideListener mListener;
    /**
     * Direction code handed to showWithDirection; each compute path sets it, so a flag matching no
     * case keeps the previous tip's value.
     */
    private int mTipsDerection;

    private TipsContainerView mTipsContainerView;
    /**
     * Tooltip text, arrow visibility and animation kind are written by the compute paths and only
     * read later by showTipsImpl, so a position must be computed before the layout callback fires.
     */
    private String mText;
    private boolean mIsShowDirection = true;
    private int mAnimateFlag = FLAG_ANIMATE_DEFAULT;
    /**
     * Device-class flags read once in the constructor; tablet or fold screens that are not flip
     * devices use different anchor offsets.
     */
    private boolean mIsTabletScreen;
    private boolean mIsFlip;
    private boolean mIsFoldScreen;
    private float mDensity;
    /**
     * All showing and hiding is posted here so view and window work happens on the main thread.
     */
    private Executor mMainExecutor = null;

    /**
     * Constructor, constructs the manager with a context
     *
     * @param context the given context.
     */
    public TipsManager(Context context) {
        super(context);
        mContext = context;
        mMainExecutor = mContext.getMainExecutor();
        mIsTabletScreen = ZoomUtil.isTabletDevice();
        mIsFoldScreen = ZoomUtil.isFoldDevice();
        mIsFlip = ZoomUtil.isFlipDevice();
        // Density converts the dp-based sizes in the flexible tip into pixels.
        mDensity = mContext.getResources().getDisplayMetrics().density;

    }

    /**
     * addTipsContainerView, show TipsContainerView if meets the conditions.
     */
    private void addTipsContainerView() {
        // If the target view cannot be prepared, nothing is added, and computePosition will then
        // find mTarget null and return.
        if (!initTargetView()) {
            UiLogUtils.d(TAG, "Failed to showTipsContainerView(): initTargetView failed");
            return;
        }
        UiLogUtils.d(TAG, "TipsContainerView addView");
        addView();
    }

    /**
     * computeMiniGestureCloseTipPosition, computer position for TIP_MINI_ZOOM_GESTURE_CLOSE
     *
     * @param animationView , container view
     * @param dragRect , animationView rect
     * @param isLandScape , whether the screen is in landscape
     */
    private void computeMiniGestureCloseTipPosition(EffectiveAnimationView animationView, Rect dragRect, boolean isLandScape) {
        mText = mContext.getString(R.string.zoom_guide_mini_gesture_close_tip);
        animationView.setAnimation(R.raw.animation_slide);
        // Rotating the slide animation by 180 degrees reverses its direction.
        animationView.setRotation(ROTATION_OF_CLOSE);
        mTipsDerection = 128;
        int correctValue = isLandScape ? POSITION_CORRECTION_VALUE_100 : 0;
        // Example: a rect with left 200, right 600 and bottom 1000 in landscape puts the animation
        // at x = 600 - 200 - 50 = 350 and y = 1000 - layout height - 100, and the tooltip at (400,
        // 1000); portrait drops the extra 100.
        animationView.setX(dragRect.right - (dragRect.width() / WIDTH_HEIGHT_HALF) - POSITION_CORRECTION_VALUE_50);
        animationView.setY(dragRect.bottom - animationView.getLayoutParams().height - correctValue);
        setPosition(dragRect.right - (dragRect.width() / WIDTH_HEIGHT_HALF), dragRect.bottom);
        mAnimateFlag = FLAG_ANIMATE_DRAG;
        UiLogUtils.d(TAG,"computeMiniGestureCloseTipPosition rect:"+dragRect);
    }

    /**
     * computeMiniTipPosition, computer position for TIP_MINI_ZOOM
     *
     * @param dragRect , animationView rect
     */
    private void computeMiniTipPosition(Rect dragRect) {
        mText = mContext.getString(R.string.zoom_guide_mini_mode);
        // RTL swaps the two direction codes so the tooltip still opens toward the screen side with
        // more room.
        if (ZoomUtil.isRTL()) {
            // Compares the rect's centre with the screen centre: left 100 and width 400 give
            // centre 300, which on a 1080-wide screen is below 540, so in LTR the tooltip uses
            // code 64 at x = 500 and y = top + height / 2.
            if (((dragRect.width() / WIDTH_HEIGHT_HALF) + dragRect.left) > (ZoomDisplayController.getInstance().getScreenWidth() / WIDTH_HEIGHT_HALF)) {
                mTipsDerection = 64;
                setPosition(dragRect.left, dragRect.height() / WIDTH_HEIGHT_HALF + dragRect.top);
            } else {
                mTipsDerection = 32;
                setPosition(dragRect.right, dragRect.height() / WIDTH_HEIGHT_HALF + dragRect.top);
            }
        } else {
            if (((dragRect.width() / WIDTH_HEIGHT_HALF) + dragRect.left) > (ZoomDisplayController.getInstance().getScreenWidth() / WIDTH_HEIGHT_HALF)) {
                mTipsDerection = 32;
                setPosition(dragRect.left, dragRect.height() / WIDTH_HEIGHT_HALF + dragRect.top);
            } else {
                mTipsDerection = 64;
                setPosition(dragRect.right, dragRect.height() / WIDTH_HEIGHT_HALF + dragRect.top);
            }
        }
    }

    /**
     * computePositionForFlexible, computer position for TIP_LONG_CLICK_FLEXIBLE
     *
     * @param animationView , container view
     * @param dragRect , animationView rect
     */
    private void computePositionForFlexible(EffectiveAnimationView animationView, Rect dragRect) {
        // The flexible tip shows no arrow; the portrait path sets it back to true, but the
        // landscape path leaves whatever value this set.
        mIsShowDirection = false;
        mText = mContext.getString(R.string.flexible_longclick);
        animationView.setRotation(0);
        // Fixed 40 dp square; at density 3 that is 120 px.
        int drWidth = (int) (40 * mDensity);
        animationView.getLayoutParams().width = drWidth;
        animationView.getLayoutParams().height = drWidth;
        animationView.setLayoutParams(animationView.getLayoutParams());
        mAnimateFlag = FLAG_ANIMATE_FLEXIBLE_LONG_CLICK;
        animationView.setAnimation(R.raw.flexible_long_click);
        // Integer division centres the animation over the rect: left 100, width 400 and drWidth
        // 120 give dragX = 200 + 100 - 60 = 240, then posX = 300 and, at density 3, posY = dragY -
        // 291.
        int dragX = (dragRect.width() / 2 + dragRect.left) - (drWidth / 2);
        int dragY = (dragRect.top) - (POSITION_CORRECTION_VALUE_30);
        animationView.setX(dragX);
        animationView.setY(dragY);

        int posX = dragX + (drWidth / 2);
        int posY = (dragY) - ((int) (mDensity * POSITION_CORRECTION_VALUE_97));
        // The tips view gets a fixed 60-pixel layout height before it is positioned, but only when
        // it exists.
        if (mTarget != null && mTarget.getTipsView() != null) {
            View tipsView = mTarget.getTipsView();
            ViewGroup.LayoutParams params = tipsView.getLayoutParams();
            params.height = 60;
            tipsView.setLayoutParams(params);
        }
        setPosition(posX, posY);
        mTipsDerection = 128;
        UiLogUtils.d(TAG,"computePositionForFlexible rect:"+dragRect+",drWidth:"+drWidth+",mTarget:"+mTarget);
    }

    /**
     * computePositionForLand, computer position for animationView while in landscape
     *
     * @param dragRect , animationView rect
     * @param flag ,  the stage of tips showing
     */
    private void computePositionForLand(Rect dragRect, int flag) {
        // Every flag uses the right-hand drag animation view; flags that do not animate only leave
        // it untouched.
        EffectiveAnimationView animationView = mTarget.getDragAnimationViewRight();

        switch (flag) {
            case TIP_HANDLE_LONG_PRESS:
                mText = mContext.getString(R.string.zoom_hold_handle_tip);
                setPosition(dragRect.width() / 2 + dragRect.left, dragRect.top + POSITION_CORRECTION_VALUE_50);
                mTipsDerection = 4;
                mAnimateFlag = FLAG_ANIMATE_POINT;
                break;
            case TIP_SIMPLE_MODE:
                mText = mContext.getString(R.string.zoom_guide_panel_guide);
                setPosition(dragRect.width() / 2 + dragRect.left, dragRect.top + POSITION_CORRECTION_VALUE_50);
                mTipsDerection = 4;
                mAnimateFlag = FLAG_ANIMATE_POINT;
                break;
            case TIP_CHANGE_SCALE:
                mText = mContext.getString(R.string.zoom_change_scale);
                animationView.setAnimation(R.raw.animation_slide);
                // On large non-flip screens the scale tip anchors to the rect's left edge,
                // otherwise to its right edge, both raised 50 px above the bottom.
                if ((mIsTabletScreen || mIsFoldScreen) && !mIsFlip) {
                    mTipsDerection = 32;
                    animationView.setX(dragRect.left + animationView.getLayoutParams().width - POSITION_CORRECTION_VALUE_50);
                    animationView.setY(dragRect.bottom - animationView.getLayoutParams().height + POSITION_CORRECTION_VALUE_50);
                    setPosition(dragRect.left, dragRect.bottom - POSITION_CORRECTION_VALUE_50);
                } else {
                    mTipsDerection = 64;
                    animationView.setX(dragRect.right - animationView.getLayoutParams().width - POSITION_CORRECTION_VALUE_50);
                    animationView.setY(dragRect.bottom - animationView.getLayoutParams().height + POSITION_CORRECTION_VALUE_50);
                    setPosition(dragRect.right, dragRect.bottom - POSITION_CORRECTION_VALUE_50);
                }
                mAnimateFlag = FLAG_ANIMATE_DRAG;
                break;
            case TIP_MINI_ZOOM:
                computeMiniTipPosition(dragRect);
                break;
            case TIP_LONG_CLICK_FLEXIBLE:
                computePositionForFlexible(animationView, dragRect);
                break;
            case TIP_MINI_ZOOM_GESTURE_CLOSE:
                computeMiniGestureCloseTipPosition(animationView, dragRect, true);
                break;
            default:
                break;
        }
    }

    /**
     * computePositionForPort, computer position for animationView while in portrait
     *
     * @param dragRect , animationView rect
     * @param flag ,  the stage of tips showing
     */
    private void computePositionForPort(Rect dragRect, int flag) {
        EffectiveAnimationView animationView = mTarget.getDragAnimationViewRight();
        // Reset here because the flexible path turns the arrow off and the fields persist between
        // tips.
        mIsShowDirection = true;
        switch (flag) {
            case TIP_HANDLE_LONG_PRESS:
                mText = mContext.getString(R.string.zoom_hold_handle_tip);
                // Large non-flip screens drop the anchor 50 px below the rect top; other devices
                // anchor at the top edge itself.
                if ((mIsTabletScreen || mIsFoldScreen) && !mIsFlip) {
                    setPosition(dragRect.width() / 2 + dragRect.left, dragRect.top + POSITION_CORRECTION_VALUE_50);
                } else {
                    setPosition(dragRect.width() / 2 + dragRect.left, dragRect.top);
                }
                mTipsDerection = 4;
                mAnimateFlag = FLAG_ANIMATE_POINT;
                break;
            case TIP_SIMPLE_MODE:
                mText = mContext.getString(R.string.zoom_guide_panel_guide);
                if ((mIsTabletScreen || mIsFoldScreen) && !mIsFlip) {
                    setPosition(dragRect.width() / 2 + dragRect.left, dragRect.top + POSITION_CORRECTION_VALUE_50);
                } else {
                    setPosition(dragRect.width() / 2 + dragRect.left, dragRect.top);
                }
                mTipsDerection = 4;
                mAnimateFlag = FLAG_ANIMATE_POINT;
                break;
            case TIP_CHANGE_SCALE:
                mText = mContext.getString(R.string.zoom_change_scale);
                animationView.setAnimation(R.raw.animation_slide);
                if ((mIsTabletScreen || mIsFoldScreen) && !mIsFlip) {
                    mTipsDerection = 32;
                    animationView.setX(dragRect.left + animationView.getLayoutParams().width - POSITION_CORRECTION_VALUE_50);
                    animationView.setY(dragRect.bottom - animationView.getLayoutParams().height + POSITION_CORRECTION_VALUE_50);
                    setPosition(dragRect.left, dragRect.bottom);
                } else {
                    // Phone portrait uses its own direction code and places the animation 100 px
                    // lower than the tablet case, anchoring the tooltip at the bottom-right
                    // corner.
                    mTipsDerection = 128;
                    animationView.setX(dragRect.right - animationView.getLayoutParams().width - POSITION_CORRECTION_VALUE_50);
                    animationView.setY(dragRect.bottom - animationView.getLayoutParams().height + POSITION_CORRECTION_VALUE_100);
                    setPosition(dragRect.right, dragRect.bottom);
                }
                mAnimateFlag = FLAG_ANIMATE_DRAG;
                break;
            case TIP_MINI_ZOOM:
                computeMiniTipPosition(dragRect);
                break;
            case TIP_LONG_CLICK_FLEXIBLE:
                computePositionForFlexible(animationView, dragRect);
                break;
            case TIP_MINI_ZOOM_GESTURE_CLOSE:
                computeMiniGestureCloseTipPosition(animationView, dragRect, false);
                break;
            default:
                break;
        }
    }

    /**
     * deleteTipsContainerView, delete Tips View. Remove all views from TipsContainerView and remove mTarget
     */
    private void deleteTipsContainerView() {
        UiLogUtils.d(TAG, "TipsContainerView removeView");
        // Children are removed only while the tips view is attached; detached views are left
        // alone.
        if (mTarget != null && mTarget.getTipsView() != null && mTarget.getTipsView().isAttachedToWindow()) {
            mTarget.getTipsView().removeAllViews();
        }
        // state 2: the view has been added to the window
        if (mState == 2) {
            removeView(false);
        }
    }

    /**
     * hideTipsInternal, hide the TipsContainerView
     */
    private void hideTipsInternal() {
        // The catch still removes the container, so a failing dismiss does not leave it on screen.
        try {
            if (mTarget != null) {
                UiLogUtils.d(TAG, "hideTips final dismiss");
                mTips.dismiss();
                deleteTipsContainerView();
            }
        } catch (Exception e) {
            UiLogUtils.e(TAG, "hideTips error", e);
            deleteTipsContainerView();
        }
    }

    /**
     * showTipsImpl, show the TipsContainerView , and start running animation
     */
    private void showTipsImpl() {
        // Content is set before showing so the popup is measured with the final text.
        mTips.setContent(mText);
        // Without a tips view the tooltip is skipped, but the animation switch below still runs.
        if (mTarget.getTipsView() != null) {
            mTips.showWithDirection(mTarget.getTipsView(), mTipsDerection, mIsShowDirection);
            View contentView = mTips.getContentView();
            // Only the flexible tip caps the text at two lines, which fits the 60-pixel tips view
            // set in computePositionForFlexible.
            if (mAnimateFlag == FLAG_ANIMATE_FLEXIBLE_LONG_CLICK && contentView != null) {
                TextView textView = contentView.findViewById(R.id.contentTv);
                if (textView != null) {
                    textView.setMaxLines(TEXT_MAX_LINES);
                }
            }
            UiLogUtils.d(TAG, "showTipsImpl");
        }

        // start running animation
        switch (mAnimateFlag) {
            case 0:
                mTarget.getDragAnimationViewRight().setVisibility(View.INVISIBLE);
                break;
            case FLAG_ANIMATE_DRAG:
            case FLAG_ANIMATE_FLEXIBLE_LONG_CLICK:
                mTarget.getDragAnimationViewRight().setVisibility(View.VISIBLE);
                mTarget.getDragAnimationViewRight().playAnimation();
                UiLogUtils.d(TAG, "playAnimation, flag: " + mAnimateFlag);
                break;
            default:
                break;
        }
    }

    /**
     * computePosition, computer the position of animationView
     *
     * @param drRect animationView rect
     * @param orientation the display rotation
     * @param flag the stage of tips showing
     */
    public void computePosition(Rect drRect, int orientation, int flag) {
        // Positions are written onto mTarget's views, so nothing can be computed before the
        // container exists.
        if (mTarget == null) {
            UiLogUtils.d(TAG, "mTarget null, computePosition error");
            return;
        }
        // rotation 0 and 2 (0 and 180 degrees) are portrait
        if (orientation != 0 && orientation != 2) {
            computePositionForLand(drRect, flag);
        } else {
            computePositionForPort(drRect, flag);
        }
    }

    /**
     * hideTips, hide tips view on the main executor
     */
    public void hideTips() {
        // Hiding is posted to the main executor instead of done inline; this is also the path
        // taken when the tooltip is dismissed.
        mMainExecutor.execute(new HideDragViewRunnable(this, 12));
    }

    /**
     * isTipsShowing
     *
     * @return true if tipsView is showing.
     */
    public boolean isTipsShowing() {
        // False before createView has run, since mTips is still null then.
        return mTips != null && mTips.isShowing();
    }

    /**
     * onAttachedToWindow, when view has been added to the window
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only if a target view exists; otherwise attaching shows
        // nothing.
        if (mTarget != null && mTarget.getView()!= null) {
            mTarget.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // show tips view once the layout is done
                    UiLogUtils.d(TAG, "TipsManager: onGlobalLayout");
                    // Running after layout lets the tooltip anchor to the tips view at its final
                    // position and size.
                    showTipsNow(TipsManager.this);
                    getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * onDetachedFromWindow, when view has been removed form the window
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UiLogUtils.d(TAG, "TipsManager: onDetachedFromWindow");
        // Reset so the next tip starts with no animation unless a compute path sets one.
        mAnimateFlag = FLAG_ANIMATE_DEFAULT;
        if (mListener != null) {
            // The listener receives the latest zoom info, including any set through updateZoom
            // after showing.
            mListener.onTipsHide(mZoomWindowInfo);
        }
    }

    /**
     * setPosition, set the position of animation view
     *
     * @param x the x position
     * @param y the y position
     */
    public void setPosition(float x, float y) {
        // Coordinates are absolute X and Y on the tips view, not offsets added to its current
        // position.
        mPositionX = x;
        mPositionY = y;
        if (mTarget != null) {
            mTarget.getTipsView().setX(mPositionX);
            mTarget.getTipsView().setY(mPositionY);
        }
    }

    /**
     * setTipsChangeListener, set listener
     *
     * @param listener , TipsHideListener
     */
    public void setTipsChangeListener(TipsHideListener listener) {
        mListener = listener;
    }

    /**
     * showTips, show TipsContainerView on the main executor
     *
     * @param zoomInfo window info of ZoomWindowManager
     * @param flag the stage of tips showing
     */
    public void showTips(ZoomPositionInfo zoomInfo, int flag) {
        mMainExecutor.execute(() -> {
            try {
                mZoomWindowInfo = zoomInfo;
                if (mTarget == null) {
                    WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    // Rotation decides the branch in computePosition: 0 and 2 take the portrait
                    // layout, 1 and 3 the landscape layout.
                    int rotation = windowManager.getDefaultDisplay().getRotation();
                    UiLogUtils.d(TAG, "showTips,  rotation:" + rotation + " flag: " + flag);
                    // The container is added before positions are computed because computePosition
                    // writes into its views.
                    addTipsContainerView();
                    computePosition(zoomInfo.getScaleRect(), rotation, flag);
                } else {
                    UiLogUtils.d(TAG, "showTips, mTarget != null, removeView");
                    // When a container already exists, this call shows nothing: a container
                    // without a visible tooltip is removed, and the requested flag is dropped, so
                    // another showTips call is needed to show it.
                    if (!mTips.isShowing()) {
                        removeView(false);
                    }
                }
            } catch (Exception e) {
                // Failures are only logged; no tip is shown and no listener is called.
                UiLogUtils.e(TAG, "showTips error", e);
            }
        });
    }

    /**
     * updateZoom, update the zoomInfo
     *
     * @param zoomInfo window info of ZoomWindowManager
     */
    public void updateZoom(ZoomPositionInfo zoomInfo) {
        // Only stores the info for the hide callback; the shown tooltip is not repositioned.
        mZoomWindowInfo = zoomInfo;
    }

    /**
     * createView, create TipsContainerView
     *
     * @return TipsContainerView
     */
    @Override
    public TipsContainerView createView() {
        UiLogUtils.d(TAG, "TipsContainerView createView start");
        // A new tooltip is created with each container, and its dismiss callback is wired to
        // hideTips.
        mTips = new COUIToolTips(mContext);
        mTips.setOnDismissListener(mDismissListener);
        mTipsContainerView = new TipsContainerView(mContext);
        mTipsContainerView.setHook(this);
        return mTipsContainerView;
    }

    /**
     * showTipsNow, calls into the showTipsImpl method
     *
     * @param tipsManager {@link TipsManager}
     */
    public static void showTipsNow(TipsManager tipsManager) {
        // Static entry point used by the layout listener to run showTipsImpl.
        tipsManager.showTipsImpl();
    }

    /**
     * mDismissListener, calls hideTips when the tips are dismissed
     */
    private PopupWindow.OnDismissListener mDismissListener = () -> hideTips();

    /**
     * hideTipsFinal, calls into the hideTipsInternal method
     */
    public static void hideTipsFinal(TipsManager tipsManager) {
        // Static entry point that runs hideTipsInternal for the given manager.
        tipsManager.hideTipsInternal();
    }

    /**
     * Callback fired from onDetachedFromWindow once the tips container leaves the window.
     */
    public interface TipsHideListener {
        /**
         * TipsHideListener, hide listener
         *
         * @param zoomInfo window info of ZoomWindowManager
         */
        void onTipsHide(ZoomPositionInfo zoomInfo);
    }

}
