package com.android.launcher.settings;

import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.statusbar.COUIStatusBarResponseUtil;

/** Scrolls the settings list back to its first item when the status bar is tapped. */
public class ScrollToTopAction implements COUIStatusBarResponseUtil.StatusBarClickListener {
    private final RecyclerView mList;

    public ScrollToTopAction(RecyclerView list) {
        mList = list;
    }

    @Override
    public void onStatusBarClicked() {
        if (mList != null) {
            mList.smoothScrollToPosition(0);
        }
    }
}
