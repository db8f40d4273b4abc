/*
 * Callback that receives the clicked view, its position and an arbitrary associated value.
 */
package com.android.launcher.togglebar.views;

import android.view.View;

public interface OnToggleItemClickListener {
    void onItemClick(View view, int position, Object value);
}
