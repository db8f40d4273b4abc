// Stand-in for the phone maker's UI widget library (not served): the letter index at the side of
// a list. It draws its keys top to bottom; touching a key reports it to the listener and shows the
// key in a small popup.
package com.garberex.appcompat.touchsearchview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class COUITouchSearchView extends View {

    /** Told which key the finger is on. */
    public interface TouchSearchActionListener {
        void onKey(CharSequence key);

        /** The key with its bounds in this view. */
        void onKey(int keyLeft, int keyTop, int keyBottom, CharSequence key);

        void onNameClick(CharSequence name);
    }

    /** One key: its text (a) and whether anything in the list is under it (b). */
    public static class IndexIndicationKey {
        public String a;
        public boolean b;
    }

    /** The keys' colour until one is set: a mid grey, readable over light and dark lists. */
    private static final int DEFAULT_KEY_COLOR = 0xFF808080;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<IndexIndicationKey> mKeys = new ArrayList<>();
    private final TextView mPopupText;
    private final PopupWindow mPopupWindow;
    private TouchSearchActionListener mListener;
    private ColorStateList mCharTextColor;
    private boolean mFirstKeyIsCharacter;
    private int mItemSpacing;
    private int mCurrentKey = -1;

    public COUITouchSearchView(Context context) {
        this(context, null);
    }

    public COUITouchSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUITouchSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(10 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(DEFAULT_KEY_COLOR);
        mPopupText = new TextView(context);
        mPopupText.setGravity(Gravity.CENTER);
        mPopupWindow = new PopupWindow(mPopupText, (int) (48 * density), (int) (48 * density));
    }

    public void setTouchSearchActionListener(TouchSearchActionListener listener) {
        mListener = listener;
    }

    /** The keys to show; the last key (bottomKey) stands for everything that is not a letter. */
    public void setKeys(List<IndexIndicationKey> keys, String bottomKey) {
        mKeys.clear();
        mKeys.addAll(keys);
        if (bottomKey != null && (mKeys.isEmpty()
                || !bottomKey.equals(mKeys.get(mKeys.size() - 1).a))) {
            IndexIndicationKey key = new IndexIndicationKey();
            key.a = bottomKey;
            key.b = true;
            mKeys.add(key);
        }
        requestLayout();
        invalidate();
    }

    public void setFirstKeyIsCharacter(boolean firstKeyIsCharacter) {
        mFirstKeyIsCharacter = firstKeyIsCharacter;
    }

    public void setDefaultTextSize(int textSize) {
        mTextPaint.setTextSize(textSize);
        invalidate();
    }

    public void setItemSpacing(int spacing) {
        mItemSpacing = spacing;
        invalidate();
    }

    public void setCharTextColor(ColorStateList color, ColorStateList unusedDisabled) {
        mCharTextColor = color;
        invalidate();
    }

    public void setCharTextColor(ColorStateList color, boolean refresh) {
        mCharTextColor = color;
        if (refresh) {
            invalidate();
        }
    }

    public void setFirstKeyPopupDrawable(Drawable drawable) {
        mPopupText.setBackground(drawable);
    }

    public void setPopupWindowTextColor(int color) {
        mPopupText.setTextColor(color);
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    /** Shows the text in the popup of the key being touched. */
    public void updateMoveTouchBarText(CharSequence text) {
        mPopupText.setText(text);
    }

    /** Ends a touch: the popup goes away. */
    public void closing() {
        mCurrentKey = -1;
        mPopupWindow.dismiss();
        invalidate();
    }

    /** The height the keys take (a text line and the spacing each), at most the parent's height. */
    public int makeTouchSearchLimitHeight(int parentHeight) {
        int height = Math.round(mKeys.size() * (mTextPaint.getFontSpacing() + mItemSpacing))
                + getPaddingTop() + getPaddingBottom();
        return Math.min(parentHeight, height);
    }

    private float keyHeight() {
        return mKeys.isEmpty() ? 0 : (float) (getHeight() - getPaddingTop() - getPaddingBottom())
                / mKeys.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = keyHeight();
        float cx = getWidth() / 2f;
        for (int i = 0; i < mKeys.size(); i++) {
            IndexIndicationKey key = mKeys.get(i);
            int color = mCharTextColor == null ? DEFAULT_KEY_COLOR : mCharTextColor.getColorForState(
                    key.b ? ENABLED_STATE_SET : EMPTY_STATE_SET, mCharTextColor.getDefaultColor());
            mTextPaint.setColor(color);
            float baseline = getPaddingTop() + height * i + height / 2f - (mTextPaint.descent()
                    + mTextPaint.ascent()) / 2f;
            canvas.drawText(key.a == null ? "" : key.a, cx, baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mKeys.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                float height = keyHeight();
                int index = (int) ((event.getY() - getPaddingTop()) / height);
                index = Math.max(0, Math.min(mKeys.size() - 1, index));
                if (index != mCurrentKey) {
                    mCurrentKey = index;
                    CharSequence text = mKeys.get(index).a;
                    int top = (int) (getPaddingTop() + height * index);
                    mPopupText.setText(text);
                    if (!mPopupWindow.isShowing() && isAttachedToWindow()) {
                        mPopupWindow.showAsDropDown(this, -mPopupWindow.getWidth(), -getHeight() + top);
                    }
                    if (mListener != null) {
                        mListener.onKey(text);
                        mListener.onKey(getLeft(), top, (int) (top + height), text);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                closing();
                return true;
            default:
                return true;
        }
    }
}
