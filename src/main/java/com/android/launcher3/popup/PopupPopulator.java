package com.android.launcher3.popup;

/** Contains logic to know which shortcuts will be shown in the popup. */
public class PopupPopulator {

    public static final int MAX_SHORTCUTS = 4;

    private PopupPopulator() {
    }
}
