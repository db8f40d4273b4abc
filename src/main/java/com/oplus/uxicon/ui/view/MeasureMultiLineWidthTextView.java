/*
 * Text view whose measured width shrinks to its widest laid-out line, so wrapped multi-line text
 * does not keep the full width the parent offered; the measured height is kept unchanged.
 */
package com.oplus.uxicon.ui.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MeasureMultiLineWidthTextView extends AppCompatTextView {
    public MeasureMultiLineWidthTextView(Context context) {
        super(context);
    }

    public MeasureMultiLineWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureMultiLineWidthTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns 0 for a layout with no lines; the widths are fractional pixels.
     */
    public final float getMaxLineWidth(Layout layout) {
        float maxLineWidth = 0.0f;
        for (int i = 0; i < layout.getLineCount(); i++) {
            maxLineWidth = Math.max(layout.getLineWidth(i), maxLineWidth);
        }
        return maxLineWidth;
    }

    @Override // android.widget.TextView, android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        // Rounded up so the widest line still fits, e.g. lines of 120.3 and 98 px give 121.
        // Without a layout, the early return leaves the width from super in place.
        float maxLineWidth = getMaxLineWidth(layout);
        setMeasuredDimension((int) Math.ceil(maxLineWidth), getMeasuredHeight());
    }
}
