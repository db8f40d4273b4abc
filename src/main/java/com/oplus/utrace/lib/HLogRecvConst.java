/*
 * Holds the action string and extra key names for log upload requests, such as business, time
 * range and trace id; the private constructor leaves INSTANCE as the only instance.
 */
package com.oplus.utrace.lib;

/**
 * 应用层日志接收侧常量
 */
public final class HLogRecvConst {

    public static final String PUSH_TO_UPLOAD_ACTION = "com.oplus.garsatia.log.upload";

    public static final String KEY_USE_WIFI = "useWifi";

    public static final String KEY_BUSINESS = "business";

    public static final String KEY_START_TIME = "startTime";

    public static final String KEY_END_TIME = "endTime";

    public static final String KEY_TRACE_ID = "traceId";

    public static final HLogRecvConst INSTANCE = new HLogRecvConst();

    private HLogRecvConst() {
    }

}
