// Stand-in for the phone maker's UI widget library (not served): its recycler view (with its own
// overscroll and scroll bar styling), here the plain androidx recycler view.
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
}
