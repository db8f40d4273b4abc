/*
 * Renders a press-feedback button with a drawable centered in the view, and cancels a touch
 * gesture once it leaves a fixed rectangle. The rectangle's size comes from dimension resources.
 * onDraw computes the centered offset lazily, on the first draw after the view has a size.
 * onTouchEvent rewrites the first out-of-rectangle event into a cancel, and mRunOnceFlag then
 * swallows that gesture's closing up or cancel.
 */
package com.oplus.quickstep.views;

import logging.DebugLogger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.android.launcher.views.PressFeedbackButton;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

public class OplusCleanStorageView extends PressFeedbackButton {
    private static final float DEFAULT_RECT_LEFT_TOP = 0.0f;
    private static final float FLOAT_EQ_ATOM = 0.0001f;
    private static final String TAG = "OplusCleanStorageView";
    private final Drawable mCleanStorageButtonDrawable;
    private float mDrawLeft;
    private float mDrawTop;
    private boolean mRunOnceFlag;
    private final RectF mViewRect;

    public OplusCleanStorageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mViewRect = new RectF();
        this.mDrawLeft = 0.0f;
        this.mDrawTop = 0.0f;
        this.mRunOnceFlag = false;
        this.mCleanStorageButtonDrawable = context.getDrawable(R.drawable.oplus_recent_phone_manager);
        Drawable drawable = this.mCleanStorageButtonDrawable;
        if (drawable != null) {
            // Before layout the width and height are normally 0, so these bounds stay empty until
            // onDraw sets real ones.
            drawable.setBounds(0, 0, getWidth(), getHeight());
        }
        // The rectangle is in view-local coordinates from the origin, the same space as
        // MotionEvent getX/getY.
        this.mViewRect.set(DEFAULT_RECT_LEFT_TOP, DEFAULT_RECT_LEFT_TOP, (float) context.getResources().getDimensionPixelSize(R.dimen.clean_memory_button_width), (float) context.getResources().getDimensionPixelSize(R.dimen.clean_memory_button_height));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.mCleanStorageButtonDrawable != null) {
            // The offset is recomputed only while both values are near zero and the view has a
            // size. If the drawable is as large as the view, the offset stays at or below zero and
            // is recomputed on every draw. Example: width 100 and intrinsic width 60 give a left
            // of 20.
            if (this.mDrawLeft <= FLOAT_EQ_ATOM && this.mDrawTop <= FLOAT_EQ_ATOM && getWidth() > 0 && getHeight() > 0) {
                this.mDrawLeft = ((float) (getWidth() - this.mCleanStorageButtonDrawable.getIntrinsicWidth())) / 2.0f;
                this.mDrawTop = ((float) (getHeight() - this.mCleanStorageButtonDrawable.getIntrinsicHeight())) / 2.0f;
                StringBuilder sb = new StringBuilder();
                sb.append("onDraw--> 1  mDrawLeft:");
                sb.append(this.mDrawLeft);
                sb.append(",mDrawTop：");
                DebugLogger.logFloat(sb, this.mDrawTop, TAG);
                Drawable drawable = this.mCleanStorageButtonDrawable;
                float drawLeft = this.mDrawLeft;
                // The int casts truncate the bounds, so a left of 20.5 becomes 20.
                drawable.setBounds((int) drawLeft, (int) this.mDrawTop, (int) (((float) drawable.getIntrinsicWidth()) + drawLeft), (int) (((float) this.mCleanStorageButtonDrawable.getIntrinsicHeight()) + this.mDrawTop));
            }
            this.mCleanStorageButtonDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            LogUtils.d(TAG, "onTouchEvent, event == null, return false");
            return false;
        } else if (!this.mViewRect.contains(event.getX(), event.getY())) {
            // After a cancel has been injected, the gesture's final up or cancel is consumed here
            // and the flag is cleared. Moves fall through to the superclass unchanged.
            if (this.mRunOnceFlag) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    this.mRunOnceFlag = false;
                    return false;
                }
            } else if (event.getAction() != 3 && event.getAction() != 1) {
                this.mRunOnceFlag = true;
                // The event is rewritten in place, so the superclass sees a cancel and drops its
                // pressed state.
                event.setAction(3);
                Log.i(TAG, "onTouchEvent: cancel");
            } else {
                this.mRunOnceFlag = false;
                return super.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }
}
