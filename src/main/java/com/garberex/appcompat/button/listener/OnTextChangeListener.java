package com.garberex.appcompat.button.listener;

import com.garberex.appcompat.button.COUIButton;

/**
 * A custom listener for change text of {@link COUIButton}.
 */
public interface OnTextChangeListener {

    /**
     * This method will be invoked when {@link COUIButton} has changed
     * the text of itself.
     *
     * @param view The COUIButton whose text has change.
     */
    void onTextChanged(COUIButton view);
}
