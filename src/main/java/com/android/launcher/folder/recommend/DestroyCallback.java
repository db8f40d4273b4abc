/*
 * Callback contract with one hook, run when its owner is destroyed.
 */
package com.android.launcher.folder.recommend;

public interface DestroyCallback {
    void onDestroy();
}
