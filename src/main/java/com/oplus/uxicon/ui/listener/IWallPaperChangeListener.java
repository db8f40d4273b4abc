/*
 * Callback interface with one no-argument method for wallpaper change notices.
 */
package com.oplus.uxicon.ui.listener;

public interface IWallPaperChangeListener {
    void onWallpaperChange();
}
