/*
 * Shows and animates a floating handle window pinned to the left or right screen edge, with an app
 * icon and an arrow. Callers set it up with initState, then animAdd or
 * showFloatHandleViewWithAnim. These compare the requested mode with mCurrentMode, the window
 * position and any running animator, and then start an AnimatorSet: a horizontal pan, an optional
 * rebound, and a fade-in for the move from mode 1 to mode 2. Pan and rebound updates write
 * mWindowParams.x through updateCurrentPosition, and relayout passes the change to the ViewHook. A
 * UiHandler on the constructing thread's looper sends the handle to mode 4 one second after it
 * settles in mode 2, and moves it below a game bar window when the window-state observer reports
 * that bar.
 */
package com.oplus.zoom.ui.floathandle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.IOplusWindowStateObserver;
import android.view.MotionEvent;
import android.view.OplusWindowManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.wm.shell.R;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.app.OplusWindowInfo;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomUtil;
import com.oplus.zoom.ui.baseview.IView;
import com.oplus.zoom.ui.baseview.ViewHook;
import com.oplus.zoom.ui.common.UiLogUtils;
import com.oplus.zoom.ui.common.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class FloatHandleView extends FrameLayout implements IView , View.OnTouchListener {

    private static final String TAG = "FloatHandle";
    /**
     * Half-pixel offset applied to the rebound's float value before the cast to int: added on side
     * 1 and subtracted on other sides.
     */
    private static final float ADJUST_POSITION = 0.5f;
    private static final int ROTATION_ARROW = 180;
    private static final float DEFAULT_SCALE = 0.5f;
    private static final float PATH_INTERPOLATOR_X1 = 0.3f;
    private static final float PATH_INTERPOLATOR_Y1 = 0.0f;
    private static final float PATH_INTERPOLATOR_X2 = 0.1f;
    private static final float PATH_INTERPOLATOR_Y2 = 1.0f;
    /**
     * Delay in milliseconds between settling in mode 2 and the MSG_SHOW_HALF_HIDDEN message that
     * sends the handle to mode 4.
     */
    private static final int FLOAT_HANDLE_INACTIVE_TIME = 1000;
    /**
     * Vertical gap in dp, converted with ZoomUtil.dip2px, kept between the bottom of a game bar
     * window and the top of the handle.
     */
    private static final int GAP_BETWEEN_GAME_BAR_AND_FLOAT_HANDLE = 3;

    private  WindowManager.LayoutParams mWindowParams;
    private  OplusWindowManager mOplusWindowManager;
    private FloatHandleStatus mStatus;                   //delegate the status manager
    private FrameLayout mFloatHandleViewContainer;       //delegate the container of the handle view
    private View mFloatHandleView;                       //delegate the handle view
    private ImageView mIconView;                         //delegate the icon view
    private ImageView mIconSwapView;                     //delegate the view of icon for the animator use
    private EffectiveAnimationView mArrowView;           //delegate the arrow view

    private ViewHook mHook;                              //hook for some element
    private FloatHandleTouchHandler mTouchHandler;       //touch handler of the view

    /**
     * Side 1 inflates the left layout and places the window at negative x; side 2 places it near
     * the screen width. Every position formula branches on this value.
     */
    private int mCurrentSide;                            //the the side of the float handle view now
    /**
     * Mode the handle has settled in. It is changed only by initState, refreshFloatHandleView and
     * the end of a pan animation.
     */
    private int mCurrentMode;                            //the current mode of the float handle view
    private Animator mPanAndReboundAnimator;             //delegate animator for a moving process: from A to B
    private ValueAnimator mPanAnimator;                  //delegate animator in pan state
    private ValueAnimator mReboundAnimator;              //delegate animator in rebound state
    private Animator mIconTransactionAnimator;           //delegate animator for icon transition
    /**
     * Non-null while an icon swap is waiting. The pan's end listener starts the swap when it sees
     * this set, and the swap's start clears it after copying it into mStatus.
     */
    private String mPendingLockPkg;                      //delegate the pkg name to lock
    private int mPendingUserId;                          //delegate the userId to lock
    private Handler mHandler;                            //delegate handler to handle message
    private boolean mRemoving = false;                   //indicator whether the view is removing
    private boolean mArrowStyle = true;                  //the style of arrow
    /**
     * Target of the animation in flight. The pan sets it on start and resets it to 8 on end; while
     * it is 1, touches are ignored.
     */
    private int mPendingMode;                            //delegate the mode of moving target
    private boolean mVisible = false;                    //indicator whether the view is visible
    /**
     * Package saved when the removal pan starts, so showFloatHandleViewWithAnim can restore it
     * into mStatus if the removal is cancelled and the status was cleared.
     */
    private String mRemovingLockPkg;                     //delegate the pkg name to lock that in removing state
    private int mRemovingUserId;                         //delegate the userId to lock that in removing state
    private int mRotation;

    /**
     * Window names that mark a game bar. The observer looks for them as boolean keys in the
     * bundle, and getGameFloatBarFrame looks for them among visible windows.
     */
    private static final List<String> GAME_BAR_WINDOW_LIST;
    static {
        GAME_BAR_WINDOW_LIST = new ArrayList<>();
        GAME_BAR_WINDOW_LIST.add("GameFloatBarView");
        GAME_BAR_WINDOW_LIST.add("GamesFloatBar");
    }
    private IOplusWindowStateObserver mOplusWindowStateObserver;
    private Context mContext;
    /**
     * Cached frame of the game bar window. An empty Rect means no bar is known, and
     * getGameFloatBarFrame then queries the window manager again.
     */
    private Rect mGameFloatBarFrame = new Rect();
    // same instance for post and removeCallbacks
    private final Runnable mGestureExclusionRunnable = this::setSystemGestureExclusion;

    @Override
    public void setHook(ViewHook hook) {
        mHook = hook;
    }

    @Override
    public WindowManager.LayoutParams getWindowParams() {
        return mWindowParams;
    }

    /**
     * Captures the display rotation and builds the touch handler before inflating the side's
     * layout. mWindowParams exists once the constructor returns, but its position stays unset
     * until initState.
     */
    public FloatHandleView(Context context, int side, FloatHandleStatus status, FloatHandleViewManager manager) {
        super(context);
        mContext = context;
        mStatus = status;
        mRotation = ZoomDisplayController.getInstance().getRotation();
        mTouchHandler = new FloatHandleTouchHandler(context,manager,this,mStatus,side);
        mOplusWindowManager = new OplusWindowManager();
        initView(context,side);
        initWindowParams();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null != mHook){
            mHook.onAttachedToWindow();
        }
        // Posted rather than run directly, so the exclusion rectangle is built from the measured
        // size after layout.
        post(mGestureExclusionRunnable);
        // The observer is registered only while attached, and onDetachedFromWindow unregisters it.
        registerWindowStateObserver();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mHook){
            mHook.onDetachedFromWindow();
            // Clearing the hook makes later calls that check for null skip removeViewOnCallBack
            // and relayout once the view is detached.
            mHook = null;
        }
        removeCallbacks(mGestureExclusionRunnable);
        unregisterWindowStateObserver();
    }
    
    private void initView(Context context, int side) {
        // Side 1 uses the left layout and turns the arrow around; any other value falls through to
        // the right layout.
        if (side == 1) {        // view for left side
            inflate(context, R.layout.zoom_float_handle_view_left, this);
            mFloatHandleViewContainer = (FrameLayout) findViewById(R.id.zoom_float_handle_view_container_left);
            mFloatHandleView = (View) findViewById(R.id.zoom_float_handle_view_left);
            mIconView = (ImageView) findViewById(R.id.zoom_app_icon_left);
            mIconSwapView = (ImageView) findViewById(R.id.zoom_app_icon_swap_left);
            mArrowView = (EffectiveAnimationView) findViewById(R.id.zoom_float_handle_arrow_left);
            mArrowView.setRotation(ROTATION_ARROW);
        } else {                                         // view for right side
            inflate(context, R.layout.zoom_float_handle_view_right, this);
            mFloatHandleViewContainer = (FrameLayout) findViewById(R.id.zoom_float_handle_view_container_right);
            mFloatHandleView = (View) findViewById(R.id.zoom_float_handle_view_right);
            mIconView = (ImageView) findViewById(R.id.zoom_app_icon_right);
            mIconSwapView = (ImageView) findViewById(R.id.zoom_app_icon_swap_right);
            mArrowView = (EffectiveAnimationView) findViewById(R.id.zoom_float_handle_arrow_right);
        }

        mArrowView.setAnimation(R.raw.float_handle_arrow);
        // Starts the arrow on its end frame, which matches mArrowStyle = true.
        updateArrowStyle(true);

        // The swap view stays hidden until an icon transition shows it in
        // prepareIconStateBeforeTransaction.
        mIconSwapView.setVisibility(INVISIBLE);
        mIconView.setVisibility(VISIBLE);
        mArrowView.setVisibility(VISIBLE);

        mCurrentSide = side;
        setOnTouchListener(this);
        // Created on the thread running the constructor, so delayed messages and repositioning run
        // on that thread's looper.
        mHandler = new UiHandler();
        /*
         * Repositions the view when a game bar window is shown.
         */
        mOplusWindowStateObserver = new IOplusWindowStateObserver.Stub(){
            @Override
            public void onWindowStateChange(Bundle bundle) throws RemoteException {
                // Any listed name reported as true triggers a reposition. Removing earlier
                // messages before sending means several reports queued together cause only one
                // MSG_REPOSITION_FLOAT_VIEW.
                for (String windowName : GAME_BAR_WINDOW_LIST){
                    if (bundle.getBoolean(windowName, false)){
                        UiLogUtils.d(TAG, " onWindowStateChange win " + windowName + " shown " + bundle.getBoolean(windowName, false));
                        // Clearing the cache forces
                        // avoidOverlappingBetweenGameBarAndFloatHandleAfterScroll to fetch the
                        // bar's current frame instead of a stale one.
                        mGameFloatBarFrame.setEmpty();
                        mHandler.removeMessages(UiHandler.MSG_REPOSITION_FLOAT_VIEW);
                        mHandler.sendEmptyMessage(UiHandler.MSG_REPOSITION_FLOAT_VIEW);
                    }
                }
            }
        };
    }

    private void initWindowParams() {
        // Window sized to its content. FLAG_LAYOUT_NO_LIMITS lets x go negative, so the handle can
        // sit partly or wholly off the left edge.
        mWindowParams = new WindowManager.LayoutParams(2314);
        // Not focusable and not touch modal, so key input and touches outside the handle reach the
        // windows beneath.
        mWindowParams.flags = mWindowParams.flags | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowParams.privateFlags = 16;
        // Fits no inset types, so system bars do not shift the window from the x and y that the
        // code computes.
        mWindowParams.setFitInsetsTypes(0);
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // START and TOP gravity make x and y plain offsets from the top-left corner, which the
        // side-specific formulas assume.
        mWindowParams.gravity = Gravity.START | Gravity.TOP;
        mWindowParams.setTitle("ValbeRenZoomFloatHandleView");
        mWindowParams.format = PixelFormat.RGBA_8888;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void animAdd(AnimatorListenerAdapter listener) {
        // The listener argument is not used. The mode and package come from the fields initState
        // filled in.
        showFloatHandleViewWithAnim(mPendingMode, mPendingLockPkg, mPendingUserId);
    }

    /**
     * set the arrow to its end frame (true) or its middle frame (false)
     */
    public void updateArrowStyle(boolean halfHiddenState) {
        // Resets the playable range, since a rebound may have narrowed it to part of the
        // animation.
        mArrowView.setMinAndMaxFrame(0, 59);
        if (halfHiddenState) {
            mArrowView.setFrame(59);
            mArrowStyle = true;
        } else {
            mArrowView.setFrame(27);
            mArrowStyle = false;
        }
    }

    /**
     * route touch events to the touch handler
     **/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are dropped while the handle is being removed or panning to mode 1, but true is
        // returned either way, so the event is always consumed.
        if (!mRemoving && mPendingMode != 1) {
            mTouchHandler.processTouchEvent(event);
        }
        return true;
    }

    /**
     * Prepares state before the first show and returns whether the icon loaded. If mStatus already
     * holds a different package or user, that old icon is shown now and the new one is queued as
     * pending. Otherwise the new package goes into mStatus directly. The window is then placed at
     * currentMode's resting position.
     */
    public boolean initState(FloatHandleInfo info, int currentMode, int pedingMode) {
        boolean showLongAnim;
        String lastLockPkg = mStatus.getCurrentLockPkg();
        int lastLockPkgUserId = mStatus.getCurrentUserId();
        String currentLockPkg = info.packageName;
        int currentLockUserId = info.userId;
        if (null != lastLockPkg &&
                (!lastLockPkg.equals(currentLockPkg) || lastLockPkgUserId != currentLockUserId)) {
            mPendingLockPkg = currentLockPkg;
            mPendingUserId = currentLockUserId;
            // Shows the previous icon first, so the pending swap animates from it to the new one.
            showLongAnim = updateIconStyle(lastLockPkg, lastLockPkgUserId);
        } else {
            mStatus.setCurrentLockPkg(currentLockPkg);
            mStatus.setCurrentUserId(currentLockUserId);
            mPendingLockPkg = null;
            mPendingUserId = 0;
            showLongAnim = updateIconStyle(currentLockPkg, currentLockUserId);
        }
        // The x comes from the mode's distance and side; the y comes from the side's scale,
        // clamped and pushed below any game bar.
        int[] initPosition = computeCurrentPosition(currentMode);
        updateCurrentPosition(initPosition[0], initPosition[1]);
        mCurrentMode = currentMode;
        mPendingMode = pedingMode;
        UiLogUtils.i(TAG, "initPositionAndMode: mWindowParams.x = " + mWindowParams.x + ", mWindowParams.y = " + mWindowParams.y);
        return showLongAnim;
    }

    public void clearMessage() {
        // Drops both the queued move to mode 4 and any game bar reposition. Every path that
        // restarts or removes the handle calls this.
        mHandler.removeMessages(UiHandler.MSG_SHOW_HALF_HIDDEN);
        mHandler.removeMessages(UiHandler.MSG_REPOSITION_FLOAT_VIEW);
    }

    /**
     * show float handle view
     *
     */
    public void showFloatHandleViewWithAnim(int mode, String newPkg, int newUserId) {
        // When the status package is null but a removal had saved one, that package is restored,
        // so a show after a cancelled forced removal keeps its icon.
        String currentLockPkg = mStatus.getCurrentLockPkg();
        int currentLockPkgUserId = mStatus.getCurrentUserId();
        if (null == currentLockPkg && null != mRemovingLockPkg) {
            currentLockPkg = mRemovingLockPkg;
            currentLockPkgUserId = mRemovingUserId;
            mStatus.setCurrentLockPkg(currentLockPkg);
            mStatus.setCurrentUserId(currentLockPkgUserId);
        }
        // With no package to show, the view asks its hook to remove it instead of animating.
        // Without a hook, execution continues.
        if (null == currentLockPkg && null != mHook) {
            UiLogUtils.d(TAG, "something is wrong, just remove the view");
            stopAllAnimator();
            clearMessage();
            mHook.removeViewOnCallBack();
            return ;
        }
        // Decides whether a new pan is needed and, if so, cancels the running one first. This must
        // happen before the package check below reads mPanAnimator's state.
        boolean isNeedToRestartAnimation = checkStateBeforeNextAction(mode);

        // A new package or user jumps the window to the mode 1 position and queues the swap. The
        // swap starts now only when a pan animator exists, is idle and no new pan is coming;
        // otherwise the pan's end listener starts it.
        if(!TextUtils.isEmpty(currentLockPkg) && !TextUtils.isEmpty(newPkg) &&
                (!currentLockPkg.equals(newPkg) || currentLockPkgUserId != newUserId)) {
            UiLogUtils.d(TAG, "pkg is changed, need to startAnimationForIconTransaction");
            mPendingLockPkg = newPkg;
            mPendingUserId = newUserId;
            int[] position = computeCurrentPosition(1);
            updateCurrentPosition(position[0], position[1]);
            if (mPanAnimator != null && !mPanAnimator.isRunning() && !isNeedToRestartAnimation) {
                startAnimationForIconTransaction();
            }
        }
        UiLogUtils.d(TAG, "current pkg = " + currentLockPkg + " current userId = " + currentLockPkgUserId + " , new pkg = " + newPkg + " new userId = " + newUserId);
        // The pan starts from mCurrentMode and reads its start x from mWindowParams.x, which may
        // just have been moved to the mode 1 position above.
        if (isNeedToRestartAnimation) {
            mPanAndReboundAnimator = createAnimatorForPanAndRebound(mCurrentMode, mode);
            mPanAndReboundAnimator.start();
            UiLogUtils.d(TAG, "animator with pan to " + mode +" is ready, now start the animator");
        }
    }
    
    /**
     * check whether to go on the new action
     */
    private boolean checkStateBeforeNextAction(int newAction) {
        // Three cases. With a pan running, restart only if the target changes. When idle, restart
        // if the mode differs or the window has drifted from the mode's resting x. When idle and
        // already settled in mode 2, only reschedule the move to mode 4.
        boolean isNeedToRestartAnimation = false;
        if (mPanAndReboundAnimator != null && mPanAndReboundAnimator.isRunning()) {
            if (newAction != mPendingMode) {
                isNeedToRestartAnimation = true;
            }
        } else if (mCurrentMode != newAction || !checkCurrentPositionMatchOrNot(mCurrentMode)) {
            isNeedToRestartAnimation = true;
        } else if (mCurrentMode == 2) {
            postDelayMsgToHalfHiddenState();
        }
        if (isNeedToRestartAnimation) {
            stopAllAnimator();
            clearMessage();
        }
        return isNeedToRestartAnimation;
    }

    /**
     * check whether current position match with target animator or not
     */
    private boolean checkCurrentPositionMatchOrNot(int newAction) {
        // Turns x back into a distance from the edge. For example, on side 2 with width 1080, a
        // mode-1 distance of 150 and x 990, the distance is 150 - (1080 - 990) = 60. On side 1 it
        // is simply -x.
        int currentPosition = 0;
        if (mCurrentSide == 1) {
            currentPosition = -mWindowParams.x;
        } else if (mCurrentSide == 2) {
            currentPosition = mStatus.getMaxDistanceToScreenInNone() -
                    (mStatus.getScreenWidth() - mWindowParams.x);
        }
        boolean isSame = true;
        // Modes other than 1, 2 and 4 always count as matching.
        if (newAction == 4) {
            isSame = currentPosition == mStatus.getMaxDistanceToScreenInHalfHidden();
        }
        if (newAction == 2) {
            isSame = currentPosition != mStatus.getDistanceToRebound() ? false : isSame;
        }
        if (newAction == 1) {
            isSame = currentPosition == mStatus.getMaxDistanceToScreenInNone();
        }
        return isSame;
    }

    /**
     * check whether it need to start the rebound animator
     */
    private boolean checkForReboundAnimationNeedOrNot(int currentMode, int newAction) {
        // A rebound is added only when the arrow must change frames: toward mode 2 from the end
        // frame, or toward mode 4 from the middle frame. The currentMode argument is not used.
        boolean need = false;
        if (newAction == 2 && mArrowStyle) {
            need = true;
        }
        if (newAction == 4 && !mArrowStyle) {
            need = true;
        }
        return need;
    }

    /**
     * stop all animators in progress
     */
    private void stopAllAnimator() {
        // Cancels only the pan and rebound set. The icon transition keeps running and is cancelled
        // separately where needed.
        if (mPanAndReboundAnimator != null && mPanAndReboundAnimator.isRunning()) {
            mPanAndReboundAnimator.cancel();
            UiLogUtils.d(TAG, "animator with pan is cancel");
        }
    }

    /**
     * create and init animator in pan state
     */
    public ValueAnimator createAnimatorForPan(final int startMode, final int targetMode, boolean hasRebound) {
        // FloatHandleAnimationUtil supplies integer x values starting from the current window x.
        // This method only wires the listeners.
        ValueAnimator animator = FloatHandleAnimationUtil.getPanAnimation(mStatus, mWindowParams.x,
                mCurrentSide, startMode, targetMode, hasRebound);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Updates that arrive after detach are skipped, so no layout is pushed for a
                // window that is gone.
                if (!isAttachedToWindow()) {
                    return;
                }
                int animatedValue = (Integer) animation.getAnimatedValue();
                int xPosition = animatedValue;
                int yPosition = mWindowParams.y;
                updateCurrentPosition(xPosition, yPosition);
                relayout();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clears queued messages so a pending move to mode 4 cannot interrupt the pan.
                clearMessage();
                mPendingMode = targetMode;
                UiLogUtils.d(TAG, "pan animator start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                UiLogUtils.d(TAG, "pan animator end");
                mCurrentMode = targetMode;
                // 8 marks no move in flight, which re-enables touches blocked while the target was
                // 1.
                mPendingMode = 8;
                // With a rebound, the rebound's end listener sets the arrow frame and schedules
                // mode 4 instead.
                if (!hasRebound) {
                    if (targetMode == 2) {
                        updateArrowStyle(false);
                        postDelayMsgToHalfHiddenState();
                    } else {
                        updateArrowStyle(true);
                    }
                }
                // Starts an icon swap that showFloatHandleViewWithAnim deferred because a pan was
                // running.
                if (mPendingLockPkg != null) {
                    startAnimationForIconTransaction();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                UiLogUtils.d(TAG, "pan animator cancel");
            }
        });
        UiLogUtils.d(TAG, "createAnimatorForPan successful");
        return animator;
    }

    /**
     * create and init animator including pan and rebound
     */
    public Animator createAnimatorForPanAndRebound(int startMode, int targetMode) {
        Animator animator;
        AnimatorSet animatorSet = new AnimatorSet();
        // When a rebound is needed, the AnimatorSet plays the pan before it. From mode 1 to mode
        // 2, a fade-in runs at the same time as the pan.
        if (checkForReboundAnimationNeedOrNot(startMode, targetMode)) {
            mPanAnimator = createAnimatorForPan(startMode, targetMode, true);
            mReboundAnimator = createAnimatorForRebound(startMode, targetMode);
            if (startMode == 1 && targetMode == 2) {
                // Fades the whole handle from transparent to opaque over 550 ms with a path
                // interpolator.
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
                alphaAnimator.setDuration(550);
                alphaAnimator.setInterpolator(new PathInterpolator(PATH_INTERPOLATOR_X1,
                        PATH_INTERPOLATOR_Y1, PATH_INTERPOLATOR_X2, PATH_INTERPOLATOR_Y2));
                animatorSet.play(mPanAnimator).with(alphaAnimator).before(mReboundAnimator);
            } else {
                animatorSet.play(mPanAnimator).before(mReboundAnimator);
            }
        } else {
            mPanAnimator = createAnimatorForPan(startMode, targetMode, false);
            animatorSet.play(mPanAnimator);
        }
        animator = animatorSet;
        return animator;
    }

    public ValueAnimator createAnimatorForRebound(int startMode, int targetMode) {
        // Inverts the arrow state: true plays the arrow forward to its end frame, false plays it
        // back toward the middle.
        boolean mArrowAnimStyle = !mArrowStyle;
        ValueAnimator animator = FloatHandleAnimationUtil.getReboundAnimation(mStatus, mWindowParams.x,
                mCurrentSide, startMode, targetMode, mArrowAnimStyle);
        animator.addUpdateListener(animation -> {
            if (!isAttachedToWindow()) {
                return;
            }
            float animatedValue = (Float) animation.getAnimatedValue();
            int yPosition = mWindowParams.y;
            // Shifts the float by half a pixel before the cast, which truncates toward zero. For
            // example, 990.7 on side 2 gives (int) 990.2 = 990.
            updateCurrentPosition((int) (mCurrentSide == 1 ? animatedValue + ADJUST_POSITION
                    : animatedValue - ADJUST_POSITION), yPosition);
            relayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                clearMessage();
                UiLogUtils.d(TAG, "rebound animator start");
                // Narrows the arrow animation to the part between the middle frame and the end
                // frame that matches the direction.
                if (mArrowAnimStyle) {
                    mArrowView.setMinAndMaxFrame(27, 59);
                } else {
                    mArrowView.setMinAndMaxFrame(0, 27);
                }
                mArrowView.playAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mArrowView != null && mArrowView.isAnimating()) {
                    mArrowView.cancelAnimation();
                }
                // Pins the arrow to the frame the animation was heading for, even if it had not
                // finished.
                if (mArrowAnimStyle) {
                    updateArrowStyle(true);
                } else {
                    updateArrowStyle(false);
                }
                // mCurrentMode was set by the pan's end before this rebound ran, so settling in
                // mode 2 still schedules the move to mode 4.
                if (mCurrentMode == 2) {
                    postDelayMsgToHalfHiddenState();
                }
                UiLogUtils.d(TAG, "rebound animator is end");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                UiLogUtils.d(TAG, "rebound animator is cancel");
            }
        });
        UiLogUtils.d(TAG, "createAnimatorForRebound successful");
        return animator;
    }

    public void startAnimationForIconTransaction() {
        UiLogUtils.i(TAG, "startAnimationForIconTransaction begin");
        // Cancels a swap already running before building a new one from the current pending and
        // status packages.
        if (mIconTransactionAnimator != null && mIconTransactionAnimator.isRunning()) {
            mIconTransactionAnimator.cancel();
        }
        mIconTransactionAnimator = createAnimatorForIconTransaction(mPendingLockPkg, mPendingUserId,
                mStatus.getCurrentLockPkg(), mStatus.getCurrentUserId());
        if (mIconTransactionAnimator != null) {
            mIconTransactionAnimator.start();
        }
    }

    public Animator createAnimatorForIconTransaction(final String newPkg, final int newUserId,
                                                 final String oriPkg, final int oriUserId) {
        // Both icons must load. If either is null, the handle is removed and the method returns
        // null, which the caller checks before starting.
        Drawable newDrawable = UiUtil.getAppDrawable(mContext, newPkg, newUserId);
        Drawable oriDrawable = UiUtil.getAppDrawable(mContext, oriPkg, oriUserId);
        if (newDrawable == null || oriDrawable == null) {
            UiLogUtils.w(TAG, "load icon failed, newPkg = " + newPkg + " userId = "
                    + newUserId + " , oriPkg = " + oriPkg + " userId = " + oriUserId);
            // Clearing the status package before removal means a later show will not find this
            // package unless one was saved by a removal.
            if (mHook != null) {
                stopAllAnimator();
                clearMessage();
                mStatus.setCurrentLockPkg(null);
                mHook.removeViewOnCallBack();
            }
            return null;
        }
        final ImageView newIcon = mIconSwapView;
        final ImageView oriIcon = mIconView;
        // The new icon enters on the swap view while the old one leaves from the main view. The
        // set starts both together, and the new icon waits 167 ms.
        Animator animator1 = FloatHandleAnimationUtil.getNewIconEnterAnimation(newIcon);
        Animator animator2 = FloatHandleAnimationUtil.getOriginIconDisappearAnimation(oriIcon);
        animator1.setStartDelay(167);
        animator1.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                UiLogUtils.d(TAG, "animator to swap app icon start");
                // The pending package becomes current only when the animation starts, so a swap
                // cancelled earlier leaves the status unchanged.
                mStatus.setCurrentLockPkg(mPendingLockPkg);
                mStatus.setCurrentUserId(mPendingUserId);
                mPendingLockPkg = null;
                mPendingUserId = 0;
                prepareIconStateBeforeTransaction(newIcon, oriIcon, newDrawable, oriDrawable);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hands the new drawable back to the main icon view and hides the swap view,
                // leaving a single static icon.
                restoreIconStateAfterTransaction(newIcon, oriIcon, newDrawable);
                if (mCurrentMode == 2) {
                    postDelayMsgToHalfHiddenState();
                }
                UiLogUtils.d(TAG, "animator to swap app icon end");
                UiLogUtils.d(TAG, " pkg = " + newPkg + " is show in float handle now");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                UiLogUtils.d(TAG, "animator to swap app icon cancel");
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        // Plays the entering and leaving animations together as one animator, so a single cancel
        // stops both.
        animatorSet.play(animator1).with(animator2);
        return animatorSet;
    }

    public void prepareIconStateBeforeTransaction(
            ImageView newIcon, ImageView oriIcon, Drawable newDrawable, Drawable oriDrawable) {
        // The new icon starts transparent at half scale and becomes visible, ready for the enter
        // animation.
        newIcon.setImageDrawable(newDrawable);
        oriIcon.setImageDrawable(oriDrawable);
        newIcon.setAlpha(0.0f);
        newIcon.setScaleX(DEFAULT_SCALE);
        newIcon.setScaleY(DEFAULT_SCALE);
        newIcon.setVisibility(VISIBLE);
    }

    public void restoreIconStateAfterTransaction(
            ImageView newIcon, ImageView oriIcon, Drawable newDrawable) {
        // Resets the main view's scale and alpha, which the disappear animation changed.
        oriIcon.setImageDrawable(newDrawable);
        oriIcon.setScaleX(1.0f);
        oriIcon.setScaleY(1.0f);
        oriIcon.setAlpha(1.0f);
        newIcon.setVisibility(INVISIBLE);
    }

    /**
     * update the position of the float handle view, including x and y.
     * @param x
     * @param y
     */
    public void updateCurrentPosition(float x, float y) {
        //check the Y location
        int topY = mStatus.getMovingEdgeLimit();
        // Keeps the window between the moving-edge limits. For example, with height 2400, limit
        // 100 and container 200, y stays within 100..2100, so 50 becomes 100 and 2300 becomes
        // 2100.
        int bottomY = mStatus.getScreenHeight() - mStatus.getMovingEdgeLimit() - mStatus.getContainerHeight();
        //update position including x and y
        mWindowParams.x = (int)x;
        // Only y is clamped; x is taken as given, so pan values can put the window off screen.
        mWindowParams.y = Math.max(Math.min((int)y, bottomY), topY);
        // Keeps the touch handler's idea of the position the same as the window's.
        mTouchHandler.setCurrentPosition(mWindowParams.x,mWindowParams.y);
    }

    /**
     * compute the current position according to the screen width
     * @param currentActivity
     */
    private int[] computeCurrentPosition(int currentActivity) {
        // Chooses the distance from the edge: mode 4 and mode 2 each have their own, and any other
        // mode uses the mode-1 distance. On side 2 with width 1080, mode-1 distance 150 and mode-4
        // distance 60, x = 1080 - (150 - 60) = 990; on side 1, x = -60.
        int axis = ((currentActivity == 4)? mStatus.getMaxDistanceToScreenInHalfHidden()
                : ((currentActivity == 2)? mStatus.getDistanceToRebound()
                : mStatus.getMaxDistanceToScreenInNone()));
        int xPosition = mCurrentSide == 1?
                (-axis) : (mStatus.getScreenWidth() -
                (mStatus.getMaxDistanceToScreenInNone() - axis));
        // Places the handle's centre at a per-side fraction of the screen height. For example,
        // 2400 * 0.3 - 200 / 2 = 620.
        int yPosition = mCurrentSide == 1?
                (int) (mStatus.getScreenHeight() * mStatus.getScale(1) -
                        mStatus.getContainerHeight() / 2) :
                (int) (mStatus.getScreenHeight() * mStatus.getScale(2) -
                        mStatus.getContainerHeight() / 2);
        //refine the yPosition
        int topY = mStatus.getMovingEdgeLimit();
        int bottomY = mStatus.getScreenHeight() - mStatus.getMovingEdgeLimit() - mStatus.getContainerHeight();
        yPosition = Math.max(Math.min(yPosition, bottomY), topY);
        int currentPosition[] = new int[2];
        currentPosition[0] = xPosition;
        currentPosition[1] = yPosition;
        // Refreshes the cached game bar frame, which is used again after scrolling.
        mGameFloatBarFrame = getGameFloatBarFrame();
        // Moves the handle below the bar only when the handle starts above the bar's bottom edge
        // and both are on the same side.
        if (!mGameFloatBarFrame.isEmpty() && mGameFloatBarFrame.bottom > currentPosition[1]
                && isSameSide(currentPosition[0], mGameFloatBarFrame.left)
        ) {
            currentPosition[1] = mGameFloatBarFrame.bottom + ZoomUtil.dip2px(mContext, GAP_BETWEEN_GAME_BAR_AND_FLOAT_HANDLE);
        }
        return currentPosition;
    }

    public boolean updateIconStyle(String pkg, int userId) {
        // Returns false without changing the icon if the drawable cannot be loaded. initState
        // passes this result back as its own.
        Drawable drawable =  UiUtil.getAppDrawable(mContext, pkg, userId);
        if (drawable == null) {
            UiLogUtils.w(TAG, "load icon failed, pkg = " + pkg);
            return false;
        }
        mIconView.setImageDrawable(drawable);
        // The content description holds the package and user id separated by a slash.
        mIconView.setContentDescription(pkg + "/" + userId);
        UiLogUtils.d(TAG, " pkg = " + pkg + " is show in float handle now");
        return true;
    }

    /**
     * reset the view to the pan position and move it back to its previous mode
     */
    public void refreshFloatHandleView(String pkg, int userId) {
        // A refresh during removal removes the view at once instead of restarting the removal.
        if (mRemoving && mHook != null) {
            mHook.removeViewOnCallBack();
            return;
        }
        stopAllAnimator();
        clearMessage();
        // Resets to mode 1 at its position, then animates back to the previous mode. If that mode
        // is 1 and the position matches, nothing restarts.
        int lastMode = mCurrentMode;
        mPendingMode = 8;
        mCurrentMode = 1;
        mRotation = ZoomDisplayController.getInstance().getRotation();
        mGameFloatBarFrame.setEmpty();
        // Positions are recomputed with the cached game bar frame cleared and the rotation read
        // again.
        int[] position = computeCurrentPosition(1);
        updateCurrentPosition(position[0], position[1]);
        updateArrowStyle(true);
        showFloatHandleViewWithAnim(lastMode, pkg, userId);
        relayout();
    }

    /**
     * handle the re-layout.
     */
    public void relayout() {
        boolean isValid = true;
        // Decides visibility from the x position. A left-side handle becomes invisible once it is
        // wholly off screen, a right-side handle once x passes the screen width. setVisibility is
        // called only when the state changes, and mVisible starts false, so the first relayout
        // always applies it.
        if ((mCurrentSide == 1 && Math.abs(mWindowParams.x) >= mStatus.getMaxDistanceToScreenInNone())
                || (mCurrentSide == 2 && mWindowParams.x > mStatus.getScreenWidth())) {
            isValid = false;
        }
        if (mVisible != isValid) {
            setVisibility(isValid ? VISIBLE : INVISIBLE);
            mVisible = isValid;
            UiLogUtils.d(TAG, "setVisibility:" + isValid);
        }
        // The hook applies the changed layout params to the window.
        if (null != mHook) {
            mHook.relayout();
        }
    }

    public void postDelayMsgToHalfHiddenState() {
        // No move to mode 4 is scheduled while the user holds the handle or while it is being
        // removed.
        if (mTouchHandler.isTouching() || mRemoving) {
            UiLogUtils.d(TAG, "float handle view is touching or removing");
            return;
        }
        UiLogUtils.d(TAG, "postDelayMsgToHalfHiddenState, float handle view will go inactive after 1 second");
        // Replaces any earlier pending message, so the one second counts from the latest call.
        mHandler.removeMessages(UiHandler.MSG_SHOW_HALF_HIDDEN);
        Message msg = mHandler.obtainMessage(UiHandler.MSG_SHOW_HALF_HIDDEN);
        mHandler.sendMessageDelayed(msg, FLOAT_HANDLE_INACTIVE_TIME);
    }

    /**
     * Skips the exit animation; the hook removes the window directly.
     */
    public void removeFloatHandleImmediately() {
        stopAllAnimator();
        clearMessage();
        if (mHook != null) {
            mHook.removeViewOnCallBack();
        }
    }

    public void removeFloatHandleViewWithAnim(boolean isForceExit) {
        // Setting this first blocks touches and scheduled moves to mode 4 for the rest of the
        // removal.
        mRemoving = true;
        clearMessage();
        stopAllAnimator();
        // A pan to mode 1 without a rebound. It is stored as mPanAndReboundAnimator so
        // stopAllAnimator can cancel it.
        mPanAnimator = FloatHandleAnimationUtil.getPanAnimation(mStatus, mWindowParams.x,
                mCurrentSide, mCurrentMode, 1, false);
        mPanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!isAttachedToWindow()) {
                    return;
                }
                int animatedValue = (Integer) animation.getAnimatedValue();
                int xPosition = animatedValue;
                int yPosition = mWindowParams.y;
                updateCurrentPosition(xPosition, yPosition);
                relayout();
            }
        });
        mPanAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Saves the package before a forced exit clears it, so a cancelled removal can
                // restore it.
                mRemovingLockPkg = mStatus.getCurrentLockPkg();
                mRemovingUserId = mStatus.getCurrentUserId();
                if (isForceExit) {
                    mStatus.setCurrentLockPkg(null);
                    mStatus.setCurrentUserId(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                UiLogUtils.d(TAG, "removeFloatHandleViewWithAnim onAnimationEnd, mRemoving: " + mRemoving);
                // cancel() calls onAnimationCancel before onAnimationEnd. The cancel listener
                // resets mRemoving, so a cancelled removal skips this block and keeps the view.
                if (mRemoving) {
                    if (mIconTransactionAnimator != null && mIconTransactionAnimator.isRunning()) {
                        mIconTransactionAnimator.cancel();
                    }
                    clearMessage();
                    if (null != mHook) {
                        mHook.removeViewOnCallBack();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // The handle stays alive and accepts touches again, with the arrow back on its end
                // frame.
                mRemoving = false;
                updateArrowStyle(true);
                UiLogUtils.d(TAG, "remove animator cancel");
            }
        });
        mPanAndReboundAnimator = mPanAnimator;
        mPanAndReboundAnimator.start();
    }

    private void registerWindowStateObserver() {
        try {
            UiLogUtils.d(TAG, "registering window state observer");
            // Any failure to register or unregister is logged and not rethrown, so attach and
            // detach always complete.
            mOplusWindowManager.registerOplusWindowStateObserver(mOplusWindowStateObserver);
        } catch (Exception e) {
            UiLogUtils.e(TAG, "Error registering window state observer: ", e);
        }
    }

    private void unregisterWindowStateObserver() {
        try {
            UiLogUtils.d(TAG, "unregistering window state observer");
            mOplusWindowManager.unregisterOplusWindowStateObserver(mOplusWindowStateObserver);
        } catch (Exception e) {
            UiLogUtils.e(TAG, "Error unregistering window state observer: ", e);
        }
    }

    private void setSystemGestureExclusion() {
        // Sets the whole view's measured bounds, in view coordinates, as the area excluded from
        // system gestures.
        if (null == mWindowParams) return;
        ArrayList<Rect> list = new ArrayList<>();
        Rect rect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
        UiLogUtils.d(TAG, "setSystemGestureExclusion: rect = " + rect);
        list.add(rect);
        try {
            setSystemGestureExclusionRects(list);
        } catch (Exception e) {
            UiLogUtils.e(TAG, "setSystemGestureExclusion", e);
        }
    }

    private Rect getGameFloatBarFrame() {
        try {
            // Returns the cached frame without a window-manager query. The observer clears this
            // cache when a game bar appears.
            if(!mGameFloatBarFrame.isEmpty()) {
                UiLogUtils.i(TAG, "existing game float bar window frame is: " + mGameFloatBarFrame);
                return mGameFloatBarFrame;
            }
            // Takes the frame of the first visible window whose name is in the game bar list.
            List<OplusWindowInfo> m = new OplusWindowManager().getAllVisibleWindowInfo();
            if (m != null) {
                for (int i = 0; i < m.size(); i++) {
                    OplusWindowInfo j = (OplusWindowInfo)m.get(i);
                    if (j != null && GAME_BAR_WINDOW_LIST.contains(j.windowName)) {
                        Rect ret = j.mFrame;
                        UiLogUtils.i(TAG, "the game float bar window frame is: " + ret);
                        return ret;
                    }
                }
            }
        }catch (RemoteException e) {
            UiLogUtils.e(TAG, "getGameFloatBarFrame RemoteException: ", e);
        }
        // No bar found or a remote failure both give an empty Rect, which callers treat as no bar.
        return new Rect();
    }

    private boolean isSameSide(int floatViewLeft, int left) {
        boolean isLeft = false;
        boolean isRight = false;
        // The handle's x is at or below zero on side 1 and positive on side 2, so comparing signs
        // with the bar's left edge tells whether both sit on the same half.
        if (floatViewLeft <= 0 && left <= 0) {
            isLeft = true;
        }
        if (floatViewLeft > 0 && left > 0) {
            isRight = true;
        }
        UiLogUtils.d(TAG, "isSameSide isLeft : " + isLeft + " isRight : " + isRight);
        return isLeft || isRight;
    }

    public void avoidOverlappingBetweenGameBarAndFloatHandleAfterScroll() {
        // Only an empty cache is refreshed here; a non-empty frame is used as it stands.
        if (mGameFloatBarFrame.isEmpty()) {
            mGameFloatBarFrame = getGameFloatBarFrame();
        }

        if (!mGameFloatBarFrame.isEmpty()
                && mWindowParams.y  < mGameFloatBarFrame.bottom
                && isSameSide(mWindowParams.x, mGameFloatBarFrame.left)
        ) {
            // Unlike updateCurrentPosition, this sets y directly without the edge clamp, then
            // syncs the touch handler and relays out.
            mWindowParams.y = mGameFloatBarFrame.bottom + ZoomUtil.dip2px(mContext, GAP_BETWEEN_GAME_BAR_AND_FLOAT_HANDLE);
            mTouchHandler.setCurrentPosition(mWindowParams.x, mWindowParams.y);
            relayout();
            UiLogUtils.i(TAG, "avoid overlapping, relayout ZoomFloatHandleView with params: " + mWindowParams.y + "-" + mWindowParams.x);
        }
    }

    public final class UiHandler extends Handler {
        /**
         * move the float handle into the half hidden state
         */
        protected static final int MSG_SHOW_HALF_HIDDEN = 1;
        protected static final int MSG_REPOSITION_FLOAT_VIEW = 2;


        public UiHandler() {
            // Binds to the calling thread's looper, so the view must be constructed on a thread
            // that has one.
            super(Looper.myLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            UiLogUtils.i(TAG, "handleMessage msg " + msg);
            switch (msg.what) {
                case MSG_SHOW_HALF_HIDDEN:
                    // Moves the handle to mode 4 with the package already current, so no icon swap
                    // starts.
                    showFloatHandleViewWithAnim(4
                            , mStatus.getCurrentLockPkg(), mStatus.getCurrentUserId());
                    break;
                case MSG_REPOSITION_FLOAT_VIEW:
                    // Runs the game bar check on this handler's thread after the observer reports
                    // a bar window.
                    avoidOverlappingBetweenGameBarAndFloatHandleAfterScroll();
                    break;
                default:
            }
        }
    }

}
