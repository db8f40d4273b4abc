/*
 * Keeps this list from fighting an enclosing scrolling parent over a drag. On each press it claims
 * the gesture by asking the parent not to intercept. On the first move that leaves the touch slop,
 * shouldInterceptTouch decides once whether to keep that claim or hand the gesture back. downX,
 * downY and interceptDisallowed carry this per-gesture state between events, and lifting or
 * cancelling releases the claim.
 */
package com.oplus.uxicon.ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * @Description 处理嵌套场景下与父布局之间的滑动事件冲突
 */
public class UxNestedRecyclerView extends COUIRecyclerView {
    private static final String TAG = "UxNestedRecyclerView";
    //方向判定的灵敏度系数
    public float ratio = 1.0F;
    public int touchSlop;
    public float downX = 0.0F;
    public float downY = 0.0F;
    //本次手势是否已确定父布局的拦截策略
    public boolean interceptDisallowed = false;

    public UxNestedRecyclerView(Context context) {
        this(context,null);

    }


    public UxNestedRecyclerView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public UxNestedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "Action down");
                downX = ev.getX();
                downY = ev.getY();
                // Claiming the gesture up front stops the parent from taking the first moves
                // before the direction is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                interceptDisallowed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!interceptDisallowed) {
                    Boolean disallow = shouldInterceptTouch(ev);
                    // Null means the finger is still inside the slop, so the choice stays open for
                    // the next move; a non-null answer is applied and locked for the rest of the
                    // gesture.
                    if (null != disallow) {
                        getParent().requestDisallowInterceptTouchEvent(disallow);
                        interceptDisallowed = true;
                    }
                }
                break;
            // UP falls through to CANCEL, so both give interception back to the parent and reset
            // the choice.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                interceptDisallowed = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    //通过确认用户滑动的方向来避免事件冲突，移动距离小于touchSlop时返回null
    public final Boolean shouldInterceptTouch(MotionEvent ev) {
        boolean result = false;
        float absX = Math.abs(ev.getX() - downX);
        float absY = Math.abs(ev.getY() - downY);

        if (absX < this.touchSlop && absY < this.touchSlop) {
            Log.d(TAG, "Smaller than touch slop, intercept");
            return null;
        }

        // A layout manager that is neither Linear nor StaggeredGrid, or a null one, is treated as
        // vertical.
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        int orientation = RecyclerView.VERTICAL;
        if (layoutManager instanceof LinearLayoutManager) {
            orientation = ((LinearLayoutManager) layoutManager).getOrientation();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
        }
        if (orientation != RecyclerView.VERTICAL) {
            // Scroll state 0 is idle; a horizontal list that is already moving keeps the gesture
            // at any angle. When idle with ratio 1, absX 30 and absY 10 give true, so the parent
            // is kept out; absX 10 and absY 30 give false.
            if (getScrollState() == 0) {
                result = ratio * absX > absY;
            } else {
                result = true;
            }
            Log.d(TAG, " x:" + absX + ", y: " + absY + ", ratio: " + this.ratio + ", result: " + result);
            return result;
        }
        // True, keeping the gesture, only when the weighted vertical movement beats the horizontal
        // one.
        result = this.ratio * absY > absX;
        Log.d(TAG, " x:" + absX + ", y: " + absY + ", ratio: " + this.ratio + ", result: " + result);
        return result;
    }
}
