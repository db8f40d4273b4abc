package com.oplus.log.config;

/**
 * Callback into the host that supplies trace context and receives config JSON.
 */
public interface IDynConfig {

    /**
     * 获取 trace 上下文
     */
    String getTraceContext();

    /**
     * 日志配置回调
     *
     * @param config 配置信息
     */
    void setNxLogConfig(String config);
}
