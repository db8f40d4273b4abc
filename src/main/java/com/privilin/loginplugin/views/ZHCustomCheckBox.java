/*
 * A checkbox that measures and paints itself as one row: its own background, then the button
 * drawable, then the text, placed by the view's gravity. onMeasure sizes the view to that row
 * unless the width is match-parent or weighted. It also stores the row width in buttonWidth, which
 * onDraw needs for centred and right alignment, so a measure pass must come before drawing.
 * setButtonDrawable keeps its own reference to the drawable for both passes.
 */
package com.privilin.loginplugin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class ZHCustomCheckBox extends CheckBox {
    /**
     * Width of the drawable-plus-text row, set in onMeasure. It stays 0 until the first measure,
     * and until then a centred row starts at half the view width.
     */
    private int buttonWidth = 0;
    /**
     * Has no field initializer, so a drawable stored by setButtonDrawable while the superclass
     * constructor runs is not reset when this class's field initializers run.
     */
    private Drawable buttonDrawable;

    public ZHCustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ZHCustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZHCustomCheckBox(Context context) {
        super(context);
    }

    /**
     * Replaces the CheckBox drawing entirely, with no call to super.onDraw. The text colour comes
     * from the colour state list for the current drawable state and falls back to black.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The same state array drives both the text colour and the button drawable, so checked and
        // pressed states show in both.
        int[] drawableState = getDrawableState();
        Drawable backgroudDrawable = getBackground();
        int selfWidth = getWidth();
        int selfHeight = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int gravity = getGravity();
        int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        String text = getText().toString();
        TextPaint textPaint = getPaint();
        textPaint.setColor(getTextColors().getColorForState(drawableState,
                                                            Color.BLACK));
        int textWidth = 0;
        if (text != null && text.length() != 0) {
            textWidth = (int) Layout.getDesiredWidth(text, textPaint);
        }
        int tempX = 0;
        switch (horizontalGravity) {
        // LEFT ignores paddingLeft, so the row starts at x 0. A horizontal gravity other than
        // these three also leaves x at 0.
        case Gravity.LEFT:
            tempX = 0;
            break;
        case Gravity.CENTER_HORIZONTAL:
            // buttonWidth is computed in onMeasure as image width plus left padding plus text width
            // when text is present, so centring uses that value. For example, a width of 200 and a
            // buttonWidth of 80 give an x of 60.
            tempX = (selfWidth - buttonWidth) >> 1;
            break;
        case Gravity.RIGHT:
            // Right alignment example: a width of 200, right padding of 10 and buttonWidth of 80
            // give a row starting at 110.
            tempX = selfWidth - paddingRight - buttonWidth;
            break;
        }

        // The background covers the full view bounds regardless of padding.
        if (backgroudDrawable != null) {
            backgroudDrawable.setBounds(0, 0, selfWidth, selfHeight);
            backgroudDrawable.draw(canvas);
        }

        if (buttonDrawable != null) {
            buttonDrawable.setState(drawableState);
            int drawableWidth = buttonDrawable.getIntrinsicWidth();
            int drawableHeight = buttonDrawable.getIntrinsicHeight();
            switch (verticalGravity) {
            case Gravity.TOP:
                buttonDrawable.setBounds(tempX, paddingTop, tempX
                        + drawableWidth, paddingTop + drawableHeight);
                break;
            case Gravity.BOTTOM:
                buttonDrawable.setBounds(tempX, selfHeight - paddingBottom
                        - drawableHeight, tempX + drawableWidth, selfHeight
                        - paddingBottom);
                break;
            // Vertical centring of the drawable: a height of 60 and a drawable height of 24 give
            // top 18 and bottom 42. Vertical gravities other than these three leave the bounds as
            // they were.
            case Gravity.CENTER_VERTICAL:
                buttonDrawable.setBounds(tempX, (selfHeight - drawableHeight)
                        >> 1, tempX + drawableWidth,
                        (selfHeight - drawableHeight >> 1) + drawableHeight);
                break;
            }
            buttonDrawable.draw(canvas);
            // paddingLeft is reused as the gap between drawable and text, which matches the width
            // counted in onMeasure.
            tempX += drawableWidth + paddingLeft;
        }

        // textWidth here comes from Layout.getDesiredWidth without rounding up, and it only
        // decides whether text is drawn.
        if (textWidth > 0) {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float textHeight = (float) Math.ceil((double) (fontMetrics.descent - fontMetrics.ascent));
            float textY = 0f;
            switch (verticalGravity) {
            case Gravity.CENTER_VERTICAL:
                // The baseline for centred text is found by centring the line box and then
                // subtracting the descent. A height of 60, text height of 20 and descent of 5 give
                // 20 + 20 - 5 = 35.
                textY = textHeight + ((float) selfHeight - textHeight) / 2f - fontMetrics.descent;
                break;
            case Gravity.TOP:
                // TOP puts the bottom of the line box at paddingTop + textHeight. BOTTOM puts the
                // descent line on the bottom padding edge.
                textY = ((float) paddingTop) + textHeight - fontMetrics.descent;
                break;
            case Gravity.BOTTOM:
                textY = ((float) (selfHeight - paddingBottom)) - fontMetrics.descent;
                break;
            }

            canvas.drawText(text, (float) tempX, textY, textPaint);
        }
    }

    /**
     * Runs super first so that getMeasuredWidth holds the framework's width for the match-parent
     * and weighted cases, then replaces the measured size with its own.
     */
    @Override
    protected void onMeasure(int widthMeatureSpec, int heightMeatureSpec) {
        super.onMeasure(widthMeatureSpec, heightMeatureSpec);

        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // -1 means the width is not decided yet. It is replaced by the framework width for
        // match-parent (-1) or a nonzero LinearLayout weight, and otherwise by the content width
        // below.
        int selfWidth = -1;
        int selfHeight = 0;
        ViewGroup.LayoutParams layoutparams = getLayoutParams();
        if (layoutparams.width == -1) {
            selfWidth = getMeasuredWidth();
        } else if (layoutparams instanceof LinearLayout.LayoutParams
                && ((LinearLayout.LayoutParams)layoutparams).weight != 0f) {
            selfWidth = getMeasuredWidth();
        }
        int imageWidth = 0;
        if (buttonDrawable != null) {
            imageWidth = buttonDrawable.getIntrinsicWidth();
        }
        String text = getText().toString();
        TextPaint textPaint = getPaint();
        textPaint.setTextSize(getTextSize());
        int textWidth = 0;
        if (text != null && text.length() != 0) {
            textWidth = (int) textPaint.measureText(text);
        }
        // The width used from here on is Layout.getDesiredWidth of the whole text, rounded up.
        textWidth = (int) FloatMath.ceil(Layout.getDesiredWidth(text,
                                                                textPaint));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Content height is one line of the current font, from ascent to descent, rounded up.
        selfHeight = (int) (float) Math.ceil(
                (double) (fontMetrics.descent - fontMetrics.ascent));
        if (selfWidth == -1) {
            // Content width example: text of 100, a drawable of 32 and left padding of 8 give 140.
            // With no text only the drawable width counts and the padding is left out.
            if (textWidth != 0) {
                selfWidth = textWidth + imageWidth + getPaddingLeft();
            } else {
                selfWidth = imageWidth;
            }
        }
        buttonWidth = imageWidth;
        if (textWidth > 0) {
            // When text exists, buttonWidth also adds left padding and text width to the image.
            // onDraw uses this value for horizontal centring.
            buttonWidth = imageWidth + getPaddingLeft() + textWidth ;
        }
        int measuredHeight = selfHeight + paddingTop + paddingBottom;
        // The taller of the text line and the drawable decides the height. Text of 18, a drawable
        // of 24 and padding of 4 + 4 give 32.
        if (buttonDrawable != null
                && selfHeight < buttonDrawable.getIntrinsicHeight()) {
            measuredHeight = paddingTop + paddingBottom
                    + buttonDrawable.getIntrinsicHeight();
        }
        setMeasuredDimension(selfWidth, measuredHeight);
    }

    /**
     * Keeps a reference for onMeasure and onDraw before handing the drawable to CheckBox as usual.
     * A null is stored as well, which drops the drawable from both passes.
     */
    @Override
    public void setButtonDrawable(Drawable drawable) {
        this.buttonDrawable = drawable;
        super.setButtonDrawable(drawable);
    }
}
