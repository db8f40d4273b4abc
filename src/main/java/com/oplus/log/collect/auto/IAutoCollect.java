package com.oplus.log.collect.auto;

import android.content.Context;

/**
 * 用户日志自动收集
 */
public interface IAutoCollect extends IDataCollect {

    /**
     * Activity 启动
     *
     * @param context context
     */
    void onActivityStart(Context context);

    /**
     * Activity 停止
     *
     * @param context context
     */
    void onActivityStop(Context context);
}
