/*
 * Drives a physics-based drag of a zoom window: touch events feed a spring drag behavior, and on
 * release a fling or attachment behavior carries the window to rest inside a computed bound.
 * Callers run initPhysicsWorld first, then beginDrag, onDrag for each move and endDrag on release;
 * beginDrag, onDrag and endDrag only log while no drag behavior exists. The animator, the current
 * behaviors, the drag flag and the observer are shared state guarded by mLock, and
 * stopPhysicsAnimation clears them. Engine positions reach the observer through onAnimationUpdate
 * as onMoving and, once a release behavior ends, through onAnimationEnd as onSteady.
 */
package com.oplus.zoom.pointerhandler;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.android.launcher3.AttachStopAction;
import com.android.launcher3.FlingStopAction;
import com.oplus.physicsengine.common.Vector;
import com.oplus.physicsengine.engine.AnimationListener;
import com.oplus.physicsengine.engine.AnimationUpdateListener;
import com.oplus.physicsengine.engine.AttachmentBehavior;
import com.oplus.physicsengine.engine.BaseBehavior;
import com.oplus.physicsengine.engine.DragBehavior;
import com.oplus.physicsengine.engine.FlingBehavior;
import com.oplus.physicsengine.engine.PhysicalAnimator;
import com.oplus.physicsengine.engine.Transform;
import com.oplus.physicsengine.engine.UIItem;
import com.oplus.zoom.common.LogD;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomInsetsController;
import com.oplus.zoom.common.ZoomParameterHelper;
import com.oplus.zoom.common.ZoomUtil;

import java.util.Objects;

public class ZoomPhysicalDragManager implements AnimationListener, AnimationUpdateListener {
    private static final float DRAG_CONSTRAINT_DAMPING_RATIO_MINI_ZOOM = 1.02f;
    private static final float DRAG_CONSTRAINT_DAMPING_RATIO_ZOOM = 0.7f;
    private static final float DRAG_CONSTRAINT_FREQUENCY_MINI_ZOOM = 18.0f;
    private static final float DRAG_CONSTRAINT_FREQUENCY_ZOOM = 19.0f;
    private static final float MINI_ZOOM_MOVE_TO_SHRINK_RATE = 1.01f;
    private static final float MINI_ZOOM_MOVE_TO_SHRINK_VELOCITY = 12000.0f;
    private static final float POSITION_CONSTRAINT_DAMPING_RATIO_MINI_ZOOM = 1.22f;
    private static final float POSITION_CONSTRAINT_DAMPING_RATIO_ZOOM = 1.22f;
    private static final float POSITION_CONSTRAINT_FREQUENCY_MINI_ZOOM = 6.0f;
    private static final float POSITION_CONSTRAINT_FREQUENCY_ZOOM = 6.0f;
    private static final float RIGHT_LIMIT_EDGE_OF_MOVE_ZOOM_RATE = 0.667f;
    private static final float VELOCITY_MAX = 24000.0f;
    private static final int VELOCITY_UNIT = 1000;
    private AttachmentBehavior mAttachBehavior;
    private final Context mContext;
    private DragBehavior mDragBehavior;
    private FlingBehavior mFlingBehavior;
    /**
     * True between beginDrag and endDrag or stopPhysicsAnimation; onDrag and endDrag act only
     * while it is set.
     */
    private boolean mIsDragging;
    private PhysicalAnimator mPhysics;
    private UIItem mUIItem;
    private VelocityTracker mVelocityTracker;
    private static final String TAG = "ZoomPointerHandler";
    private static final float LEFT_LIMIT_EDGE_OF_MOVE_ZOOM_RATE = 0.667f;
    private static final float BOTTOM_LIMIT_EDGE_OF_MOVE_ZOOM_RATE = 0.7f;
    /**
     * Guards the behaviors, the animator and the drag flags; the engine callbacks read mAnimating
     * and mObserver without it and take it only inside isNotSelfBehavior.
     */
    private Object mLock = new Object();
    /**
     * Set by beginDrag and cleared by stopPhysicsAnimation; while false, every engine callback is
     * ignored.
     */
    private boolean mAnimating = false;
    /**
     * Offset of the touch point from the window's top-left corner, kept so a listener can turn the
     * engine's window position back into a finger position.
     */
    private final Vector mHookPosition = new Vector(0.0f, 0.0f);
    /**
     * Set per session in initPhysicsWorld and dropped in stopPhysicsAnimation.
     */
    private PhysicalAnimatorObserver mObserver = null;

    /**
     * Receives the window's top-left position: onMoving on each frame of a current behavior,
     * onSteady once a fling or attachment behavior ends.
     */
    public interface PhysicalAnimatorObserver {
        void onMoving(float f, float f2);

        void onSteady(float f, float f2);
    }

    public ZoomPhysicalDragManager(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the raw touch minus the rect origin; a touch at (500, 800) on a rect whose top-left
     * is (300, 600) gives a hook of (200, 200).
     */
    public void setHookPosition(float x, float y, Rect rect) {
        this.mHookPosition.set(x - rect.left, y - rect.top);
    }

    /**
     * Returns the field itself, so a later setHookPosition changes what a caller holding it sees.
     */
    public Vector getHookPosition() {
        return this.mHookPosition;
    }

    /**
     * Used at touch-down so samples from a previous gesture never mix into this one's velocity.
     */
    private void initOrResetVelocityTracker() {
        VelocityTracker velocityTracker = this.mVelocityTracker;
        if (velocityTracker == null) {
            this.mVelocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * Creates a tracker only when none is held, keeping any samples already collected.
     */
    private void initVelocityTrackerIfNotExists() {
        if (this.mVelocityTracker == null) {
            this.mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Only logs if no drag behavior exists, since initPhysicsWorld creates it and
     * stopPhysicsAnimation drops it. Raw screen coordinates are used, and the down event also
     * seeds the velocity tracker.
     */
    public void beginDrag(MotionEvent event, Rect startRect) {
        synchronized (this.mLock) {
            if (this.mDragBehavior == null) {
                LogD.e(TAG, "beginDrag mDragBehavior is null");
                return;
            }
            // These UX flags stay raised for the whole gesture and are cleared in onAnimationEnd
            // when the release behavior settles.
            ZoomUtil.setAnimationThreadUx(true);
            ZoomUtil.setRenderThreadUx(true);
            float downX = event.getRawX();
            float downY = event.getRawY();
            this.mIsDragging = true;
            this.mAnimating = true;
            initOrResetVelocityTracker();
            setHookPosition(downX, downY, startRect);
            // Gives the engine both the finger position and the window origin at touch-down.
            this.mDragBehavior.beginDrag(downX, downY, startRect.left, startRect.top);
            this.mVelocityTracker.addMovement(event);
            LogD.d(TAG, "beginDrag startRect = " + startRect + ", downX = " + downX + ", downY = " + downY);
        }
    }

    /**
     * Reads the release velocity, then picks the behavior that carries the window after release:
     * in portrait shelf mode an attachment to a bound kept inside the screen, or a fling to a
     * widened bound when willBeFlingOutScreen holds; otherwise a fling within a bound that lets
     * the window go partly off screen. Ignored unless a drag is in progress.
     */
    public void endDrag(MotionEvent event, Rect endRect, boolean isPortraitShelf) {
        float xVel;
        float yVel;
        synchronized (this.mLock) {
            if (this.mDragBehavior != null && this.mIsDragging) {
                this.mIsDragging = false;
                VelocityTracker velocityTracker = this.mVelocityTracker;
                if (velocityTracker != null) {
                    // A unit of 1000 gives pixels per second, and each axis is clamped to plus or
                    // minus VELOCITY_MAX.
                    velocityTracker.computeCurrentVelocity(1000, VELOCITY_MAX);
                    xVel = this.mVelocityTracker.getXVelocity();
                    yVel = this.mVelocityTracker.getYVelocity();
                    // Released here so the next beginDrag obtains a fresh tracker.
                    this.mVelocityTracker.recycle();
                    this.mVelocityTracker = null;
                } else {
                    xVel = 0.0f;
                    yVel = 0.0f;
                }
                if (isPortraitShelf) {
                    if (willBeFlingOutScreen()) {
                        Rect extendRect = getExtendBoundInMiniZoom(endRect);
                        this.mFlingBehavior = (FlingBehavior) new FlingBehavior(transferRectToRectF(extendRect)).setSpringProperty(6.0f, 1.22f).applyTo(this.mUIItem);
                        this.mFlingBehavior.setLinearDamping(0.0f);
                        BaseBehavior baseBehavior = this.mDragBehavior;
                        FlingBehavior flingBehavior = this.mFlingBehavior;
                        Objects.requireNonNull(flingBehavior);
                        // The fling is handed to the drag behavior as its stop action, and its
                        // listeners are registered so its frames and its end reach this class.
                        baseBehavior.withStopAction(new FlingStopAction(flingBehavior, 8));
                        this.mPhysics.addBehavior(this.mFlingBehavior);
                        this.mPhysics.addAnimationListener(this, this.mFlingBehavior);
                        this.mPhysics.addAnimationUpdateListener(this, this.mFlingBehavior);
                    } else {
                        Rect boundRect = getLimitBoundInMiniZoom(endRect);
                        // The attachment uses the same spring values (6.0, 1.22) as the fling
                        // paths; its bound keeps the window the mini-zoom limits away from each
                        // screen edge.
                        this.mAttachBehavior = (AttachmentBehavior) new AttachmentBehavior(0, 15, transferRectToRectF(boundRect)).setSpringProperty(6.0f, 1.22f).applyTo(this.mUIItem);
                        BaseBehavior baseBehavior = this.mDragBehavior;
                        AttachmentBehavior attachmentBehavior = this.mAttachBehavior;
                        Objects.requireNonNull(attachmentBehavior);
                        baseBehavior.withStopAction(new AttachStopAction(attachmentBehavior, 7));
                        this.mPhysics.addBehavior(this.mAttachBehavior);
                        this.mPhysics.addAnimationListener(this, this.mAttachBehavior);
                        this.mPhysics.addAnimationUpdateListener(this, this.mAttachBehavior);
                    }
                } else {
                    // This bound allows overhang off screen; see getLimitBoundInZoom.
                    Rect containRect = getLimitBoundInZoom(endRect);
                    this.mFlingBehavior = (FlingBehavior) new FlingBehavior(transferRectToRectF(containRect)).setSpringProperty(6.0f, 1.22f).applyTo(this.mUIItem);
                    BaseBehavior baseBehavior = this.mDragBehavior;
                    FlingBehavior flingBehavior = this.mFlingBehavior;
                    Objects.requireNonNull(flingBehavior);
                    baseBehavior.withStopAction(new FlingStopAction(flingBehavior, 8));
                    this.mPhysics.addBehavior(this.mFlingBehavior);
                    this.mPhysics.addAnimationListener(this, this.mFlingBehavior);
                    this.mPhysics.addAnimationUpdateListener(this, this.mFlingBehavior);
                }
                // Runs only after the release behavior is registered, and hands the engine the
                // clamped velocities.
                this.mDragBehavior.endDrag(xVel, yVel);
                LogD.d(TAG, "endDrag xVel = " + xVel + ", yVel = " + yVel);
                return;
            }
            LogD.e(TAG, "endDrag mDragBehavior is null");
        }
    }

    private boolean willBeFlingOutScreen() {
        return false;
    }

    /**
     * Always stops any previous session first, which also clears the observer, so the new observer
     * is set only afterwards. The animator and UIItem are created once and reused; the item is
     * resized and moved to startRect each time. Mini zoom gets a drag spring of (18.0, 1.02),
     * regular zoom (19.0, 0.7).
     */
    public void initPhysicsWorld(PhysicalAnimatorObserver observer, Rect startRect, boolean isMiniZoom) {
        synchronized (this.mLock) {
            // Entering mLock again here is allowed because Java monitors are reentrant.
            stopPhysicsAnimation();
            if (this.mPhysics == null) {
                this.mPhysics = PhysicalAnimator.create(this.mContext);
                this.mUIItem = new UIItem();
            }
            this.mUIItem.setSize(startRect.width(), startRect.height());
            this.mUIItem.setStartPosition(startRect.left, startRect.top);
            if (isMiniZoom) {
                this.mDragBehavior = (DragBehavior) new DragBehavior().setSpringProperty(18.0f, 1.02f).applyTo(this.mUIItem);
            } else {
                this.mDragBehavior = (DragBehavior) new DragBehavior().setSpringProperty(19.0f, 0.7f).applyTo(this.mUIItem);
            }
            this.mObserver = observer;
            this.mPhysics.addBehavior(this.mDragBehavior);
            this.mPhysics.addAnimationListener(this, this.mDragBehavior);
            this.mPhysics.addAnimationUpdateListener(this, this.mDragBehavior);
            this.mPhysics.restart();
        }
    }

    /**
     * Cancels the animator, unregisters and drops every behavior, and resets the flags and
     * observer, so late engine callbacks are filtered out by mAnimating and isNotSelfBehavior.
     * Returns early if the animator was never created.
     */
    public void stopPhysicsAnimation() {
        synchronized (this.mLock) {
            if (this.mPhysics == null) {
                LogD.w(TAG, "stopPhysicsAnimation mPhysics null");
                return;
            }
            this.mPhysics.cancel("stop-animator");
            if (this.mDragBehavior != null) {
                this.mPhysics.removeListener(this.mDragBehavior);
                this.mPhysics.removeBehavior(this.mDragBehavior);
            }
            if (this.mAttachBehavior != null) {
                this.mPhysics.removeListener(this.mAttachBehavior);
                this.mPhysics.removeBehavior(this.mAttachBehavior);
            }
            if (this.mFlingBehavior != null) {
                this.mPhysics.removeListener(this.mFlingBehavior);
                this.mPhysics.removeBehavior(this.mFlingBehavior);
            }
            this.mAttachBehavior = null;
            this.mFlingBehavior = null;
            this.mDragBehavior = null;
            this.mIsDragging = false;
            this.mAnimating = false;
            this.mObserver = null;
            LogD.d(TAG, "mPhysics has been stopped");
        }
    }

    /**
     * Reports onSteady only for a fling or attachment behavior of the current session; the end of
     * the drag behavior itself is only logged. The UX flags raised in beginDrag are cleared here.
     */
    @Override // com.oplus.physicsengine.engine.AnimationListener
    public void onAnimationEnd(BaseBehavior behavior) {
        if (behavior == null || behavior.getTransform() == null) {
            LogD.d(TAG, "behavior is null");
        } else if (!this.mAnimating || isNotSelfBehavior(behavior)) {
            LogD.d(TAG, "animator has been stopped");
        } else if (!(behavior instanceof FlingBehavior) && !(behavior instanceof AttachmentBehavior)) {
            LogD.d(TAG, "behavior is not FlingBehavior or AttachmentBehavior");
        } else {
            Transform transform = behavior.getTransform();
            // The observer is read once into a local so a concurrent stopPhysicsAnimation cannot
            // null it between the check and the call.
            PhysicalAnimatorObserver observer = this.mObserver;
            if (transform != null && observer != null) {
                observer.onSteady(transform.x, transform.y);
            }
            ZoomUtil.setAnimationThreadUx(false);
            ZoomUtil.setRenderThreadUx(false);
        }
    }

    /**
     * True for a behavior this manager no longer holds, such as one removed by
     * stopPhysicsAnimation or replaced by a new initPhysicsWorld.
     */
    private boolean isNotSelfBehavior(BaseBehavior behavior) {
        boolean z;
        synchronized (this.mLock) {
            z = behavior != this.mDragBehavior && behavior != this.mFlingBehavior && behavior != this.mAttachBehavior;
        }
        return z;
    }

    /**
     * Forwards each frame's top-left position as onMoving, under the same filtering as
     * onAnimationEnd but for any behavior type, the drag behavior included.
     */
    @Override // com.oplus.physicsengine.engine.AnimationUpdateListener
    public void onAnimationUpdate(BaseBehavior behavior) {
        if (behavior == null || behavior.getTransform() == null) {
            LogD.d(TAG, "behavior is null");
        } else if (!this.mAnimating || isNotSelfBehavior(behavior)) {
            LogD.d(TAG, "animator has been stopped");
        } else {
            Transform transform = behavior.getTransform();
            PhysicalAnimatorObserver observer = this.mObserver;
            if (transform != null && observer != null) {
                observer.onMoving(transform.x, transform.y);
            }
        }
    }

    /**
     * Feeds each move's raw coordinates to the drag behavior and the velocity tracker; outside a
     * drag it only logs.
     */
    public void onDrag(MotionEvent event) {
        float downX;
        float downY;
        synchronized (this.mLock) {
            if (this.mDragBehavior != null && this.mIsDragging) {
                downX = event.getRawX();
                downY = event.getRawY();
                this.mDragBehavior.onDragging(downX, downY);
                initVelocityTrackerIfNotExists();
                this.mVelocityTracker.addMovement(event);
                return;
            }
            LogD.e(TAG, "onDrag mDragBehavior is null");
        }
    }

    /**
     * The bound depends only on screen size and the mini-zoom limits: a 1080x2400 screen with
     * limits of 40 and 100 gives (40, 100, 1040, 2300).
     */
    private Rect getLimitBoundInMiniZoom(Rect startRect) {
        Rect boundRect = new Rect();
        int width = ZoomDisplayController.getInstance().getScreenWidth();
        int height = ZoomDisplayController.getInstance().getScreenHeight();
        int limitX = ZoomParameterHelper.getInstance().getLeftRightLimitInMini();
        int limitY = ZoomParameterHelper.getInstance().getTopBottomLimitInMini();
        boundRect.set(limitX, limitY, width - limitX, height - limitY);
        LogD.d(TAG, "getLimitBoundInMiniZoom bound = " + boundRect);
        return boundRect;
    }

    /**
     * Widens the bound sideways by 1.01 window widths: a 400-wide window on a 1080-wide screen
     * gives left -404 and right 1484, so the window can leave the screen horizontally, while top
     * and bottom keep the mini-zoom vertical limit.
     */
    private Rect getExtendBoundInMiniZoom(Rect startRect) {
        int width = ZoomDisplayController.getInstance().getScreenWidth();
        int height = ZoomDisplayController.getInstance().getScreenHeight();
        int limitY = ZoomParameterHelper.getInstance().getTopBottomLimitInMini();
        Rect extendRect = new Rect((int) (-(startRect.width() * 1.01f)), limitY, (int) (startRect.width() * 1.01f + width), height - limitY);
        LogD.d(TAG, "getExtendBoundInMiniZoom bound = " + extendRect);
        return extendRect;
    }

    /**
     * Lets the window overhang left and right by 0.667 of its width and below by 0.7 of its
     * height: a 600x1000 window on a 1080x2400 screen gives (-400, top, 1480, 3100). When the IME
     * is shown with a positive height, the bottom instead sits 24 dp above the IME top.
     */
    private Rect getLimitBoundInZoom(Rect startRect) {
        Rect boundRect = new Rect();
        int screenWidth = ZoomDisplayController.getInstance().getScreenWidth();
        int screenHeight = ZoomDisplayController.getInstance().getScreenHeight();
        float density = ZoomDisplayController.getInstance().getDensity();
        int limitTopY = ZoomParameterHelper.getInstance().getTopLimitInZoom();
        boolean imeVisible = ZoomInsetsController.getInstance().isImeVisible();
        int imeHeight = ZoomInsetsController.getInstance().getImeHeight();
        int limitBottomY = (imeVisible && imeHeight > 0) ? (screenHeight - imeHeight) - ZoomUtil.dip2px(density, 24.0f) : screenHeight + ((int) (startRect.height() * 0.7f));
        int limitLeftX = (int) (-(startRect.width() * 0.667f));
        int limitRightX = (int) (startRect.width() * 0.667f);
        boundRect.set(limitLeftX, limitTopY, screenWidth + limitRightX, limitBottomY);
        LogD.d(TAG, "getLimitBoundInZoom bound = " + boundRect);
        return boundRect;
    }

    /**
     * Copies the integer edges into the float rect that the engine behaviors take.
     */
    private RectF transferRectToRectF(Rect srcRect) {
        return new RectF(srcRect.left, srcRect.top, srcRect.right, srcRect.bottom);
    }
}
