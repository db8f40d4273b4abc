/*
 * Pairs a body with a wall's side code and the wall's width and height, and turns a side bit mask
 * into readable text. The fields are plain get and set state with no checks.
 */
package com.oplus.physicsengine.engine;

import com.oplus.physicsengine.dynamics.Body;

public class Bound {
    /**
     * 物体
     */
    private Body mBody;
    /**
     * 所处边
     */
    private int mSide;
    /**
     * 墙体宽度
     */
    private float mWidth;
    /**
     * 墙体高度
     */
    private float mHeight;

    public Bound(Body body, int side, float width, float height) {
        mBody = body;
        mSide = side;
        mWidth = width;
        mHeight = height;
    }

    /**
     * 上左右下
     */
    public static final int BOUNDS_SIDE_FLAG_LEFT = 1;
    public static final int BOUNDS_SIDE_FLAG_RIGHT = 2;
    public static final int BOUNDS_SIDE_FLAG_TOP = 4;
    public static final int BOUNDS_SIDE_FLAG_BOTTOM = 8;
    /**
     * Combinations of the single-bit flags by OR: all four make 15, LEFT|RIGHT 3, TOP|BOTTOM 12.
     */
    public static final int BOUNDS_SIDE_ALL = 15;
    public static final int BOUNDS_SIDE_LEFT_RIGHT = 3;
    public static final int BOUNDS_SIDE_TOP_BOTTOM = 12;

    /**
     * Tests each bit with literal masks equal to the flags, in left, right, top, bottom order,
     * ignoring higher bits; side 5 gives "bounds side=[ LEFT  TOP ]" and 0 gives "bounds side=[]".
     */
    public static String boundsSideToString(int side) {
        StringBuilder builder = new StringBuilder();
        builder.append("bounds side=[");

        if ((side & 1) != 0) {
            builder.append(" LEFT ");
        }
        if ((side & 2) != 0) {
            builder.append(" RIGHT ");
        }
        if ((side & 4) != 0) {
            builder.append(" TOP ");
        }
        if ((side & 8) != 0) {
            builder.append(" BOTTOM ");
        }
        builder.append("]");
        return builder.toString();
    }

    public Body getBody() {
        return mBody;
    }

    public void setBody(Body body) {
        mBody = body;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public int getSide() {
        return mSide;
    }

    public void setSide(int side) {
        mSide = side;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = width;
    }
}
