/*
 * Adds a rubber-band overscroll to a horizontal scroll view: once scrolled to either end, dragging
 * shifts the single child sideways by half the finger movement. When the finger lifts, the child
 * slides back to where it was. onFinishInflate stores that child in contentView, and isAtEdge and
 * the touch handling then use it. When shouldScroll is false, every touch is consumed and no
 * scrolling happens.
 */
package com.oplus.uxicon.ui.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

import com.oplus.uxicon.ui.R;

public class UxCustomScrollView extends HorizontalScrollView {

    /**
     * Layout bounds of contentView saved at the first edge drag of a gesture; while empty, no
     * displacement is pending and ACTION_UP skips the slide back.
     */
    public Rect originalBounds = new Rect();
    /**
     * X of the previous move event; 0 means the gesture has just started, so the first move only
     * records the position.
     */
    public float lastTouchX;
    public View contentView;
    public int animationDuration = 200; // 动画持续时间

    public boolean shouldScroll = true;

    public UxCustomScrollView(Context context) {
        this(context, null);
    }

    public UxCustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UxCustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.UxCustomScrollView, defStyleAttr, 0);
        // Defaults to true when the attribute is absent.
        shouldScroll = attrsArray.getBoolean(R.styleable.UxCustomScrollView_should_scroll, true);
        attrsArray.recycle();
    }

    // 捕获内容视图
    public final void captureContentView() {
        if(getChildAt(0) != null) {
            // 获取子视图（内容视图）
            contentView = getChildAt(0);
        }
    }

    // 判断是否滚动到左端或右端
    public boolean isAtEdge() {
        int contentWidth = contentView.getMeasuredWidth();
        int viewportWidth = getWidth();
        // Example: content 1000 wide in a 400 viewport gives a range of 600, so the edge is scroll
        // 0 or 600; content narrower than the viewport gives a negative range and only 0 matches.
        int scrollRange = contentWidth - viewportWidth;
        int currentScroll = getScrollX(); // 获取当前滚动位置

        if (currentScroll == 0 || currentScroll == scrollRange) {
            return true; // 滚动到左端或右端
        }
        return false; // 没有到达左端或右端
    }

    // 动画返回到原位置
    public void animateBack() {
        // 创建一个动画，从当前位置滑回原位置
        TranslateAnimation slideAnimation = new TranslateAnimation(
                contentView.getLeft(),
                originalBounds.left,
                0,
                0);

        slideAnimation.setDuration(animationDuration); // 动画持续时间
        // The view animation only changes drawing, so the layout call below is what actually
        // restores the child's position.
        contentView.startAnimation(slideAnimation);

        // 直接调整内容视图的位置
        contentView.layout(
                originalBounds.left,
                originalBounds.top,
                originalBounds.right,
                originalBounds.bottom);
    }

    @Override
    public void onFinishInflate() {
        // 捕获内容视图
        captureContentView();
        // The child exists once inflation is done, so it is captured here before any touch
        // arrives.
        super.onFinishInflate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!shouldScroll){
            // Returning without calling super swallows the event, so no scrolling happens.
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float touchX = ev.getX();
                // Positive when the finger moves left, e.g. 300 to 280 gives 20, shifting the
                // content 10 left; integer halving turns a 1-pixel move into no shift.
                int deltaX = (int) (lastTouchX - touchX);

                if (isAtEdge() && lastTouchX != 0) {
                    // Saved only once per gesture, so the restore point is the layout before the
                    // drag began.
                    if(originalBounds.isEmpty()) {
                        originalBounds.set(
                                contentView.getLeft(),
                                contentView.getTop(),
                                contentView.getRight(),
                                contentView.getBottom());
                    }
                    contentView.layout(
                            contentView.getLeft() - deltaX/2,
                            contentView.getTop(),
                            contentView.getRight() - deltaX/2,
                            contentView.getBottom());
                }
                lastTouchX = touchX;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 当手指抬起时，判断内容视图是否需要回到原位置
                if (!originalBounds.isEmpty()) {
                    // 执行动画回到原位置
                    animateBack();
                    originalBounds.setEmpty(); // 重置原始边界
                }
                // Cleared so the next gesture's first move is not compared with this one's last X.
                lastTouchX = 0;
                break;
        }

        return super.onTouchEvent(ev); // 调用super以处理正常的滚动事件
    }

}
