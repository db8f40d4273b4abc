/*
 * Holds the settings of one movable item: its frame and shape, the rectangle it must stay inside,
 * which sides bound it, fling and damping options, and a constraint mode with its settled point
 * and hook point. Defaults are no-limit mode, all four sides (15, matching Bound.BOUNDS_SIDE_ALL)
 * and damping -1. Builder fills a single Mover through the same setters and hands that instance
 * back. toString dumps every field, printing the side mask through Bound.
 */
package com.oplus.physicsengine.engine;

import android.graphics.Rect;

import com.oplus.physicsengine.common.Vector2D;
import com.oplus.physicsengine.dynamics.Body;

/**
 * Mover 是移动者的数据模型。
 * 可定义形状，包括矩形和圆形；
 * 可定义边界限制类型。
 */
public class Mover {
    /**
     * 跟踪的主人
     */
    private Object mAuthor = null;
    /**
     * 刚体
     */
    private Body mBody = null;
    /**
     * Mover 的矩形
     */
    private Rect mFrame = new Rect();
    /**
     * Mover 的形状
     */
    private BaseShape mShape = BaseShape.RECTANGLE;
    /**
     * Mover 的约束类型，也记录控制所处的状态
     */
    private int mConstraintType = 1;
    /**
     * 边界模式，上左右下
     */
    private int mBoundsSide = 15;
    /**
     * 刚体阻尼系数
     */
    private float mLinearDamping = -1.0f;
    /**
     * Mover 不能跌落出的矩形边界
     */
    private Rect mActiveRect = new Rect();
    /**
     * 为 true 时，脱手后可以呈惯性运动，否则截停
     */
    private boolean mEnableFling = true;
    /**
     * 为 true 时，可以超出屏幕边界，否则不能
     */
    private boolean mEnableOverBounds = true;
    /**
     * 是否已关联了物体
     */
    private boolean mHasLinkedToBody = false;
    /**
     * 属主
     */
    private PhysicsWorld mOwner = null;
    /**
     * 基本形状
     */
    public enum BaseShape {
        /**
         * 矩形
         */
        RECTANGLE,
        /**
         * 圆形
         */
        CIRCLE
    }

    /**
     * 停留点
     */
    private Vector2D mConstraintPosition;
    /**
     * 基准点
     */
    private final Vector2D mHookPosition = new Vector2D(0.0f, 0.0f);
    /**
     * 不限制移动的
     */
    public static final int CONSTRAINT_TYPE_NO_LIMIT = 1;
    /**
     * 贴着边界移动
     */
    public static final int CONSTRAINT_TYPE_ATTACH_ON_BOUNDS_SIDE = 2;
    /**
     * 停靠角落
     */
    public static final int CONSTRAINT_TYPE_ATTACH_ON_CORNERS = 3;
    /**
     * 停留在特定位置
     */
    public static final int CONSTRAINT_TYPE_ATTACH_ON_SETTLED_POINT = 4;

    /**
     * Returns the stored Rect itself, so callers changing it change this Mover; setActiveRect
     * likewise keeps the caller's instance.
     */
    public Rect getActiveRect() {
        return mActiveRect;
    }

    public void setActiveRect(Rect activeRect) {
        mActiveRect = activeRect;
    }

    public Object getAuthor() {
        return mAuthor;
    }

    public void setAuthor(Object author) {
        mAuthor = author;
    }

    public Body getBody() {
        return mBody;
    }

    public void setBody(Body body) {
        mBody = body;
    }

    public int getConstraintType() {
        return mConstraintType;
    }

    /**
     * Stores any int without checking it against the four constants; setSettledConstraintPosition
     * also writes this field.
     */
    public void setConstraintType(int constraintType) {
        mConstraintType = constraintType;
    }

    /**
     * Same sharing as the active rect: the frame is held by reference in both directions.
     */
    public Rect getFrame() {
        return mFrame;
    }

    public void setFrame(Rect frame) {
        mFrame = frame;
    }

    public float getLinearDamping() {
        return mLinearDamping;
    }

    public void setLinearDamping(float linearDamping) {
        mLinearDamping = linearDamping;
    }

    public PhysicsWorld getOwner() {
        return mOwner;
    }

    public void setOwner(PhysicsWorld owner) {
        mOwner = owner;
    }

    /**
     * Null until setSettledConstraintPosition runs, since the field has no initial value.
     */
    public Vector2D getSettledConstraintPosition() {
        return mConstraintPosition;
    }

    /**
     * 设置固定坐标。会自动将状态调整为固定坐标
     */
    public void setSettledConstraintPosition(float x, float y) {
        // A new vector per call, so a position obtained earlier keeps the old coordinates.
        mConstraintPosition = new Vector2D(x, y);
        // Switches the mode to settled point, overwriting any earlier constraint type.
        mConstraintType = CONSTRAINT_TYPE_ATTACH_ON_SETTLED_POINT;
    }

    public BaseShape getShape() {
        return mShape;
    }

    public void setShape(BaseShape shape) {
        mShape = shape;
    }

    public boolean isEnableFling() {
        return mEnableFling;
    }

    public void setEnableFling(boolean enableFling) {
        mEnableFling = enableFling;
    }

    public boolean isLinkedToBody() {
        return mHasLinkedToBody;
    }

    public void setLinkedToBody(boolean bindBody) {
        mHasLinkedToBody = bindBody;
    }

    /**
     * Returns the final vector itself; setHookPosition copies into it, so earlier returned
     * references see new coordinates.
     */
    public Vector2D getHookPosition(){
        return mHookPosition;
    }

    public void setHookPosition(float x,float y){
        mHookPosition.set(x,y);
    }

    public int getBoundsSide() {
        return mBoundsSide;
    }

    /**
     * Takes any int; Bound.boundsSideToString reads only the four low bits when printing.
     */
    public void setBoundsSide(int boundsSide) {
        mBoundsSide = boundsSide;
    }

    /**
     * Ends with the identity hash so two Movers with equal fields can be told apart in logs.
     */
    @Override
    public String toString() {
        return "Mover{" +
                "author=" + this.mAuthor +
                ", body=" + this.mBody +
                ", frame=" + this.mFrame +
                ", shape=" + this.mShape +
                ", constraintType=" + this.mConstraintType +
                ", linearDamping=" + this.mLinearDamping +
                ", activeRect=" + this.mActiveRect +
                ", enableFling=" + this.mEnableFling +
                ", enableOverBounds=" + this.mEnableOverBounds +
                ", hasLinkedToBody=" + this.mHasLinkedToBody +
                ", constraintPosition=" + this.mConstraintPosition +
                ", hookPosition=" + this.mHookPosition +
                ", boundsSide=" + Bound.boundsSideToString(mBoundsSide) +
                "}" + "@" + hashCode();
    }

    /**
     * Wraps one Mover created up front; each setter forwards to it and returns the builder for
     * chaining.
     */
    public static final class Builder {
        private final Mover mMover = new Mover();

        public Builder setActiveRect(Rect activeRect) {
            mMover.setActiveRect(activeRect);
            return this;
        }

        public Builder setAuthor(Object author) {
            mMover.setAuthor(author);
            return this;
        }

        public Builder setBoundsSide(int side) {
            mMover.setBoundsSide(side);
            return this;
        }

        public Builder setConstraintType(int constraintType) {
            mMover.setConstraintType(constraintType);
            return this;
        }

        public Builder setEnableFling(boolean enable) {
            mMover.setEnableFling(enable);
            return this;
        }

        public Builder setFrame(Rect frame) {
            mMover.setFrame(frame);
            return this;
        }

        /**
         * Forwards the value unchanged to setLinearDamping.
         */
        public Builder setLinearDampingRatio(float linearDamping) {
            mMover.setLinearDamping(linearDamping);
            return this;
        }

        /**
         * Also sets constraint type 4, so a later setConstraintType call in the chain overrides
         * it, while an earlier one is overridden.
         */
        public Builder setSettledConstraintPosition(float x, float y) {
            mMover.setSettledConstraintPosition(x, y);
            return this;
        }

        public Builder setShape(BaseShape shape) {
            mMover.setShape(shape);
            return this;
        }

        /**
         * Returns the same instance on every call, so builder calls after build keep changing the
         * Mover already handed out.
         */
        public Mover build() {
            return mMover;
        }
    }
}
