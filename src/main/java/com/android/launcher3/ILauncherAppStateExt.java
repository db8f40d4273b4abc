/*
 * Declares a hook that can take over a launcher refresh-and-reload.
 */
package com.android.launcher3;

public interface ILauncherAppStateExt {
    /**
     * 拦截刷新Launcher实例回调
     * 若该回调返回true，则不会重启Launcher
     */
    boolean onInterceptRefreshAndReloadLauncher();
}
