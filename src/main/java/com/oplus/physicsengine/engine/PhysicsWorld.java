/*
 * Drives a dragged on-screen element (the mover) with a 2D physics world. Pixel coordinates are
 * scaled into physics units, the mover becomes a body, and a ValueAnimator steps the world every
 * frame and reports the body's position back through MoverStateObserver callbacks. Three bodies
 * work together: the mover body follows the finger through a drag joint, a touch body tracks the
 * raw finger through a very stiff joint to give the fling direction, and an assist body is pulled
 * by a position joint to a computed resting point. Public methods mostly post work to the
 * animation Handler. The mover's constraint type decides how that resting point is chosen: by
 * clamping, by nearest side, by corner, or from a settled position.
 */
package com.oplus.physicsengine.engine;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.android.wm.shell.bubbles.animation.MoverTask;
import com.oplus.physicsengine.collision.shapes.CircleShape;
import com.oplus.physicsengine.collision.shapes.PolygonShape;
import com.oplus.physicsengine.collision.shapes.Shape;
import com.oplus.physicsengine.common.MathUtils;
import com.oplus.physicsengine.common.Vector2D;
import com.oplus.physicsengine.dynamics.Body;
import com.oplus.physicsengine.dynamics.BodyDef;
import com.oplus.physicsengine.dynamics.FixtureDef;
import com.oplus.physicsengine.dynamics.World;
import com.oplus.physicsengine.dynamics.joints.DragJoint;
import com.oplus.physicsengine.dynamics.joints.DragJointDef;

import java.util.ArrayList;

/**
 * Most state is changed on the animation handler's thread, but the threshold, debug and damping
 * setters and steadyActively write fields directly on the caller's thread.
 */
public class PhysicsWorld {
    /**
     * Over-bounds bits are left 1, top 2, right 4 and bottom 8. These differ from the side bits
     * used by mCurrentBodySide and buildBounds, where right is 2 and top is 4, so the two masks
     * must not be mixed.
     */
    private static final int MOVER_NOT_OVER_BOUNDS = 0x00;
    private static final int MOVER_OVER_LEFT_BOUND = 0x01;
    private static final int MOVER_OVER_TOP_BOUND = 0x02;
    private static final int MOVER_OVER_RIGHT_BOUND = 0x04;
    private static final int MOVER_OVER_BOTTOM_BOUND = 0x08;
    private static final String TAG = "PhysicsWorld";
    private static final String TAG_MOVER = "PhysicsWorld-MOVER";
    private static final String TAG_ANIMATION = "PhysicsWorld-Animation";

    private final Context mContext;
    private final Handler mAnimationHandler;
    private World mWorld;
    /**
     * Carries the position joint; the mover is moved to follow it once a drag ends.
     */
    private Body mAssistBody;
    /**
     * Carries the stiff touch joint; onEndDrag reads its velocity to get the fling direction.
     */
    private Body mTouchBody;
    private Mover mMover;
    /**
     * Joint templates, filled once in buildConstraintDef and bound to bodies in onMoverSet;
     * changing them affects only joints created afterwards.
     */
    private DragJointDef mPositionConstraintDef;
    private DragJointDef mDragConstraintDef;
    private DragJointDef mTouchDragConstraintDef;
    private Vector2D mSettledConstraintPosition;
    private boolean mDebug = false;

    /**
     * -1 means no base damping yet. linkMoverToBody replaces it with the mover's own damping or a
     * mass-derived value, and destroyPositionConstraint restores this base after any over-bound
     * boost.
     */
    private float mCurrentDampingRatio = -1.0f;
    private float mBoundsWidthInPhysics = 0;
    private float mBoundsHeightInPhysics = 0;
    private float mMoverWidth = 0;
    private float mMoverHeight = 0;
    private float mMoverWidthInPhysics = 0;
    private float mMoverHeightInPhysics = 0;
    /**
     * Resting point for the assist body's position joint, in physics units. The getFixedConstraint
     * helpers and the side conversions keep it inside mMoverActiveRectInPhysics.
     */
    private float mConstraintPointX = 0;
    private float mConstraintPointY = 0;
    /**
     * Fling limits used by corner mode and by its low-velocity check. They are compared with the
     * sign-corrected velocity that onEndDrag computes.
     */
    private float mXVelocityLimit = 2500f;
    private float mYVelocityLimit = 5000f;
    /**
     * Pixels per physics unit; initConfig replaces this default using the display density.
     */
    private float mPixelToPhysicalSizeRatio = 160f;
    /**
     * Holds a step time in seconds, 1 divided by the display refresh rate, not a rate.
     */
    private float mFrameRate = 1 / 120f;
    /**
     * Tolerance for both the velocity check and the position check; initConfig sets it to 0.1 px
     * converted to physics units.
     */
    private float mCheckSteadyAccuracy = 0.1f;
    private float mAnimatorDurationScaleSetting = 1.0f;
    /**
     * Distances past which a body already on that side is pushed off it by
     * calculateCloseUpBoundSide. Float.MAX_VALUE turns the rule off until a setter supplies a
     * pixel value.
     */
    private float mLeftSideChangedThreshold = Float.MAX_VALUE;
    private float mRightSideChangedThreshold = Float.MAX_VALUE;
    private float mTopSideChangedThreshold = Float.MAX_VALUE;
    private float mBottomSideChangedThreshold = Float.MAX_VALUE;
    private boolean mPhysicsWorldAnimatorEnable = true;
    private boolean mIsPositionConstraintApplied = false;
    private boolean mAttachSideChanged = false;
    private boolean mIsDragConstraintApplied = false;
    // side bits: 1 left, 2 right, 4 top, 8 bottom
    private int mCurrentBodySide = 5;
    private int mOverBoundsState = MOVER_NOT_OVER_BOUNDS;

    private ContentResolver mContentResolver;

    /**
     * Wall bodies created by buildBounds; destroyBounds removes them all and clears the list.
     */
    private final ArrayList<Bound> mBounds = new ArrayList<>(4);

    /**
     * A float animator from 1 to 1, so its value never changes. It is used only as a per-frame
     * tick: init attaches a listener that steps the world, and the Integer.MAX_VALUE duration
     * keeps it going until it is cancelled.
     */
    private ValueAnimator mWorldDriverAnimator = ValueAnimator.ofFloat(1f, 1f);

    private DragJoint mDragConstraint = null;
    private DragJoint mTouchDragConstraint = null;
    private DragJoint mPositionConstraint = null;
    private Body mGroundBody = null;
    /**
     * Active rect in pixels and in physics units. Both bound the hook point rather than the
     * frame's corner (see calculateMoverActiveRectInPhysics).
     */
    private final RectF mMoverActiveRectInPhysics = new RectF();
    private final RectF mMoverActiveRect = new RectF();
    /**
     * Reused on every frame by transformMover as the target it hands to transform().
     */
    private final Vector2D mMoverTarget = new Vector2D(0.0f, 0.0f);
    /**
     * Last touch position in physics units. dragConstraintToMover rubber-bands it in place, and
     * mode-2 nearest-side snapping measures from it.
     */
    private final Vector2D mDragTarget = new Vector2D(0.0f, 0.0f);
    private Vector2D mMoverLinearVelocity = new Vector2D(0f, 0f);
    private boolean mIsMoverMoving = false;
    private boolean mIsMoverDragging = false;
    /**
     * Once set, transformMover stops copying the mover's free coordinate into the constraint
     * point. It is cleared whenever the position joint is destroyed.
     */
    private boolean mIsConstraintPositionSettled = false;
    private MoverStateObserver mMoverStateObserver;
    private SettingsObserver mSettingsObserver;
    /**
     * Watchdog posted by endDrag ten seconds after release and cancelled by beginDrag,
     * steadyActively and forceStop. It compares the mover body's velocity and position with the
     * position joint. It stops the driver when the two disagree, or when the driver is still
     * running at rest. A mover that is still moving toward its target is left alone.
     */
    private final Runnable mStateCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // There is nothing to check before a setMover task has run.
            if (mMover == null) {
                return;
            }
            Body mover = mMover.getBody();
            boolean velocitySteady = isVelocitySteady(mover.getLinearVelocity());
            boolean isAttachedToConstraint = isAttachedToConstraint(mover.getWorldCenter());
            // velocitySteady true,  position error
            if (velocitySteady && !isAttachedToConstraint) {
                Log.e(TAG, "state error ==> velocity is zero, but position is wrong");
                if (mMoverStateObserver != null) {
                    mMoverStateObserver.onSteady(physicalSizeToPixels(mConstraintPointX), physicalSizeToPixels(mConstraintPointY));
                }
                forceStop("wrong constraint position");
            }
            // velocitySteady false,  position error
            if (!velocitySteady && !isAttachedToConstraint) {
                Log.e(TAG, "state error ==> both velocity and constraint position are wrong");
                forceStop("terrible state");
            }
            // velocitySteady true,  position ok, world driver not shutdown
            if (velocitySteady && isAttachedToConstraint) {
                if (mWorldDriverAnimator.isRunning()) {
                    Log.e(TAG, "state error ==> world driver not shutdown");
                    forceStop("shutdown world driver");
                } else {
                    if (mDebug) {
                        Log.d(TAG, "all state is right ==> mMover =:" + mMover);
                    }
                }
            }
        }
    };

    /**
     * init runs during construction. The Context must therefore already supply resources, a window
     * service and a content resolver, and the handler is passed to the SettingsObserver
     * registration.
     */
    public PhysicsWorld(Context context, Handler animationHandler) {
        mContext = context;
        mAnimationHandler = animationHandler;
        init();
    }

    /**
     * Builds one wall box just outside the bounds, on the side given by boundSide (1, 2, 4 or 8).
     * The center is offset by the half extent so the inner face lies on the bound line; for
     * example, a left wall centered at -halfWidth has its right face at x = 0. Any other boundSide
     * leaves the default position. Mass is half width times half height times density.
     */
    private Bound buildBound(float halfWidth, float halfHeight, int boundSide) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.setType(0);
        PolygonShape polygonShape = new PolygonShape();
        polygonShape.setAsBox(halfWidth, halfHeight);
        switch (boundSide) {
            case 1:
                bodyDef.getPosition().set(-halfWidth, 0);
                break;
            case 2:
                bodyDef.getPosition().set(mBoundsWidthInPhysics + halfWidth, 0);
                break;
            case 4:
                bodyDef.getPosition().set(0, -halfHeight);
                break;
            case 8:
                bodyDef.getPosition().set(0, mBoundsHeightInPhysics + halfHeight);
                break;
        }
        Body bodyBound = mWorld.createBody(bodyDef);
        FixtureDef boundFixtureDef = createDefaultBoundFixtureDef(polygonShape);
        bodyBound.createFixture(boundFixtureDef);
        bodyBound.setMass(halfWidth * halfHeight * boundFixtureDef.density);
        return new Bound(bodyBound, boundSide, halfWidth, halfHeight);
    }

    /**
     * Replaces every wall with one wall per requested side bit. Each wall is 100 px thick in
     * physics units and uses the full bounds length as its half extent. For example, sides 5
     * builds a left wall and a top wall.
     */
    private void buildBounds(int sides) {
        destroyBounds();
        float strip = pixelsToPhysicalSize(100f);

        if ((sides & 1) != 0) {
            Bound bound = buildBound(strip, mBoundsHeightInPhysics, 1);
            mBounds.add(bound);
        }
        if ((sides & 4) != 0) {
            Bound bound = buildBound(mBoundsWidthInPhysics, strip, 4);
            mBounds.add(bound);
        }
        if ((sides & 2) != 0) {
            Bound bound = buildBound(strip, mBoundsHeightInPhysics, 2);
            mBounds.add(bound);
        }
        if ((sides & 8) != 0) {
            Bound bound = buildBound(mBoundsWidthInPhysics, strip, 8);
            mBounds.add(bound);
        }
    }

    /**
     * The position joint has damping ratio 1 at 4 Hz, and the drag joint is softer and underdamped
     * at 0.8. The touch joint's very large frequency and damping make the touch body follow the
     * finger almost exactly, which onEndDrag relies on for the fling direction.
     */
    private void buildConstraintDef() {
        mPositionConstraintDef = new DragJointDef();
        mPositionConstraintDef.dampingRatio = 1.0f;
        mPositionConstraintDef.frequencyHz = 4.0f;
        mPositionConstraintDef.maxForce = Float.MAX_VALUE;

        mDragConstraintDef = new DragJointDef();
        mDragConstraintDef.frequencyHz = 6.0f;
        mDragConstraintDef.dampingRatio = 0.8f;
        mDragConstraintDef.maxForce = Float.MAX_VALUE;

        mTouchDragConstraintDef = new DragJointDef();
        mTouchDragConstraintDef.frequencyHz = 2000000.0f;
        mTouchDragConstraintDef.dampingRatio = 100.0f;
        mTouchDragConstraintDef.maxForce = Float.MAX_VALUE;
    }

    /**
     * The ground body is bodyA for every joint (see linkToConstraintDef).
     */
    private void buildGround() {
        mGroundBody = mWorld.createBody(new BodyDef());
        mGroundBody.setBodyTag("GroundBody");
    }

    /**
     * Picks the allowed side of the active rect nearest to position and moves the constraint point
     * onto it. Because the current bits are passed as the ones to clear, mCurrentBodySide ends up
     * holding only that side's bit. Sides missing from the mover's bounds-side mask count as
     * infinitely far. Example: position (2, 4) with left 0.5, top 0, right 5 and bottom 10 gives
     * distances of 1.5, 3, 4 and 6, so the point becomes (0.5, 4) on the left.
     */
    private void calculateCloseUpBoundSide(Vector2D position) {
        float minCenterDistance;
        float leftCenterDistance;
        float rightCenterDistance;
        float topCenterDistance;
        float bottomCenterDistance;

        int noneCloseSide = mMover.getBoundsSide();

        if ((noneCloseSide & 1) != 0) {
            leftCenterDistance = position.x - mMoverActiveRectInPhysics.left;
        } else {
            leftCenterDistance = Float.MAX_VALUE;
        }

        if ((noneCloseSide & 2) != 0) {
            rightCenterDistance = mMoverActiveRectInPhysics.right - position.x;
        } else {
            rightCenterDistance = Float.MAX_VALUE;
        }

        if ((noneCloseSide & 4) != 0) {
            topCenterDistance = position.y - mMoverActiveRectInPhysics.top;
        } else {
            topCenterDistance = Float.MAX_VALUE;
        }

        if ((noneCloseSide & 8) != 0) {
            bottomCenterDistance = mMoverActiveRectInPhysics.bottom - position.y;
        } else {
            bottomCenterDistance = Float.MAX_VALUE;
        }

        // If the body is already on a side and is farther from it than that side's threshold, the
        // side is excluded, which forces a move to another side. With the default thresholds of
        // Float.MAX_VALUE this never happens.
        if (leftCenterDistance > mLeftSideChangedThreshold) {
            if ((mCurrentBodySide & 1) != 0) {
                leftCenterDistance = Float.MAX_VALUE;
            }
        }
        if (rightCenterDistance > mRightSideChangedThreshold) {
            if ((mCurrentBodySide & 2) != 0) {
                rightCenterDistance = Float.MAX_VALUE;
            }
        }
        if (topCenterDistance > mTopSideChangedThreshold) {
            if ((mCurrentBodySide & 4) != 0) {
                topCenterDistance = Float.MAX_VALUE;
            }
        }
        if (bottomCenterDistance > mBottomSideChangedThreshold) {
            if ((mCurrentBodySide & 8) != 0) {
                bottomCenterDistance = Float.MAX_VALUE;
            }
        }

        // Ties go to the first match in the order left, right, top, bottom.
        minCenterDistance = MathUtils.min(MathUtils.min(topCenterDistance, bottomCenterDistance), MathUtils.min(leftCenterDistance, rightCenterDistance));

        if (MathUtils.floatEquals(minCenterDistance, leftCenterDistance)) {
            convertToLeftSide(mMoverActiveRectInPhysics.left, getFixedConstraintY(position.y), mCurrentBodySide);
        } else if (MathUtils.floatEquals(minCenterDistance, rightCenterDistance)) {
            convertToRightSide(mMoverActiveRectInPhysics.right, getFixedConstraintY(position.y), mCurrentBodySide);
        } else if (MathUtils.floatEquals(minCenterDistance, topCenterDistance)) {
            convertToTopSide(getFixedConstraintX(position.x), mMoverActiveRectInPhysics.top, mCurrentBodySide);
        } else if (MathUtils.floatEquals(minCenterDistance, bottomCenterDistance)) {
            convertToBottomSide(getFixedConstraintX(position.x), mMoverActiveRectInPhysics.bottom, mCurrentBodySide);
        }
    }

    /**
     * Mode-2 fling handling. A line is drawn from the assist body's center along the slope k =
     * yVel / xVel, and the edge where it first leaves the active rect is found. The slope to the
     * rect corner in the direction of travel decides whether a horizontal or a vertical edge is
     * hit first. The hit point is clamped and then passed to constraintPositionInBounds, so the
     * final side is still the allowed side nearest to it.
     */
    private void calculateConstraintPositionWhenAttachOnBoundsSide(float xVel, float yVel) {
        mAttachSideChanged = false;
        Vector2D mover = mAssistBody.getWorldCenter();
        // A vertical fling gets an almost infinite slope, so the later division by k adds almost
        // nothing to x.
        float k = (xVel == 0) ? Float.MAX_VALUE : (yVel / xVel);
        if (xVel > 0) {
            // Moving right and up (smaller y is higher): if k is more negative than the slope to
            // the top-right corner, the top edge is reached first. Example: center (2, 5), rect
            // 0..4 by 0..10, velocity (1, -4). Then k = -4 and the corner slope is (5 - 0) / (2 -
            // 4) = -2.5, so the top is hit at x = 2 + (0 - 5) / -4 = 3.25.
            if (yVel < 0) {
                float y = mMoverActiveRectInPhysics.top;
                float x = mover.x + (y - mover.y) / k;
                float extCenterDistanceK = (mover.y - mMoverActiveRectInPhysics.top) / (mover.x - mMoverActiveRectInPhysics.right);
                if (k < extCenterDistanceK) {
                    mAttachSideChanged = true;
                    mConstraintPointY = y;
                    mConstraintPointX = getFixedConstraintX(x);
                    constraintPositionInBounds(mConstraintPointX, mConstraintPointY);
                    return;
                }
            }
            if (yVel > 0) {
                float y = mMoverActiveRectInPhysics.bottom;
                float x = mover.x + (y - mover.y) / k;
                float extCenterDistanceK = (mover.y - mMoverActiveRectInPhysics.bottom) / (mover.x - mMoverActiveRectInPhysics.right);
                if (k > extCenterDistanceK) {
                    mAttachSideChanged = true;
                    mConstraintPointY = y;
                    mConstraintPointX = getFixedConstraintX(x);
                    constraintPositionInBounds(mConstraintPointX, mConstraintPointY);
                    return;
                }
            }
            // No horizontal edge came first, so the line ends on the right edge at y = mover.y + k
            // * (x - mover.x), clamped into the rect.
            float x = mMoverActiveRectInPhysics.right;
            float y = mover.y + k * (x - mover.x);
            mAttachSideChanged = true;
            mConstraintPointX = x;
            mConstraintPointY = getFixedConstraintY(y);
            constraintPositionInBounds(mConstraintPointX, mConstraintPointY);
        } else if (xVel < 0) {
            // Mirror of the right-moving case, using the left corners.
            if (yVel < 0) {
                float y = mMoverActiveRectInPhysics.top;
                float x = mover.x + (y - mover.y) / k;
                float extCenterDistanceK = (mover.y - mMoverActiveRectInPhysics.top) / (mover.x - mMoverActiveRectInPhysics.left);
                if (k > extCenterDistanceK) {
                    mAttachSideChanged = true;
                    mConstraintPointY = y;
                    mConstraintPointX = getFixedConstraintX(x);
                    constraintPositionInBounds(mConstraintPointX, mConstraintPointY);
                    return;
                }
            }
            if (yVel > 0) {
                float y = mMoverActiveRectInPhysics.bottom;
                float x = mover.x + (y - mover.y) / k;
                float extCenterDistanceK = (mover.y - mMoverActiveRectInPhysics.bottom) / (mover.x - mMoverActiveRectInPhysics.left);
                if (k < extCenterDistanceK) {
                    mAttachSideChanged = true;
                    mConstraintPointY = y;
                    mConstraintPointX = getFixedConstraintX(x);
                    constraintPositionInBounds(mConstraintPointX, mConstraintPointY);
                    return;
                }
            }
            float x = mMoverActiveRectInPhysics.left;
            float y = mover.y + k * (x - mover.x);
            mAttachSideChanged = true;
            mConstraintPointX = x;
            mConstraintPointY = getFixedConstraintY(y);
            constraintPositionInBounds(mConstraintPointX, mConstraintPointY);
        } else {
            // xVel is exactly zero, so the fling is vertical. If yVel is also zero, neither branch
            // runs and the constraint point stays as it was.
            if (yVel > 0) {
                float y = mMoverActiveRectInPhysics.bottom;
                float extCenterDistanceKLeft = (mover.y - y) / (mover.x - mMoverActiveRectInPhysics.left);
                if (xVel < 0 && k < 0) {
                    if (k > extCenterDistanceKLeft) {
                        float x = mMoverActiveRectInPhysics.left;
                        mConstraintPointX = x;
                        float k_y = mover.y + k * (x - mover.x);
                        mConstraintPointY = getFixedConstraintY(k_y);
                        mAttachSideChanged = true;
                        constraintPositionInBounds(mConstraintPointX, mConstraintPointY);
                        return;
                    }
                }
                float extCenterDistanceKRight = (mover.y - y) / (mover.x - mMoverActiveRectInPhysics.right);
                if (xVel > 0 && k > 0) {
                    if (k < extCenterDistanceKRight) {
                        float x = mMoverActiveRectInPhysics.right;
                        mConstraintPointX = x;
                        float k_y = mover.y + k * (x - mover.x);
                        mConstraintPointY = getFixedConstraintY(k_y);
                        mAttachSideChanged = true;
                        constraintPositionInBounds(mConstraintPointX, mConstraintPointY);
                        return;
                    }
                }
                // The bottom edge's y value is held in a local named x. Solving the line for x
                // gives almost the body's own x, because k is Float.MAX_VALUE.
                float x = mMoverActiveRectInPhysics.bottom;
                float y_x = mover.x + (x - mover.y) / k;
                mConstraintPointY = x;
                mConstraintPointX = getFixedConstraintX(y_x);
                mAttachSideChanged = true;
                constraintPositionInBounds(mConstraintPointX, mConstraintPointY);
            } else if (yVel < 0) {
                float y = mMoverActiveRectInPhysics.top;
                float extCenterDistanceKLeft = (mover.y - y) / (mover.x - mMoverActiveRectInPhysics.left);
                if (xVel < 0 && k > 0) {
                    if (k < extCenterDistanceKLeft) {
                        float x = mMoverActiveRectInPhysics.left;
                        mConstraintPointX = x;
                        float k_y = mover.y + k * (x - mover.x);
                        mConstraintPointY = getFixedConstraintY(k_y);
                        mAttachSideChanged = true;
                        constraintPositionInBounds(mConstraintPointX, mConstraintPointY);
                        return;
                    }
                }
                float extCenterDistanceKRight = (mover.y - y) / (mover.x - mMoverActiveRectInPhysics.right);
                if (xVel > 0 && k < 0) {
                    if (k > extCenterDistanceKRight) {
                        float x = mMoverActiveRectInPhysics.right;
                        mConstraintPointX = x;
                        float k_y = mover.y + k * (x - mover.x);
                        mConstraintPointY = getFixedConstraintY(k_y);
                        mAttachSideChanged = true;
                        constraintPositionInBounds(mConstraintPointX, mConstraintPointY);
                        return;
                    }
                }
                // Same as the bottom case, but against the top edge.
                float x = mMoverActiveRectInPhysics.top;
                float y_x = mover.x + (x - mover.y) / k;
                mConstraintPointY = x;
                mConstraintPointX = getFixedConstraintX(y_x);
                mAttachSideChanged = true;
                constraintPositionInBounds(mConstraintPointX, mConstraintPointY);
            }
        }
    }

    /**
     * Mode-3 fling handling. A fling faster than the limit, away from the current horizontal or
     * vertical side, moves the constraint to the opposite edge. Only the bit of the side being
     * left is cleared, so the other axis keeps its bit. Example: side 9 (left and bottom) with
     * xVel 3000, over the 2500 limit, becomes 8 | 2 = 10 (right and bottom).
     */
    private void calculateConstraintPositionWhenAttachOnCorners(float xVel, float yVel) {
        if ((mCurrentBodySide & 1) != 0 && xVel > mXVelocityLimit) {
            convertToRightSide(mMoverActiveRectInPhysics.right, mConstraintPointY, 1);
        }
        if ((mCurrentBodySide & 2) != 0 && -xVel > mXVelocityLimit) {
            convertToLeftSide(mMoverActiveRectInPhysics.left, mConstraintPointY, 2);
        }
        if ((mCurrentBodySide & 4) != 0 && yVel > mYVelocityLimit) {
            convertToBottomSide(mConstraintPointX, mMoverActiveRectInPhysics.bottom, 4);
        }
        if ((mCurrentBodySide & 8) != 0 && -yVel > mYVelocityLimit) {
            convertToTopSide(mConstraintPointX, mMoverActiveRectInPhysics.top, 8);
        }
    }

    /**
     * Handles the cases where velocity alone settles the resting point. It returns true when it
     * has set the constraint point. It returns false when the fling path in
     * calculateFineConstraintPosition must run instead: mode 2 at high speed, mode 3 above its
     * limits, or an unknown mode.
     */
    private boolean calculateConstraintPositionWhenLowVelocity(Body body, float xVel, float yVel) {
        Vector2D target = body.getPosition();
        switch (mMover.getConstraintType()) {
            case 2:
                // Mode 2 snaps to the nearest side when the speed is below 4500 or the last
                // recorded position was outside the rect.
                float velocity = new Vector2D(xVel, yVel).length();
                if (velocity < 4500f || mOverBoundsState != 0) {
                    constraintCloseUpBoundSide();
                    return true;
                } else {
                    return false;
                }
            case 3:
                // Mode 3 at low speed picks a corner from the halves of the rect that the body's
                // center lies in. Passing 0 as previous lets the horizontal and vertical bits add
                // up; for example, the left half and the lower half give 1 | 8 = 9. The x value
                // set first is reused by the vertical step.
                if (MathUtils.abs(xVel) < mXVelocityLimit && MathUtils.abs(yVel) < mYVelocityLimit) {
                    clearBodySideFlags();
                    if (target.x < mMoverActiveRectInPhysics.centerX()) {
                        convertToLeftSide(mMoverActiveRectInPhysics.left, mConstraintPointY, 0);
                    } else {
                        convertToRightSide(mMoverActiveRectInPhysics.right, mConstraintPointY, 0);
                    }
                    if (target.y < mMoverActiveRectInPhysics.centerY()) {
                        convertToTopSide(mConstraintPointX, mMoverActiveRectInPhysics.top, 0);
                    } else {
                        convertToBottomSide(mConstraintPointX, mMoverActiveRectInPhysics.bottom, 0);
                    }
                    return true;
                }
                break;
            // Mode 1 clamps the mover body's current position into the active rect.
            case 1:
                mConstraintPointX = getFixedConstraintX(mMover.getBody().getPosition().x);
                mConstraintPointY = getFixedConstraintY(mMover.getBody().getPosition().y);
                return true;
            // Mode 4 copies the settled position. calculateSettledConstraintPos must have run
            // first, because the field starts out null.
            case 4:
                mConstraintPointX = mSettledConstraintPosition.x;
                mConstraintPointY = mSettledConstraintPosition.y;
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Computes the resting point, then asks for a position joint. createPositionConstraint does
     * nothing when the joint already exists; in that case the new point reaches the joint later
     * through transform().
     */
    private void calculateFineConstraintPosition(float xVel, float yVel) {
        if (mDebug) {
            Log.d(TAG, "calculateFineConstraintPosition xVel =:" + xVel + ",yVel =:" + yVel);
        }
        if (!calculateConstraintPositionWhenLowVelocity(mAssistBody, xVel, yVel)) {
            switch (mMover.getConstraintType()) {
                case 2:
                    calculateConstraintPositionWhenAttachOnBoundsSide(xVel, yVel);
                    break;
                case 3:
                    calculateConstraintPositionWhenAttachOnCorners(xVel, yVel);
                    break;
                default:
                    break;
            }
        }
        createPositionConstraint();
    }

    /**
     * Rubber-band effect: each coordinate outside the active rect is pulled back toward the edge
     * by factor times its overshoot, and mDragTarget itself is changed and returned. With factor
     * 0.5, left edge 1 and x 0.4, the result is 0.4 - 0.5 * (0.4 - 1) = 0.7.
     */
    private Vector2D calculateFinePositionWhenOverBounds(float factor) {
        mDragTarget.x = calculateFinePositionXWhenOverBounds(mDragTarget.x, factor);
        mDragTarget.y = calculateFinePositionYWhenOverBounds(mDragTarget.y, factor);
        return mDragTarget;
    }

    private float calculateFinePositionXWhenOverBounds(float targetX, float factor) {
        float x = targetX;
        if (isOverLeftBound()) {
            x = targetX;
            x -= factor * (targetX - mMoverActiveRectInPhysics.left);
        } else if (isOverRightBound()) {
            x = targetX;
            x -= factor * (targetX - mMoverActiveRectInPhysics.right);
        }
        return x;
    }

    private float calculateFinePositionYWhenOverBounds(float targetY, float factor) {
        float y = targetY;
        if (isOverTopBound()) {
            y = targetY;
            y -= factor * (targetY - mMoverActiveRectInPhysics.top);
        } else if (isOverBottomBound()) {
            y = targetY;
            y -= factor * (targetY - mMoverActiveRectInPhysics.bottom);
        }
        return y;
    }

    /**
     * Damping grows with the square root of the mass; for example, mass 4 gives 8.
     */
    private float calculateLinearDampingByMass(float mass) {
        float linearDamping = MathUtils.sqrt(mass) * 4;
        if (mDebug) {
            Log.d(TAG, "calculateLinearDampingByMass linearDamping =: " + linearDamping);
        }
        return linearDamping;
    }

    /**
     * Turns the mover's pixel active rect into limits for the hook point, the touched spot inside
     * the frame. Keeping the hook inside these limits keeps the whole frame inside the active
     * rect. Example: active rect 0..1000, frame width 100 and hook x 30 give 30..930. The result
     * is scaled to physics units, and in mode 4 the settled point is refreshed because it also
     * depends on the hook.
     */
    private void calculateMoverActiveRectInPhysics() {
        mMoverActiveRect.set(
                mMover.getActiveRect().left + mMover.getHookPosition().x,
                mMover.getActiveRect().top + mMover.getHookPosition().y,
                mMover.getActiveRect().right - (mMover.getFrame().width() - mMover.getHookPosition().x),
                mMover.getActiveRect().bottom - (mMover.getFrame().height() - mMover.getHookPosition().y));
        mMoverActiveRectInPhysics.set(
                pixelsToPhysicalSize(mMoverActiveRect.left),
                pixelsToPhysicalSize(mMoverActiveRect.top),
                pixelsToPhysicalSize(mMoverActiveRect.right),
                pixelsToPhysicalSize(mMoverActiveRect.bottom));
        if (mDebug) {
            Log.d(TAG, "calculateMoverActiveRectInPhysics mMoverActiveRect =: " + mMoverActiveRect
                    + ",activeRect =:" + mMover.getActiveRect()
                    + ",mMover.getFrame() =:" + mMover.getFrame()
                    + ",mMoverActiveRectInPhysics =:" + mMoverActiveRectInPhysics);
        }
        if (mMover.getConstraintType() == 4) {
            calculateSettledConstraintPos();
        }
    }

    /**
     * Settled offset plus hook, scaled to physics units. The vector is created on first use and
     * reused afterwards.
     */
    private void calculateSettledConstraintPos() {
        Vector2D settledPosition = mMover.getSettledConstraintPosition();
        Vector2D hookPos = mMover.getHookPosition();
        if (mSettledConstraintPosition == null) {
            mSettledConstraintPosition = new Vector2D();
        }
        mSettledConstraintPosition.set(
                pixelsToPhysicalSize(settledPosition.x + hookPos.x),
                pixelsToPhysicalSize(settledPosition.y + hookPos.y));
    }

    /**
     * Records with the MOVER_OVER_* bits whether a point lies outside the physics active rect.
     * Each axis gets at most one bit, so a point past both left and top gives 1 | 2 = 3.
     */
    private void checkOverBoundsState(float x, float y) {
        mOverBoundsState = MOVER_NOT_OVER_BOUNDS;
        if (x < mMoverActiveRectInPhysics.left) {
            mOverBoundsState |= MOVER_OVER_LEFT_BOUND;
        } else if (x > mMoverActiveRectInPhysics.right) {
            mOverBoundsState |= MOVER_OVER_RIGHT_BOUND;
        }
        if (y < mMoverActiveRectInPhysics.top) {
            mOverBoundsState |= MOVER_OVER_TOP_BOUND;
        } else if (y > mMoverActiveRectInPhysics.bottom) {
            mOverBoundsState |= MOVER_OVER_BOTTOM_BOUND;
        }
    }

    /**
     * Called before mode-3 corner selection, so the two side conversions build the side value from
     * nothing.
     */
    private void clearBodySideFlags() {
        mCurrentBodySide = 0;
    }

    /**
     * Returns early without a mover, because the assist and touch bodies are only created while a
     * mover is being linked.
     */
    private void clearVelocity() {
        if (mMover == null) {
            return;
        }
        mMover.getBody().getLinearVelocity().setZero();
        mAssistBody.getLinearVelocity().setZero();
        mTouchBody.getLinearVelocity().setZero();
    }

    /**
     * Makes the assist body a non-colliding copy of the mover body. A linked mover already has an
     * assist body, so only its fixture shape is swapped; otherwise a new body is built from the
     * mover's definitions. Mass, velocity, damping and position are then copied, so the position
     * joint starts from the mover's state.
     */
    private void cloneBodyToAssist(Body moverBody) {
        if (mMover.isLinkedToBody()) {
            mAssistBody.destroyFixture(mAssistBody.mFixtureList);
            mAssistBody.mFixtureDef.shape = moverBody.mFixtureDef.shape;
            mAssistBody.createFixture(mAssistBody.mFixtureDef);
        } else {
            mAssistBody = mWorld.createBody(moverBody.mBodyDef);
            mAssistBody.setBodyTag("AssistBody");
            mAssistBody.createFixture(moverBody.mFixtureDef);
            mAssistBody.mShouldCollide = false;
        }

        mAssistBody.setMass(moverBody.getMass());
        mAssistBody.setLinearVelocity(moverBody.getLinearVelocity());
        mAssistBody.setLinearDamping(moverBody.getLinearDamping());
        transformBodyTo(mAssistBody, moverBody.getPosition());
    }

    /**
     * Same as cloneBodyToAssist for the touch body, except that the position is not copied;
     * onBeginDrag later moves the body to the finger.
     */
    private void cloneBodyToTouch(Body moverBody) {
        if (mMover.isLinkedToBody()) {
            mTouchBody.destroyFixture(mTouchBody.mFixtureList);
            mTouchBody.mFixtureDef.shape = moverBody.mFixtureDef.shape;
            mTouchBody.createFixture(mTouchBody.mFixtureDef);
        } else {
            mTouchBody = mWorld.createBody(moverBody.mBodyDef);
            mTouchBody.setBodyTag("TouchBody");
            mTouchBody.createFixture(moverBody.mFixtureDef);
            mTouchBody.mShouldCollide = false;
        }

        mTouchBody.setMass(moverBody.getMass());
        mTouchBody.setLinearVelocity(moverBody.getLinearVelocity());
        mTouchBody.setLinearDamping(moverBody.getLinearDamping());
    }

    /**
     * Mode-2 snapping measured from the last touch point, not from the body's position.
     */
    private void constraintCloseUpBoundSide() {
        calculateCloseUpBoundSide(mDragTarget.cloneVector2D());
    }

    /**
     * Wraps the point in a new vector and lets calculateCloseUpBoundSide choose the final side
     * from it.
     */
    private void constraintPositionInBounds(float constraint_x, float constraint_y) {
        if (mDebug) {
            Log.d(TAG, "constraintPositionBounds_x " + mConstraintPointX + " constraintPositionBounds_y " + mConstraintPointY);
        }
        Vector2D position = new Vector2D();
        position.x = constraint_x;
        position.y = constraint_y;
        calculateCloseUpBoundSide(position);
    }

    /**
     * Snaps to the side nearest the mover body's current position; restartWorld uses this.
     */
    private void convertCloseUpBoundSide() {
        calculateCloseUpBoundSide(mMover.getBody().getPosition());
    }

    /**
     * Each conversion moves the constraint point and updates the side bits: previous names the
     * bits to clear before the new bit is set. Example: side 5 with convertToRightSide(..., 1)
     * gives 5 & ~1 = 4, then 4 | 2 = 6.
     */
    private void convertToBottomSide(float dest_x, float dest_y, int previous) {
        mConstraintPointX = dest_x;
        mConstraintPointY = dest_y;
        mCurrentBodySide &= ~previous;
        mCurrentBodySide |= 8;
        if (mDebug) {
            Log.d(TAG, "convertToBottomSide  mConstraintPointX=: " + mConstraintPointX + " mConstraintPointY=: " + mConstraintPointY);
        }
    }

    private void convertToLeftSide(float dest_x, float dest_y, int previous) {
        mConstraintPointX = dest_x;
        mConstraintPointY = dest_y;
        mCurrentBodySide &= ~previous;
        mCurrentBodySide |= 1;
        if (mDebug) {
            Log.d(TAG, "convertToLeftSide  mConstraintPointX=: " + mConstraintPointX + " mConstraintPointY=: " + mConstraintPointY);
        }
    }

    private void convertToRightSide(float dest_x, float dest_y, int previous) {
        mConstraintPointX = dest_x;
        mConstraintPointY = dest_y;
        mCurrentBodySide &= ~previous;
        mCurrentBodySide |= 2;
        if (mDebug) {
            Log.d(TAG, "convertToRightSide  mConstraintPointX=: " + mConstraintPointX + " mConstraintPointY=: " + mConstraintPointY);
        }
    }

    private void convertToTopSide(float dest_x, float dest_y, int previous) {
        mConstraintPointX = dest_x;
        mConstraintPointY = dest_y;
        mCurrentBodySide &= ~previous;
        mCurrentBodySide |= 4;
        if (mDebug) {
            Log.d(TAG, "convertToTopSide  mConstraintPointX=: " + mConstraintPointX + " mConstraintPointY=: " + mConstraintPointY);
        }
    }

    private CircleShape createCircleShape(float radius) {
        return new CircleShape(radius);
    }

    /**
     * Wall fixtures and mover fixtures differ only in friction (1 versus 0.5).
     */
    private FixtureDef createDefaultBoundFixtureDef(Shape shape) {
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.restitution = 0.1f;
        fixtureDef.friction = 1;
        fixtureDef.density = 1;
        fixtureDef.shape = shape;
        return fixtureDef;
    }

    private FixtureDef createDefaultFixtureDef(Shape shape) {
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.restitution = 0.1f;
        fixtureDef.friction = 0.5f;
        fixtureDef.density = 1;
        fixtureDef.shape = shape;
        return fixtureDef;
    }

    /**
     * Joins the mover body to the ground with the drag joint. The joint is first anchored at the
     * body's center and then retargeted to the touch, and the touch body's joint is added too. The
     * flag makes repeated calls do nothing until destroyDragConstraint runs. If the world returns
     * no joint, the flag stays false. Errors are logged, not thrown.
     */
    private void createDragConstraint(Body bodyB, Vector2D target) {
        if (mIsDragConstraintApplied) {
            return;
        }
        try {
            mDragConstraintDef.target.set(bodyB.getWorldCenter());
            mDragConstraint = (DragJoint) mWorld.createJoint(mDragConstraintDef);
            if (mDragConstraint == null) {
                return;
            }
            mDragConstraint.setTarget(target);

            createTouchDragConstraint(mTouchBody, target);

            mIsDragConstraintApplied = true;
            if (mDebug) {
                Log.d(TAG, "createDragConstraint ");
            }
        } catch (Exception e) {
            Log.e(TAG, "createDragConstraint error =: ", e);
        }
    }

    /**
     * Same pattern for the assist body's position joint, which targets the current constraint
     * point.
     */
    private void createPositionConstraint() {
        if (mIsPositionConstraintApplied) {
            return;
        }
        try {
            mPositionConstraintDef.target.set(mAssistBody.getWorldCenter());
            mPositionConstraint = (DragJoint) mWorld.createJoint(mPositionConstraintDef);
            if (mPositionConstraint == null) {
                return;
            }
            mPositionConstraint.setTarget(mConstraintPointX, mConstraintPointY);
            mIsPositionConstraintApplied = true;
            if (mDebug) {
                Log.d(TAG, "createPositionConstraint mConstraintPointX =:" + mConstraintPointX + ",mConstraintPointY =:" + mConstraintPointY + ",mMoverActiveRectInPhysics =:" + mMoverActiveRectInPhysics);
            }
        } catch (Exception e) {
            Log.e(TAG, "createPositionConstraint error =: ", e);
        }
    }

    private PolygonShape createRectangleShape(float halfWidth, float halfHeight) {
        PolygonShape polygonShape = new PolygonShape();
        polygonShape.setAsBox(halfWidth, halfHeight);
        return polygonShape;
    }

    /**
     * Has no flag of its own; it is reached only from createDragConstraint, which has one.
     */
    private void createTouchDragConstraint(Body bodyB, Vector2D target) {
        try {
            mTouchDragConstraintDef.target.set(bodyB.getWorldCenter());
            mTouchDragConstraint = (DragJoint) mWorld.createJoint(mTouchDragConstraintDef);
            if (mTouchDragConstraint == null) {
                return;
            }
            mTouchDragConstraint.setTarget(target);
        } catch (Exception e) {
            Log.e(TAG, "createDragConstraint error =: ", e);
        }
    }

    /**
     * With zero gravity, bodies move only under joints and damping. Continuous collision handling
     * is switched on.
     */
    private void createWorld() {
        Vector2D gravity = new Vector2D(0, 0);
        mWorld = new World(gravity);
        mWorld.setContinuousPhysics(true);
    }

    /**
     * The mover is marked unlinked so that a later setMover builds a new body.
     */
    private void destroyBodies() {
        destroyBody(mAssistBody);
        destroyBody(mTouchBody);
        destroyBody(mGroundBody);
        if (mMover != null) {
            destroyBody(mMover.getBody());
            mMover.setLinkedToBody(false);
        }
    }

    private void destroyBody(Body body) {
        if (body != null) {
            mWorld.destroyBody(body);
        }
        if (mDebug) {
            mWorld.showBodyList();
        }
    }

    private void destroyBounds() {
        if (!mBounds.isEmpty()) {
            for (Bound bound : mBounds) {
                destroyBody(bound.getBody());
            }
        }
        mBounds.clear();
    }

    /**
     * The flag is cleared only if both joint removals succeed.
     */
    private void destroyDragConstraint() {
        if (!mIsDragConstraintApplied) {
            return;
        }
        try {
            destroyJoint(mDragConstraint);
            destroyJoint(mTouchDragConstraint);
            mIsDragConstraintApplied = false;
            if (mDebug) {
                Log.d(TAG, "destroyDragConstraint ");
            }
        } catch (Exception e) {
            Log.e(TAG, "destroyDragConstraint error =: ", e);
        }
    }

    private void destroyJoint(DragJoint dragJoint) {
        if (dragJoint != null) {
            mWorld.destroyJoint(dragJoint);
        }
    }

    /**
     * Unlike destroyDragConstraint, the flag and related state are reset even if removal throws.
     * The reset clears the settled flag and the over-bounds bits and restores the base damping,
     * undoing any boost from updateMoverLinearDampingRatioWhenTransformMover.
     */
    private void destroyPositionConstraint() {
        if (!mIsPositionConstraintApplied) {
            return;
        }
        try {
            destroyJoint(mPositionConstraint);
        } catch (Exception e) {
            Log.e(TAG, "destroyPositionConstraint error =: ", e);
        }
        mIsPositionConstraintApplied = false;
        mAttachSideChanged = false;
        mIsConstraintPositionSettled = false;
        resetOverBoundsState();
        updateMoverLinearDampingRatio(mCurrentDampingRatio);
        if (mDebug) {
            Log.d(TAG, "destroyPositionConstraint ");
        }
    }

    /**
     * invokeOnDrag calls this when the animation flag is off. With the flag off, the mover body is
     * placed straight at the touch, the over-bounds state is refreshed and the frame is moved
     * without stepping the world. The other branch puts the assist body at the touch offset by
     * half the mover size.
     */
    private void dragBodyToMover(float x, float y) {
        if (mPhysicsWorldAnimatorEnable) {
            mDragTarget.set(
                    pixelsToPhysicalSize(mMoverWidth * 0.5f + x),
                    pixelsToPhysicalSize(mMoverHeight * 0.5f + y)
            );
            transformBodyTo(mAssistBody, mDragTarget);
        } else {
            mDragTarget.set(
                    pixelsToPhysicalSize(x),
                    pixelsToPhysicalSize(y)
            );
            transformBodyTo(mMover.getBody(), mDragTarget);
            checkOverBoundsState(mDragTarget.x, mDragTarget.y);
            moveMoverToBody();
        }
    }

    /**
     * With a drag joint in place, the mover's joint follows the rubber-banded target while the
     * touch joint follows the raw finger. The touch body's velocity therefore tracks the real
     * finger motion.
     */
    private void dragConstraintToMover(float x, float y) {
        if (mIsDragConstraintApplied) {
            mDragTarget.set(
                    pixelsToPhysicalSize(x),
                    pixelsToPhysicalSize(y)
            );
            checkOverBoundsState(mDragTarget.x, mDragTarget.y);
            mDragConstraint.setTarget(calculateFinePositionWhenOverBounds(0.5f));
            mTouchDragConstraint.setTarget(pixelsToPhysicalSize(x), pixelsToPhysicalSize(y));
        }
    }

    private float getFixedConstraintX(float x) {
        if (x < mMoverActiveRectInPhysics.left) {
            return mMoverActiveRectInPhysics.left;
        }
        if (x > mMoverActiveRectInPhysics.right) {
            return mMoverActiveRectInPhysics.right;
        }
        return x;
    }

    private float getFixedConstraintY(float y) {
        if (y < mMoverActiveRectInPhysics.top) {
            return mMoverActiveRectInPhysics.top;
        }
        if (y > mMoverActiveRectInPhysics.bottom) {
            return mMoverActiveRectInPhysics.bottom;
        }
        return y;
    }

    /**
     * Order matters. The SettingsObserver must exist before the animation flag is read, initConfig
     * sets the pixel ratio that every later conversion uses, and the world must exist before the
     * ground body is created in it.
     */
    private void init() {
        mSettingsObserver = new SettingsObserver(mAnimationHandler);
        mPhysicsWorldAnimatorEnable = mSettingsObserver.getGlobalAnimationEnable();
        mWorldDriverAnimator.setDuration(Integer.MAX_VALUE);
        mWorldDriverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                stepWorld();
            }
        });

        initConfig();
        createWorld();
        buildGround();
        buildConstraintDef();
    }

    /**
     * The pixel ratio is 55 times the display density plus 0.5; density 3 gives 165.5 px per unit.
     * The step time is 1 over the display refresh rate, or 1/120 when there is no display.
     */
    private void initConfig() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mPixelToPhysicalSizeRatio = 55.0f * metrics.density + 0.5f;
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        float rate = 120f;
        if (display != null) {
            rate = display.getRefreshRate();
        }
        mFrameRate = 1f / rate;
        mCheckSteadyAccuracy = pixelsToPhysicalSize(0.1f);
        if (mDebug) {
            Log.d(TAG, "initConfig refreshRate=: " + rate + ",mPixelToPhysicalSizeRatio =:" + mPixelToPhysicalSizeRatio);
        }
    }

    /**
     * With no position joint there is nothing to be attached to, so the result is true and
     * steadiness depends on velocity alone. Otherwise the body must be within mCheckSteadyAccuracy
     * of the joint target on each axis.
     */
    private boolean isAttachedToConstraint(Vector2D position) {
        return !mIsPositionConstraintApplied ||
                (mPositionConstraint == null) ||
                (MathUtils.abs(mPositionConstraint.getTarget().x - position.x) < mCheckSteadyAccuracy
                        && MathUtils.abs(mPositionConstraint.getTarget().y - position.y) < mCheckSteadyAccuracy);
    }

    /**
     * Steady means both still and at the joint target.
     */
    private boolean isBodySteady(Body body) {
        if (mDebug) {
            Log.d(TAG_MOVER, "isBodySteady: velocity =:" + body.getLinearVelocity() + ",position =:" + body.getWorldCenter());
        }
        return isVelocitySteady(body.getLinearVelocity()) && isAttachedToConstraint(body.getWorldCenter());
    }

    private boolean isOverBottomBound() {
        return (mOverBoundsState & MOVER_OVER_BOTTOM_BOUND) != 0;
    }

    private boolean isOverLeftBound() {
        return (mOverBoundsState & MOVER_OVER_LEFT_BOUND) != 0;
    }

    private boolean isOverRightBound() {
        return (mOverBoundsState & MOVER_OVER_RIGHT_BOUND) != 0;
    }

    private boolean isOverTopBound() {
        return (mOverBoundsState & MOVER_OVER_TOP_BOUND) != 0;
    }

    private boolean isOverXBounds() {
        return isOverLeftBound() || isOverRightBound();
    }

    private boolean isOverYBounds() {
        return isOverTopBound() || isOverBottomBound();
    }

    /**
     * Compares component magnitudes, so a component of either sign above the tolerance counts as
     * moving.
     */
    private boolean isVelocitySteady(Vector2D velocity) {
        return MathUtils.abs(velocity.x) < mCheckSteadyAccuracy && MathUtils.abs(velocity.y) < mCheckSteadyAccuracy;
    }

    /**
     * Runs on the animation thread at touch-down. The position joint is dropped so the mover is
     * free, the hook is set to the touch offset inside the frame, and the active rect is rebuilt
     * for that hook. In modes 2 and 3 the stored constraint point is snapped onto the edges named
     * by the current side bits; mode 1 clamps the touch point instead. All three bodies then jump
     * to the touch point, and a drag joint is added only when animations are enabled.
     */
    private void onBeginDrag(float x, float y, Rect moverFrame) {
        destroyPositionConstraint();
        float hook_x = x - moverFrame.left;
        float hook_y = y - moverFrame.top;
        mMover.setHookPosition(hook_x, hook_y);
        mMover.setFrame(moverFrame);
        calculateMoverActiveRectInPhysics();
        Vector2D touch = new Vector2D(pixelsToPhysicalSize(x), pixelsToPhysicalSize(y));
        mDragTarget.set(touch.x, touch.y);
        checkOverBoundsState(touch.x, touch.y);
        switch (mMover.getConstraintType()) {
            case 4:
                calculateSettledConstraintPos();
                break;
            case 2:
            case 3:
                if ((mCurrentBodySide & 1) != 0) {
                    mConstraintPointX = mMoverActiveRectInPhysics.left;
                }
                if ((mCurrentBodySide & 2) != 0) {
                    mConstraintPointX = mMoverActiveRectInPhysics.right;
                }
                if ((mCurrentBodySide & 4) != 0) {
                    mConstraintPointY = mMoverActiveRectInPhysics.top;
                }
                if ((mCurrentBodySide & 8) != 0) {
                    mConstraintPointY = mMoverActiveRectInPhysics.bottom;
                }
                break;
            case 1:
                mConstraintPointX = getFixedConstraintX(touch.x);
                mConstraintPointY = getFixedConstraintY(touch.y);
                break;
            default:
                break;
        }
        if (mDebug) {
            Log.d(TAG, "beginDrag mover =: + " + mMover
                    + ",mConstraintPointX =:" + mConstraintPointX
                    + ",mConstraintPointY =:" + mConstraintPointY
                    + ",x =:" + x + ",y =:" + y);
        }
        resetOverBoundsState();
        transform(touch);
        if (mPhysicsWorldAnimatorEnable) {
            createDragConstraint(mMover.getBody(), touch);
        }
    }

    /**
     * Runs on the animation thread at touch-up. The drag joints are removed, the assist body is
     * moved to the mover, and the mover's velocity is kept so it can be handed to the assist body
     * at the end.
     */
    private void onEndDrag(float xVel, float yVel) {
        destroyDragConstraint();
        transformBodyTo(mAssistBody, mMover.getBody().getPosition());
        mMoverLinearVelocity = mMover.getBody().getLinearVelocity();
        // keep the direction of the touch body's velocity, take the magnitude from the given velocity
        float xVelocity, yVelocity;
        float xUserVelocity = mTouchBody.mLinearVelocity.x;
        float yUserVelocity = mTouchBody.mLinearVelocity.y;
        if (xUserVelocity == 0) {
            xVelocity = 0;
        } else {
            // Example: a touch-body velocity of (-3, 0.2) with given values (1200, -800) yields
            // (-1200, 800). A zero touch component yields zero whatever value is given.
            xVelocity = xUserVelocity / MathUtils.abs(xUserVelocity) * MathUtils.abs(xVel);
        }
        if (yUserVelocity == 0) {
            yVelocity = 0;
        } else {
            yVelocity = yUserVelocity / MathUtils.abs(yUserVelocity) * MathUtils.abs(yVel);
        }
        // Without fling the mover is stopped and the resting point is chosen as if it had been
        // released at zero velocity.
        if (!mMover.isEnableFling()) {
            mMover.getBody().setLinearVelocity(new Vector2D(0, 0));
            calculateFineConstraintPosition(0, 0);
            mIsMoverDragging = false;
        } else {
            if (mPhysicsWorldAnimatorEnable) {
                calculateFineConstraintPosition(xVelocity, yVelocity);
                mIsMoverDragging = false;
            } else {
                // Animations are off, so the resting point is computed at zero velocity and the
                // mover is placed on it at once.
                calculateFineConstraintPosition(0, 0);
                mIsMoverDragging = false;
                transformBodyTo(mMover.getBody(), new Vector2D(mConstraintPointX, mConstraintPointY));
                moveMoverToBody();
            }
        }
        // The assist body, which carries the position joint, takes over the mover's release
        // velocity.
        mAssistBody.setLinearVelocity(mMoverLinearVelocity);
        if (mDebug) {
            Log.d(TAG, "endDrag xvel = " + xVelocity + ",yvel =:" + yVelocity + ",mMoverLinearVelocity =:" + mMoverLinearVelocity);
        }
    }

    /**
     * Runs on the animation thread. When a different mover is set, the old bodies are removed
     * first. A mover owned by another world is marked unlinked, so a new body is built in this
     * world. Linking must happen before the joint templates are bound, because linkMoverToBody may
     * create new assist and touch bodies that the templates then point to.
     */
    private void onMoverSet(Mover mover) {
        if (mover == null) {
            return;
        }

        if (mMover != null && mMover != mover) {
            destroyBody(mAssistBody);
            destroyBody(mTouchBody);
            destroyBody(mMover.getBody());
            mMover.setLinkedToBody(false);
        }
        mMover = mover;
        if (mMover.getOwner() != null && mMover.getOwner() != this) {
            mMover.setLinkedToBody(false);
        }
        mMover.setOwner(this);
        updateMoverSize();
        linkMoverToBody();
        linkToConstraintDef(mMover.getBody(), mDragConstraintDef);
        linkToConstraintDef(mAssistBody, mPositionConstraintDef);
        linkToConstraintDef(mTouchBody, mTouchDragConstraintDef);

        if (mDebug) {
            Log.d(TAG, "setMover mMoverActiveRect =: " + mMoverActiveRect
                    + ",activeRect =:" + mMover.getActiveRect()
                    + ",mMover.getFrame() =:" + mMover.getFrame());
        }
    }

    /**
     * The mover is the message token, so invokeRelease can remove pending mover messages.
     */
    private void pauseWorld() {
        runOnAnimationThread(new PhysicsTask(this, 3), false, this.mMover);
    }

    private float physicalSizeToPixels(float physical) {
        return mPixelToPhysicalSizeRatio * physical;
    }

    private float pixelsToPhysicalSize(float pixels) {
        return pixels / mPixelToPhysicalSizeRatio;
    }

    private void resetOverBoundsState() {
        mOverBoundsState = MOVER_NOT_OVER_BOUNDS;
    }

    private void resumeWorld() {
        runOnAnimationThread(new PhysicsTask(this, 1), false, this.mMover);
    }

    /**
     * Wraps the runnable in a Message with a fixed what value and the token as obj, so groups of
     * messages can be removed with removeMessages. alwaysPost puts the message at the front of the
     * queue instead of the end. With no handler the work is dropped.
     */
    private void runOnAnimationThread(Runnable runnable, boolean alwaysPost, Object token) {
        if (mAnimationHandler != null) {
            Message msg = mAnimationHandler.obtainMessage(1048593, token);
            msg.setCallback(runnable);
            if (alwaysPost) {
                mAnimationHandler.sendMessageAtFrontOfQueue(msg);
            } else {
                mAnimationHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Advances the world by one step of mFrameRate seconds, then syncs the mover frame from the
     * body.
     */
    private void stepWorld() {
        mWorld.step(mFrameRate, 10, 10);
        moveMoverToBody();
    }

    /**
     * Moves the mover, assist and touch bodies to target together, keeping each body's angle. It
     * also pushes the latest constraint point into the position joint if one has ever been
     * created.
     */
    private void transform(Vector2D target) {
        if (mPositionConstraint != null) {
            mPositionConstraint.setTarget(mConstraintPointX, mConstraintPointY);
        }
        transformBodyTo(mMover.getBody(), target);
        transformBodyTo(mAssistBody, target);
        transformBodyTo(mTouchBody, target);
    }

    private void transformBodyTo(Body body, Vector2D target) {
        body.setTransform(target, body.getAngle());
    }

    /**
     * Runs on each frame while no drag is in progress. It first adjusts damping for overshoot,
     * then keeps the bodies in step. In mode 2, along a side, the assist body leads on the fixed
     * axis while the mover's own coordinate is copied on the free axis; this continues until the
     * mover passes the rect on the free axis and the point is marked settled. Mode 1 with a
     * non-empty active rect follows the mover and clamps the point, switching to the assist body
     * once settled. In all other cases the mover is placed at the assist body.
     */
    private void transformMover() {
        if (mIsMoverDragging) {
            return;
        }
        updateMoverLinearDampingRatioWhenTransformMover();
        if (mMover.getConstraintType() == 2) {
            mMoverTarget.set(mAssistBody.getPosition());
            // Only a single side bit matches. Combined values such as corners fall to default and
            // leave the target at the assist position.
            switch (mCurrentBodySide) {
                case 1:
                case 2:
                    if (!mIsConstraintPositionSettled) {
                        mMoverTarget.y = mMover.getBody().getPosition().y;
                        mConstraintPointY = getFixedConstraintY(mMoverTarget.y);
                    }
                    if (isOverYBounds()) {
                        mIsConstraintPositionSettled = true;
                    }
                    break;
                case 4:
                case 8:
                    if (!mIsConstraintPositionSettled) {
                        mMoverTarget.x = mMover.getBody().getPosition().x;
                        mConstraintPointX = getFixedConstraintX(mMoverTarget.x);
                    }
                    if (isOverXBounds()) {
                        mIsConstraintPositionSettled = true;
                    }
                    break;
                default:
                    break;
            }
            transform(mMoverTarget);
            return;
        } else {
            if (!mMover.getActiveRect().isEmpty() && mMover.getConstraintType() == 1) {
                mMoverTarget.set(mMover.getBody().getPosition());
                if (!mIsConstraintPositionSettled) {
                    mConstraintPointX = getFixedConstraintX(mMoverTarget.x);
                    mConstraintPointY = getFixedConstraintY(mMoverTarget.y);
                } else {
                    mMoverTarget.x = mAssistBody.getPosition().x;
                    mMoverTarget.y = mAssistBody.getPosition().y;
                }
                if (mOverBoundsState != MOVER_NOT_OVER_BOUNDS) {
                    mIsConstraintPositionSettled = true;
                }
                transform(mMoverTarget);
                return;
            }
            transformBodyTo(mMover.getBody(), mAssistBody.getPosition());
        }
    }

    /**
     * Applies the type and recomputes only when the type actually changes.
     */
    private void updateConstraintType(int type) {
        if (mMover.getConstraintType() != type) {
            mMover.setConstraintType(type);
            updateMoverPositionWithConstraint();
        }
    }

    /**
     * Writes only when the value changes. The value goes to the mover, its body and the assist
     * body, but not to the touch body.
     */
    private void updateMoverLinearDampingRatio(float ratio) {
        if (mMover != null && mMover.getLinearDamping() != ratio) {
            mMover.setLinearDamping(ratio);
            mMover.getBody().mLinearDamping = ratio;
            mAssistBody.mLinearDamping = ratio;
        }
    }

    /**
     * While the mover is past an edge and the assist body is still moving outward, damping rises
     * with the overshoot as a percentage of the mover's size on that axis. Example: width 2,
     * overshoot 0.1 and base 8 give 0.1 / 2 * 100 + 8 = 13. Moving inward restores the base. The
     * checks run left, right, top, bottom, and a later check can overwrite an earlier result.
     */
    private void updateMoverLinearDampingRatioWhenTransformMover() {
        float newDampingRatio = mCurrentDampingRatio;
        if (isOverLeftBound()) {
            if (mAssistBody.getLinearVelocity().x < 0) {
                newDampingRatio = MathUtils.max((mMoverActiveRectInPhysics.left - mMover.getBody().getPosition().x)
                        / mMoverWidthInPhysics * 100 + mCurrentDampingRatio, newDampingRatio);
            } else {
                newDampingRatio = mCurrentDampingRatio;
            }
        }
        if (isOverRightBound()) {
            if (mAssistBody.getLinearVelocity().x > 0) {
                newDampingRatio = MathUtils.max((mMover.getBody().getPosition().x - mMoverActiveRectInPhysics.right)
                        / mMoverWidthInPhysics * 100 + mCurrentDampingRatio, newDampingRatio);
            } else {
                newDampingRatio = mCurrentDampingRatio;
            }
        }
        if (isOverTopBound()) {
            if (mAssistBody.getLinearVelocity().y < 0) {
                newDampingRatio = MathUtils.max((mMoverActiveRectInPhysics.top - mMover.getBody().getPosition().y)
                        / mMoverHeightInPhysics * 100 + mCurrentDampingRatio, newDampingRatio);
            } else {
                newDampingRatio = mCurrentDampingRatio;
            }
        }
        if (isOverBottomBound()) {
            if (mAssistBody.getLinearVelocity().y > 0) {
                newDampingRatio = MathUtils.max((mMover.getBody().getPosition().y - mMoverActiveRectInPhysics.bottom)
                        / mMoverHeightInPhysics * 100 + mCurrentDampingRatio, newDampingRatio);
            } else {
                newDampingRatio = mCurrentDampingRatio;
            }
        }
        updateMoverLinearDampingRatio(newDampingRatio);
    }

    /**
     * Settles the point at zero velocity, adds the position joint if it is missing and restarts
     * the driver. This runs on the caller's thread rather than being posted.
     */
    private void updateMoverPositionWithConstraint() {
        calculateConstraintPositionWhenLowVelocity(mAssistBody, 0f, 0f);
        createPositionConstraint();
        resumeWorld();
    }

    /**
     * Rebuilds the size-dependent values from the frame. The over-bounds check runs on the old
     * constraint point before it is clamped into the new rect, so it records whether that point
     * was outside.
     */
    private void updateMoverSize() {
        mMoverWidth = mMover.getFrame().width();
        mMoverHeight = mMover.getFrame().height();
        mMoverWidthInPhysics = pixelsToPhysicalSize(mMoverWidth);
        mMoverHeightInPhysics = pixelsToPhysicalSize(mMoverHeight);
        calculateMoverActiveRectInPhysics();
        checkOverBoundsState(mConstraintPointX, mConstraintPointY);
        mConstraintPointX = getFixedConstraintX(mConstraintPointX);
        mConstraintPointY = getFixedConstraintY(mConstraintPointY);
        if (mDebug) {
            Log.d(TAG, "updateMoverSize mMoverWidth=: " + mMoverWidth
                    + " mMoverHeight=: " + mMoverHeight
                    + " mMoverActiveRectInPhysics =: " + mMoverActiveRectInPhysics
                    + ",activeRect =:" + mMover.getActiveRect() + mMover.getActiveRect()
                    + ",mConstraintPointX =:" + physicalSizeToPixels(mConstraintPointX)
                    + ",mConstraintPointY =:" + physicalSizeToPixels(mConstraintPointY));
        }
    }


    /**
     * The dragging flag is set here on the caller's thread, before the posted begin-drag work
     * runs, so moveMoverToBody does not report the mover as steady in between. Any pending
     * watchdog is cancelled.
     */
    public void beginDrag(float x, float y, Rect moverFrame) {
        mAnimationHandler.removeCallbacks(mStateCheckRunnable);
        mIsMoverDragging = true;
        runOnAnimationThread(() -> this.onBeginDrag(x, y, moverFrame), false, this.mMover);
        resumeWorld();
    }

    /**
     * Schedules the watchdog ten seconds ahead, then posts the release with the fling velocity.
     */
    public void endDrag(float xVel, float yVel) {
        mAnimationHandler.postDelayed(mStateCheckRunnable, 10000);
        runOnAnimationThread(new PhysicsParamTask(this, xVel, yVel, 3), false, this.mMover);
    }

    /**
     * Posted at the front of the queue, so it runs ahead of work already queued.
     */
    public void forceStop() {
        runOnAnimationThread(new PhysicsTask(this, 2), true, this.mMover);
    }

    public int getCurrentBodySide() {
        return mCurrentBodySide;
    }

    public boolean isMoverDragging() {
        return mIsMoverDragging;
    }

    public boolean isMoverMoving() {
        return mIsMoverMoving;
    }

    public void onDrag(float x, float y) {
        runOnAnimationThread(new PhysicsParamTask(this, x, y, 0), false, this.mMover);
    }

    public void registerMoverStateObserver(MoverStateObserver observer) {
        mMoverStateObserver = observer;
    }

    /**
     * Uses TAG_ANIMATION as the token, unlike the tasks keyed by the mover.
     */
    public void release() {
        runOnAnimationThread(new PhysicsTask(this, 0), true, TAG_ANIMATION);
    }

    public void restartWorld() {
        resumeWorld();
        convertCloseUpBoundSide();
    }

    /**
     * Thresholds are given in pixels and stored in physics units, so they depend on the pixel
     * ratio set in initConfig.
     */
    public void setBottomSideChangedThreshold(float px) {
        mBottomSideChangedThreshold = pixelsToPhysicalSize(px);
    }

    public void setDebugMode(boolean enable) {
        mDebug = enable;
    }

    public void setDragConstraintProperty(float frequency, float damping) {
        runOnAnimationThread(new PhysicsParamTask(this, frequency, damping, 2), false, TAG_ANIMATION);
    }

    public void setEnableFling(boolean enable) {
        if (mMover != null) {
            mMover.setEnableFling(enable);
        }
    }

    public void setLeftSideChangedThreshold(float px) {
        mLeftSideChangedThreshold = pixelsToPhysicalSize(px);
    }

    /**
     * The new mover is also the message token.
     */
    public void setMover(Mover mover) {
        runOnAnimationThread(new MoverTask(this, mover), false, mover);
    }

    /**
     * Unlike updateConstraintType, this always recomputes, even when the type is unchanged.
     */
    public void setMoverConstraintType(int type) {
        if (mMover != null) {
            mMover.setConstraintType(type);
            updateMoverPositionWithConstraint();
        }
    }

    /**
     * A mover must already be set. The stop is queued at the front of the queue. The constraint
     * point is set to the frame's top-left and the hook is cleared, so the hook point sits on that
     * corner. The mover is then relinked, recomputed and resumed, in that queue order.
     */
    public void setMoverFrame(Rect frame, Rect activeRect) {
        forceStop();
        mMover.setFrame(frame);
        mMover.setActiveRect(activeRect);
        mConstraintPointX = pixelsToPhysicalSize(frame.left);
        mConstraintPointY = pixelsToPhysicalSize(frame.top);
        if (mDebug) {
            Log.d(TAG, "setMoverFrame frame: left=" + frame.left + " top=" + frame.top + " right=" + frame.right + " bottom=" + frame.bottom
                    + " mConstraintPointX=" + mConstraintPointX + " mConstraintPointY=" + mConstraintPointY);
        }
        mMover.getHookPosition().setZero();
        setMover(mMover);
        runOnAnimationThread(new PhysicsTask(this, 4), false, this.mMover);
        resumeWorld();
    }

    /**
     * Sets the base damping that destroyPositionConstraint and the overshoot logic return to.
     */
    public void setMoverLinearDampingRatio(float ratio) {
        mCurrentDampingRatio = ratio;
        updateMoverLinearDampingRatio(ratio);
    }

    /**
     * Offsets are in pixels relative to the hook. They are converted at once and applied through
     * updateMoverPositionWithConstraint.
     */
    public void setMoverSettledConstraintPosition(float offsetX, float offsetY) {
        if (mMover != null) {
            mMover.setSettledConstraintPosition(offsetX, offsetY);
            calculateSettledConstraintPos();
            updateMoverPositionWithConstraint();
        }
    }

    public void setPositionConstraintProperty(float frequency, float damping) {
        runOnAnimationThread(new PhysicsParamTask(this, frequency, damping, 1), false, TAG_ANIMATION);
    }

    public void setRightSideChangedThreshold(float px) {
        mRightSideChangedThreshold = pixelsToPhysicalSize(px);
    }

    public void setTopSideChangedThreshold(float px) {
        mTopSideChangedThreshold = pixelsToPhysicalSize(px);
    }

    /**
     * Stops everything on the caller's thread, in this order: watchdog, driver, velocities and
     * position joint. It then syncs the frame from the body once.
     */
    public void steadyActively() {
        mAnimationHandler.removeCallbacks(mStateCheckRunnable);
        mWorldDriverAnimator.cancel();
        clearVelocity();
        destroyPositionConstraint();
        moveMoverToBody();
        if (mDebug) {
            Log.d(TAG, "steady actively by user");
        }
    }

    public void unregisterMoverStateObserver() {
        mMoverStateObserver = null;
    }

    /**
     * Halts the driver and the motion but keeps the joints, so a later resume continues toward the
     * same target.
     */
    private void forceStop(String reason) {
        mAnimationHandler.removeCallbacks(mStateCheckRunnable);
        mWorldDriverAnimator.cancel();
        clearVelocity();
        mIsMoverMoving = false;
        if (mDebug) {
            Log.d(TAG, "force stop engine for reason : " + reason);
        }
    }

    /**
     * Every joint runs from the ground body to the given body.
     */
    private void linkToConstraintDef(Body bodyB, DragJointDef constraintDef) {
        constraintDef.bodyA = mGroundBody;
        constraintDef.bodyB = bodyB;
    }

    /**
     * Builds or reshapes the mover's body. A circle uses the smaller half extent as its radius;
     * any other shape becomes a box of half the frame size. A new body starts at the current
     * constraint point, while an already linked body only swaps its fixture. Mass is half width
     * times half height times density. Damping comes from the mover, or from the mass when the
     * mover holds -1. The assist and touch bodies are then cloned from this body.
     */
    private void linkMoverToBody() {
        final float widthPhysics = pixelsToPhysicalSize(mMoverWidth * 0.5f);
        final float heightPhysics = pixelsToPhysicalSize(mMoverHeight * 0.5f);

        Shape shape;
        if (mMover.getShape() == Mover.BaseShape.CIRCLE) {
            shape = createCircleShape(MathUtils.min(widthPhysics, heightPhysics));
        } else {
            shape = createRectangleShape(widthPhysics, heightPhysics);
        }

        if (!mMover.isLinkedToBody()) {
            BodyDef bodyDef = new BodyDef();
            bodyDef.setPosition(new Vector2D(mConstraintPointX, mConstraintPointY));
            bodyDef.setType(2);
            mMover.setBody(mWorld.createBody(bodyDef));
            mMover.getBody().setBodyTag("MoverBody");
            FixtureDef fixtureDef = createDefaultFixtureDef(shape);
            mMover.getBody().createFixture(fixtureDef);
        } else {
            mMover.getBody().destroyFixture(mMover.getBody().mFixtureList);
            mMover.getBody().mFixtureDef.shape = shape;
            mMover.getBody().createFixture(mMover.getBody().mFixtureDef);
        }

        mMover.getBody().setMass(widthPhysics * heightPhysics * mMover.getBody().mFixtureDef.density);
        float ratio = (mMover.getLinearDamping() == -1.0f) ? calculateLinearDampingByMass(mMover.getBody().getMass()) : mMover.getLinearDamping();
        mCurrentDampingRatio = ratio;
        mMover.getBody().setLinearDamping(ratio);
        mMover.getBody().setLinearVelocity(new Vector2D(0, 0));
        cloneBodyToAssist(mMover.getBody());
        cloneBodyToTouch(mMover.getBody());
        mMover.setLinkedToBody(true);

        if (mDebug) {
            Log.d(TAG, "build body body.mass =: " + mMover.getBody().getMass() + ",mMover.mBody=: " + mMover.getBody().getPosition());
        }
    }

    /**
     * Syncs the frame from the mover body on each step. The pixel position is the body's position
     * scaled back, minus the hook, which gives the frame's top-left. A steady mover that is not
     * being dragged pauses the world and reports onSteady. Otherwise observers get onMoving, the
     * over-bounds state is refreshed from the body and transformMover keeps the bodies in step.
     */
    private void moveMoverToBody() {
        boolean moverSteady = isBodySteady(mMover.getBody());
        float physicsX = physicalSizeToPixels(mMover.getBody().getPosition().x) - mMover.getHookPosition().x;
        float physicsY = physicalSizeToPixels(mMover.getBody().getPosition().y) - mMover.getHookPosition().y;
        if (moverSteady && !mIsMoverDragging) {
            pauseWorld();
            mIsMoverMoving = false;
            if (mMoverStateObserver != null) {
                mMoverStateObserver.onSteady(physicsX, physicsY);
                destroyPositionConstraint();
            }
        } else {
            if (mMoverStateObserver != null) {
                mMoverStateObserver.onMoving(physicsX, physicsY);
            }
            mIsMoverMoving = true;
            checkOverBoundsState(mMover.getBody().getPosition().x, mMover.getBody().getPosition().y);
            if (mDebug) {
                Log.d(TAG_MOVER, "moveMoverToBody: mover.pos =:" + mMover.getBody().getPosition()
                        + ",mover.linearDamping =:" + mMover.getLinearDamping()
                        + ",overBoundsState = :" + mOverBoundsState
                        + ",constraint =:(" + mConstraintPointX + "," + mConstraintPointY + ")"
                        + ",mCurrentBodySide=:" + mCurrentBodySide);
            }
            transformMover();
        }
    }

    /**
     * Only single side bits have names; any other value, corner combinations included, gives an
     * empty string.
     */
    private String sideToString(int side) {
        String sideText = "";
        switch (side) {
            case 1:
                sideText = "LEFT";
                break;
            case 2:
                sideText = "RIGHT";
                break;
            case 4:
                sideText = "TOP";
                break;
            case 8:
                sideText = "BOTTOM";
                break;
        }
        return sideText;
    }

    /**
     * The static invoke methods let callers outside the class run the private steps on a given
     * world; they do no posting themselves.
     */
    public static void invokeEndDrag(PhysicsWorld world, float xVel, float yVel) {
        world.onEndDrag(xVel, yVel);
    }

    public static void invokeForceStop(PhysicsWorld world) {
        world.forceStop("force stop by user");
    }

    /**
     * With animations on, a drag retargets the joints and steps the world directly, but only while
     * the mover is moving. With animations off, the bodies are placed at the touch instead.
     */
    public static void invokeOnDrag(PhysicsWorld world, float x, float y) {
        if (world.mPhysicsWorldAnimatorEnable) {
            world.dragConstraintToMover(x, y);
            if (world.isMoverMoving()) {
                world.stepWorld();
            }
        } else {
            world.dragBodyToMover(x, y);
        }
    }

    /**
     * Stops the mover body, puts it to sleep and cancels the per-frame driver.
     */
    public static void invokePauseWorld(PhysicsWorld world) {
        if (world.mMover.getBody() != null) {
            world.mMover.getBody().setLinearVelocity(new Vector2D(0, 0));
            world.mMover.getBody().setAwake(false);
        }
        if (world.mWorldDriverAnimator != null && world.mWorldDriverAnimator.isRunning()) {
            world.mWorldDriverAnimator.cancel();
        }
        if (world.mDebug) {
            Log.d(TAG, "pauseWorld **********");
        }
    }

    /**
     * Teardown order: pending mover messages are removed, a stop is queued, the observer is
     * detached, bodies and walls are removed, the settings observer is unregistered, and finally
     * the joints are destroyed.
     */
    public static void invokeRelease(PhysicsWorld world) {
        world.mAnimationHandler.removeMessages(1048593, world.mMover);
        world.forceStop();
        world.unregisterMoverStateObserver();
        world.destroyBodies();
        world.destroyBounds();
        world.mContentResolver.unregisterContentObserver(world.mSettingsObserver);
        world.destroyDragConstraint();
        world.destroyPositionConstraint();
    }

    /**
     * Wakes the mover body and starts the per-frame driver only if it is not already running.
     */
    public static void invokeResumeWorld(PhysicsWorld world) {
        if (world.mMover.getBody() != null) {
            world.mMover.getBody().setAwake(true);
        }
        if (world.mWorldDriverAnimator != null && !world.mWorldDriverAnimator.isRunning()) {
            world.mWorldDriverAnimator.start();
        }
        if (world.mDebug) {
            Log.d(TAG, "resumeWorld **********");
        }
    }

    /**
     * Changes only the template, so the new values apply to the next drag joint created.
     */
    public static void invokeSetDragConstraintProperty(PhysicsWorld world, float frequency, float damping) {
        world.mDragConstraintDef.frequencyHz = frequency;
        world.mDragConstraintDef.dampingRatio = damping;
    }

    /**
     * Errors from linking are logged, not thrown.
     */
    public static void invokeSetMover(PhysicsWorld world, Mover mover) {
        try {
            world.onMoverSet(mover);
            if (world.mDebug) {
                world.mWorld.showBodyList();
            }
        } catch (Exception e) {
            Log.e(TAG, "setMover error ==> ", e);
        }
    }

    /**
     * Uses the constraint point, which setMoverFrame set to the frame's top-left, as the drag
     * target so mode-2 snapping measures from there. The resting point is then computed at zero
     * velocity.
     */
    public static void invokeSetMoverFrame(PhysicsWorld world) {
        world.mDragTarget.set(world.mConstraintPointX, world.mConstraintPointY);
        world.calculateFineConstraintPosition(0, 0);
    }

    /**
     * Changes only the template; an existing position joint keeps its old settings.
     */
    public static void invokeSetPositionConstraintProperty(PhysicsWorld world, float frequency, float damping) {
        world.mPositionConstraintDef.frequencyHz = frequency;
        world.mPositionConstraintDef.dampingRatio = damping;
        if (world.mDebug) {
            Log.d(TAG, "setPositionConstraintProperty frequencyHz=: " + frequency + " dampingRatio=: " + damping);
        }
    }

    /**
     * Both callbacks receive the frame position in pixels.
     */
    public interface MoverStateObserver {
        void onMoving(float x, float y);

        void onSteady(float x, float y);
    }

    /**
     * Watches the global animator duration scale; a scale of 0 turns physics-driven animation off.
     * The constructor registers the observer and stores the resolver that invokeRelease later uses
     * to unregister it.
     */
    public final class SettingsObserver extends ContentObserver {

        private final Uri mAnimationDurationScaleUri = Settings.Global.getUriFor("animator_duration_scale");

        public SettingsObserver(Handler handler) {
            super(handler);
            mContentResolver = mContext.getContentResolver();
            mContentResolver.registerContentObserver(mAnimationDurationScaleUri, false, this);
        }

        private void applyAnimatorEnable() {
            if (mAnimatorDurationScaleSetting == 0.0f) {
                mPhysicsWorldAnimatorEnable = false;
            } else {
                mPhysicsWorldAnimatorEnable = true;
            }
        }

        /**
         * Reads the setting with the last known value as the fallback, so a missing setting keeps
         * the current scale, which is 1.0 at first.
         */
        public boolean getGlobalAnimationEnable() {
            mAnimatorDurationScaleSetting = Settings.Global.getFloat(mContext.getContentResolver(), "animator_duration_scale",
                    mAnimatorDurationScaleSetting);
            return mAnimatorDurationScaleSetting != 0.0f;
        }

        /**
         * Stores the new scale on the notifying thread and posts a task carrying this observer to
         * the front of the animation queue. The enable flag itself changes only in
         * applyAnimatorEnable.
         */
        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange, Uri uri) {
            if (uri == null) {
                return;
            }
            if (mAnimationDurationScaleUri.equals(uri)) {
                mAnimatorDurationScaleSetting = Settings.Global.getFloat(mContext.getContentResolver(), "animator_duration_scale",
                        mAnimatorDurationScaleSetting);
                runOnAnimationThread(new PhysicsTask(this), true, PhysicsWorld.TAG_ANIMATION);
            }
        }

        public static void updateAnimatorEnable(SettingsObserver settingsObserver) {
            settingsObserver.applyAnimatorEnable();
        }
    }
}
