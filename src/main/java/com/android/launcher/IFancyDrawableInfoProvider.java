package com.android.launcher;

import android.content.Context;

/**
 * 动态icon信息提供
 *
 */
public interface IFancyDrawableInfoProvider {

    /**
     * 获取动态icon数量
     *
     * @param context 上下文
     * @return 数量
     */
    int getFancyDrawableRawSize(Context context);
}
