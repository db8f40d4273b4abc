/*
 * TextView that marquee-scrolls its text without needing real focus.
 */
package com.privilin.payPlugin.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {
    public AlwaysMarqueeTextView(Context context) {
        super(context);
        setMovementMethod(ScrollingMovementMethod.getInstance());
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    /**
     * Reporting focus always keeps the marquee ellipsize running even when another view holds
     * focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
