/*
 * Button whose text size is adjusted by a fixed size level read from the textSizeLevel attribute.
 * The constructor reads the level, maps it to 1 to 5 and stores it in the final mTextSizeLevel. It
 * then re-applies the button's current size through the overridden setTextSize. That method
 * combines the system font scale and the level through an external text-size utility and sets the
 * result in pixels.
 */
package com.android.launcher.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Button;

import com.android.launcher3.R;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;

/**
 * {@link Button} with controllable text size label.
 * <p>
 * Example of using in the layout xml file:
 * <pre><code>
 * &lt;com.android.launcher.views.SuitableTextSizeButton
 *         app:textSizeLevel="{n}"
 *         ... /&gt;
 * </code></pre>
 * where {n} is a number between 1 and 5.
 */
public class SuitableTextSizeButton extends Button {
    private final int mTextSizeLevel;

    public SuitableTextSizeButton(Context context) {
        this(context, null);
    }

    public SuitableTextSizeButton(Context context, AttributeSet attrs) {
        // Unlike the text view variant, which passes 0, the default style is the platform button
        // style, so the button keeps the standard button look when no style is given.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public SuitableTextSizeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SuitableTextSizeButton(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuitableTextSize,
                defStyleAttr, 0);
        // A missing attribute defaults to level 5. The level must be assigned before the
        // setTextSize call below, because the override reads it.
        mTextSizeLevel = getColorChangeTextLevel(
                a.getInt(R.styleable.SuitableTextSize_textSizeLevel, 5));
        a.recycle();
        // getTextSize returns the current size in pixels, and that value is what the override
        // adjusts. Later setTextSize(float) calls are adjusted the same way. The two-argument
        // overload is not overridden, so calls to it pass through unchanged.
        setTextSize(getTextSize());
    }

    /**
     * Maps the attribute value to a level for {@link COUIChangeTextUtil};
     * anything other than 1 to 4 becomes 5.
     * @param textSizeLevel 1/2/3/4/5
     * @return the level passed to {@link COUIChangeTextUtil}
     */
    private int getColorChangeTextLevel(int textSizeLevel) {
        int level = TEXT_SIZE_LEVEL_5;
        switch (textSizeLevel) {
            case TEXT_SIZE_LEVEL_1:
                level = TEXT_SIZE_LEVEL_1;
                break;
            case TEXT_SIZE_LEVEL_2:
                level = TEXT_SIZE_LEVEL_2;
                break;
            case TEXT_SIZE_LEVEL_3:
                level = TEXT_SIZE_LEVEL_3;
                break;
            case TEXT_SIZE_LEVEL_4:
                level = TEXT_SIZE_LEVEL_4;
                break;
            default:
                break;
        }
        return level;
    }

    @Override
    public void setTextSize(float size) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // This is the ratio of scaled density to plain density, which is the user's font scale;
        // for example, scaledDensity 3.3 over density 3.0 gives 1.1. A density of zero is replaced
        // by 1 so the division cannot fail.
        float density = displayMetrics.scaledDensity
                / (Float.compare(displayMetrics.density, 0f) == 0 ? 1 : displayMetrics.density);
        int calculateSize = (int) COUIChangeTextUtil.d(size, density, mTextSizeLevel);
        // The cast truncates the result, so 41.8 becomes 41. Pixel units stop TextView from
        // scaling the value a second time.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, calculateSize);
    }

    /**
     * all levels
     */
    public static final int TEXT_SIZE_LEVEL_1 = 1;
    public static final int TEXT_SIZE_LEVEL_2 = 2;
    public static final int TEXT_SIZE_LEVEL_3 = 3;
    public static final int TEXT_SIZE_LEVEL_4 = 4;
    public static final int TEXT_SIZE_LEVEL_5 = 5;
    public static final int TEXT_SIZE_LEVEL_N = 6;
}
