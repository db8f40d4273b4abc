package com.garberex.appcompat.button.listener;

import com.garberex.appcompat.button.COUIButton;

/**
 * A custom listener for change size of {@link COUIButton}.
 */
public interface OnSizeChangeListener {

    /**
     * This method will be invoked when {@link COUIButton} has changed
     * the size of itself.
     *
     * @param view The COUIButton whose size has change.
     * @param w    The width of button.
     * @param h    The height of button.
     * @param oldW The old width size.
     * @param oldH The old height size.
     */
    void onSizeChanged(COUIButton view, int w, int h, int oldW, int oldH);
}
