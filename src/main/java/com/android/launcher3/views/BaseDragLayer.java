package com.android.launcher3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.android.launcher3.InsettableFrameLayout;
import com.android.launcher3.util.TouchController;

/** A viewgroup that hosts the floating views of an ActivityContext and routes touches to controllers. */
public abstract class BaseDragLayer<T extends Context & ActivityContext> extends InsettableFrameLayout {

    protected final T mActivity;
    protected TouchController[] mControllers;
    protected TouchController mActiveController;
    protected TouchCompleteListener mTouchCompleteListener;

    public BaseDragLayer(Context context, AttributeSet attrs, int alphaChannelCount) {
        super(context, attrs);
        mActivity = ActivityContext.lookupContext(context);
    }

    public TouchController getActiveController() {
        return mActiveController;
    }

    public interface TouchCompleteListener {
        void onTouchComplete();
    }

    /** Consumes touch events forwarded by the drag layer before the regular controllers. */
    public interface ProxyTouchEventConsumer {
        boolean onProxyTouchEvent(MotionEvent ev);
    }

    public static class LayoutParams extends InsettableFrameLayout.LayoutParams {
        public int x, y;
        public boolean customPosition = false;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getX() {
            return x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getY() {
            return y;
        }
    }
}
