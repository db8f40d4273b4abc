// Stand-in for the phone maker's UI widget library (not served): a tip bubble shown by a view,
// here a popup of its text placed above or below the view as the direction asks.
package com.garberex.appcompat.tooltips;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

public class COUIToolTips extends PopupWindow implements IToolTipsAction {
    /** Direction: below the anchor (other directions place it above). */
    private static final int DIRECTION_BOTTOM = 128;

    private final TextView mContentView;
    /** The bubble's panel: its text in a scroll view. */
    private final ViewGroup mMainPanel;
    private final ScrollView mScrollView;
    /** The arrow toward the anchor (this stand-in draws none). */
    private final ImageView mArrowView;
    private final int mStyle;
    private View mAnchor;
    private int mDirection;
    private int mArrowOverflow;
    private OnCloseIconClickListener mOnCloseIconClickListener;

    /** Told when the bubble's close icon is clicked. */
    public interface OnCloseIconClickListener {
        void onCloseIconClick();
    }

    public COUIToolTips(Context context) {
        this(context, 0);
    }

    public COUIToolTips(Context context, int style) {
        super(context);
        mStyle = style;
        mContentView = new TextView(context);
        mScrollView = new ScrollView(context);
        mScrollView.addView(mContentView);
        mMainPanel = new FrameLayout(context);
        mMainPanel.addView(mScrollView);
        mArrowView = new ImageView(context);
        setContentView(mMainPanel);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** A bubble of the image style: its content (title, image and close text are not drawn here). */
    public COUIToolTips(Context context, COUIImageBubbleStyleImpl style) {
        this(context, 0);
        if (style != null) {
            setContent(style.getTipsContent());
        }
    }

    /**
     * A bubble of the given style: the style is bound to the bubble, then binds its own views
     * (its layout, inflated as the bubble's panel) and takes their text.
     */
    public COUIToolTips(Context context, COUIIBubbleStyle style) {
        this(context, 0);
        if (style != null) {
            style.bind(this, context, mStyle);
            ViewGroup container = (ViewGroup) android.view.LayoutInflater.from(context)
                    .inflate(style.getLayoutRes(), mMainPanel, false);
            style.bindViews(container);
            mMainPanel.removeAllViews();
            mMainPanel.addView(container);
        }
    }

    /** The text view of the bubble. */
    public TextView getContentTv() {
        return mContentView;
    }

    public void setContent(CharSequence content) {
        mContentView.setText(content);
    }

    public void setDismissOnTouchOutside(boolean dismiss) {
        setOutsideTouchable(dismiss);
    }

    public void setArrowOverflow(int overflow) {
        mArrowOverflow = overflow;
    }

    public void setOnCloseIconClickListener(OnCloseIconClickListener listener) {
        mOnCloseIconClickListener = listener;
    }

    public void show(View anchor) {
        showWithDirection(anchor, DIRECTION_BOTTOM);
    }

    public void showWithDirection(View anchor, int direction) {
        showWithDirection(anchor, direction, true, 0, 0);
    }

    public void showWithDirection(View anchor, int direction, boolean showArrow) {
        showWithDirection(anchor, direction, showArrow, 0, 0);
    }

    /** The same; the last flag (whether the offsets follow the layout direction) is not needed here. */
    public void showWithDirection(View anchor, int direction, boolean showArrow, int xOffset,
            int yOffset, boolean offsetFollowsLayoutDirection) {
        showWithDirection(anchor, direction, showArrow, xOffset, yOffset);
    }

    public void showWithDirection(View anchor, int direction, boolean showArrow, int xOffset,
            int yOffset) {
        mAnchor = anchor;
        mDirection = direction;
        mMainPanel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int y = direction == DIRECTION_BOTTOM ? yOffset
                : yOffset - anchor.getHeight() - mMainPanel.getMeasuredHeight();
        showAsDropDown(anchor, xOffset, y, Gravity.START);
    }

    /** Places the bubble again by its anchor, after the layout changed. */
    /** Dismisses the tips without the fade-out animation. */
    public void dismissImmediately() {
        setAnimationStyle(0);
        dismiss();
    }

    public void refreshWhileLayoutChange() {
        if (isShowing() && mAnchor != null) {
            dismiss();
            showWithDirection(mAnchor, mDirection);
        }
    }
}
