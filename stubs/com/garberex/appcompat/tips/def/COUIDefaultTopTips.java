// Stand-in for the phone maker's UI widget library (not served): a tip card shown at the top of a page,
// with a start icon, the tip text, an optional close icon and optional negative and positive buttons.
package com.garberex.appcompat.tips.def;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class COUIDefaultTopTips extends LinearLayout {
    private final ImageView mStartIcon;
    private final TextView mTipsText;
    private final ImageView mCloseIcon;
    private final TextView mNegativeButton;
    private final TextView mPositiveButton;
    private final GradientDrawable mBackground = new GradientDrawable();

    public COUIDefaultTopTips(Context context) {
        this(context, null);
    }

    public COUIDefaultTopTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIDefaultTopTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);
        mBackground.setCornerRadius(dp(12));
        setBackground(mBackground);

        mStartIcon = new ImageView(context);
        mStartIcon.setVisibility(GONE);
        mTipsText = new TextView(context);
        mCloseIcon = new ImageView(context);
        mCloseIcon.setVisibility(GONE);
        mNegativeButton = new TextView(context);
        mNegativeButton.setVisibility(GONE);
        mPositiveButton = new TextView(context);
        mPositiveButton.setVisibility(GONE);

        LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
        iconParams.setMarginEnd(pad);
        addView(mStartIcon, iconParams);
        addView(mTipsText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mNegativeButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        addView(mPositiveButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        addView(mCloseIcon, new LayoutParams(dp(24), dp(24)));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setTipsText(CharSequence text) {
        mTipsText.setText(text);
    }

    public void setTipsTextColor(int color) {
        mTipsText.setTextColor(color);
    }

    public void setStartIcon(Drawable icon) {
        mStartIcon.setImageDrawable(icon);
        mStartIcon.setVisibility(icon != null ? VISIBLE : GONE);
    }

    public void setCloseDrawable(Drawable drawable) {
        mCloseIcon.setImageDrawable(drawable);
        mCloseIcon.setVisibility(drawable != null ? VISIBLE : GONE);
    }

    public void setCloseBtnListener(View.OnClickListener listener) {
        mCloseIcon.setOnClickListener(listener);
    }

    /** Sets the negative button text; an empty text hides the button. */
    public void setNegativeButton(CharSequence text) {
        mNegativeButton.setText(text);
        mNegativeButton.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        mNegativeButton.setOnClickListener(listener);
    }

    /** Sets the positive button text; an empty text hides the button. */
    public void setPositiveButton(CharSequence text) {
        mPositiveButton.setText(text);
        mPositiveButton.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        mPositiveButton.setOnClickListener(listener);
    }

    public void setCardBackgroundColor(ColorStateList color) {
        mBackground.setColor(color);
    }

    public void setCardBackgroundColor(int color) {
        mBackground.setColor(color);
    }
}
