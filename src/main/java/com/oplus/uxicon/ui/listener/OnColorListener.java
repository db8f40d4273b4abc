/*
 * Callback pair: one passes a list of MonoIconColorHelper.ColorItem with a string value, the other
 * a failure message.
 */
package com.oplus.uxicon.ui.listener;

import com.oplus.uxicon.ui.util.MonoIconColorHelper;

import java.util.ArrayList;

public interface OnColorListener {
    void onColorChange(ArrayList<MonoIconColorHelper.ColorItem> colorItems, String value);

    void onSeedColorFail(String message);
}
