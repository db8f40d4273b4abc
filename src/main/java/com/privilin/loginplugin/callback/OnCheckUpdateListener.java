package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

public interface OnCheckUpdateListener {
    /**
     * 检查更新成功的回调
     * @param hasNewVersion 是否有新版本
     * @param isForce 是否是强更
     * @param hasNewNotice 是否有新的公告
     */
    public abstract void onCheckUpdateSuccess(boolean hasNewVersion, boolean isForce, boolean hasNewNotice);
    /**
     * 检查更新失败的回调
     * @param errorInfo 错误详情
     * @param updateType 更新类型
     */
    public abstract void onCheckUpdateFailed(ZHErrorInfo errorInfo, int updateType);
}
