// Stand-in for the phone maker's UI widget library (not served): its recycler view (with its own
// overscroll and scroll bar styling), here the plain androidx recycler view; its divider decoration
// draws a thin line under every item but the last.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class COUIRecyclerView extends RecyclerView {
    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int mCustomTouchSlop;
    private boolean mDispatchEventWhileOverScrolling;

    /** The distance a touch moves before it scrolls the list. */
    public void setCustomTouchSlop(int touchSlop) {
        mCustomTouchSlop = touchSlop;
    }

    public int getCustomTouchSlop() {
        return mCustomTouchSlop;
    }

    /** Whether touches reach the items while the list is over-scrolled. */
    public void setDispatchEventWhileOverScrolling(boolean dispatch) {
        mDispatchEventWhileOverScrolling = dispatch;
    }

    public boolean isDispatchEventWhileOverScrolling() {
        return mDispatchEventWhileOverScrolling;
    }

    /** Whether the list can be pulled past its ends. */
    public void setOverScrollEnable(boolean enable) {
        setOverScrollMode(enable ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    private float mFlingRatio = 1f;

    /** Flings go {@code ratio} times as far. */
    public void setFlingRatio(float ratio) {
        mFlingRatio = ratio;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(Math.round(velocityX * mFlingRatio), Math.round(velocityY * mFlingRatio));
    }

    private boolean mEnablePointerDownAction = true;

    /** Whether a second finger going down acts on the list. */
    public void setEnablePointerDownAction(boolean enable) {
        mEnablePointerDownAction = enable;
    }

    public boolean isEnablePointerDownAction() {
        return mEnablePointerDownAction;
    }

    /** Whether the list asks for its own frame rate while it scrolls (kept here only). */
    public void enableFrameRate(boolean enable) {
        mFrameRateEnabled = enable;
    }

    private boolean mFrameRateEnabled = true;

    /** Draws a divider line under every item but the last, with its paint. */
    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {
        /** The divider colour resource the caller chose. */
        public int dividerColor;
        public final android.graphics.Paint paint = new android.graphics.Paint();
        private final int mHeight;

        public DividerItemDecoration(Context context) {
            mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density / 2));
        }

        @Override
        public void onDraw(android.graphics.Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount() - 1; i++) {
                android.view.View child = parent.getChildAt(i);
                canvas.drawRect(parent.getPaddingLeft(), child.getBottom() - mHeight,
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom(), paint);
            }
        }
    }
}
