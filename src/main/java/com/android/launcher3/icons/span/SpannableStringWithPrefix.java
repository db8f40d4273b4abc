/*
 * Builds label text that begins with an image prefix: a placeholder character is put in front of
 * the label and covered by an ImagePrefixSpan that draws the icon centered against the text. build
 * can shrink the icon to the TextView's text size. It also records the label without the
 * placeholder, which getOriginText returns.
 */
package com.android.launcher3.icons.span;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.oplus.basecommon.log.LogUtils;

public class SpannableStringWithPrefix extends SpannableString {
    private static final String TAG = "SpannableStringWithPrefix";
    private String mOriginText;
    private Drawable mPrefixDrawable;
    private ImagePrefixSpan mImagePrefixSpan;

    public static final int PREFIX_PLACEHOLDER_SIZE = 1;

    private SpannableStringWithPrefix(CharSequence text) {
        super(text);
    }

    public static SpannableStringWithPrefix build(CharSequence label, Drawable icon,
                                                  TextView txtView, boolean bAdaptIconToTextSize) {
        SpannableStringWithPrefix ret;

        float fTxtSize = txtView.getTextSize();
        // When the text size is zero, no prefix is added, and a label that is already a prefix
        // string is returned unchanged.
        if (0.0f == fTxtSize) {
            if (label instanceof SpannableStringWithPrefix) {
                ret = (SpannableStringWithPrefix) label;
            } else {
                ret = new SpannableStringWithPrefix(label);
            }
        } else {
            if (bAdaptIconToTextSize) {
                int newIconHeight = icon.getIntrinsicHeight();
                int newIconWidth = icon.getIntrinsicWidth();
                // Only icons taller than the text are shrunk, and the aspect ratio is kept: a 48
                // by 32 icon with 24px text becomes 36 by 24.
                if (newIconHeight > 0) {
                    float oldIconHeight = newIconHeight;
                    if (oldIconHeight > fTxtSize) {
                        newIconHeight = (int) fTxtSize;
                        newIconWidth = (int) (newIconHeight * (newIconWidth / oldIconHeight));
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, String.format("appendDrawableToLabelPrefix reset drawable size. oW=%d,oH=%d,nW=%d,nH=%d",
                                    icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), newIconWidth, newIconHeight));
                        }
                    }
                }
                // Bounds are set only when adapting; otherwise the icon keeps the bounds it
                // already has, and the span draws with those.
                icon.setBounds(0, 0, newIconWidth, newIconHeight);
            }

            // The leading "@" is the placeholder character covered by the prefix image span
            ret = new SpannableStringWithPrefix("@" + label, icon);
        }
        ret.setOriginText(String.valueOf(label));
        return ret;
    }

    private void setOriginText(String origin) {
        mOriginText = origin;
    }

    public String getOriginText() {
        return mOriginText;
    }

    private SpannableStringWithPrefix(CharSequence text, Drawable icon) {
        super(text);
        mPrefixDrawable = icon;
        mImagePrefixSpan = new ImagePrefixSpan(icon, ImageSpan.ALIGN_CENTER);
        // The span covers only the placeholder at index 0; its exclusive ends keep text inserted
        // next to it out of the span.
        setSpan(mImagePrefixSpan, 0, PREFIX_PLACEHOLDER_SIZE, SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public interface ITextAppearanceChangedListener {
        void onTextAppearanceChanged(int textSize);
    }
}
