/*
 * Adds no fields or overrides, so it behaves exactly like DefaultStoreParams and differs only in
 * its type.
 */
package com.android.launcher.download;

import storelauncher.DefaultStoreParams;

/**
 * The store parameters of the game center: DownloadAppsManager picks it when the download came
 * from the game center (host "gc"); the request itself is started by {@link DefaultStoreParams}.
 */
public class GameCenterStoreParams extends DefaultStoreParams {
    public GameCenterStoreParams() {
    }
}
