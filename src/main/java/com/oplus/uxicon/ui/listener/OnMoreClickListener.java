/*
 * Callback interface with one no-argument method for a click on the more item.
 */
package com.oplus.uxicon.ui.listener;

public interface OnMoreClickListener {
    void onClickMore();
}
