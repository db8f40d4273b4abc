/*
 * Callbacks from the keyboard widget: input finished, last character deleted, or everything
 * cleared.
 */
package com.tortafen.account.widget;

/**
 * Told of the keys pressed on the KeyBoardWidget.
 */
public interface KeyboardPressListener {
    void OnInputDone(CharSequence input);

    void OnDeleteLastChar();

    void onPressClear();
}
