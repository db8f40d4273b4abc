/*
 * Collector lifecycle contract, with init to set up and destroy to release, each given a Context.
 */
package com.oplus.log.collect.auto;

import android.content.Context;

public interface IDataCollect {

    /**
     * 初始化
     */
    void init(Context context);

    /**
     * 销毁
     */
    void destroy(Context context);
}
