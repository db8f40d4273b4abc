package com.oplus.log.consts;

/**
 * log const
 */
public class OplusLogConfig {

    /**
     * 上传协议版本号
     */
    public static final String PROTOCOL_VERSION = "3";

    //日志文件后缀名，带点
    public static final String FILE_EXT = ".dog3";

    //老版本日志文件后缀名
    public static final String OLD_FILE_EXT1 = ".dog1";
    /**
     * Older log files may carry this or the ".dog1" suffix, while new files use ".dog3"; keep all
     * three when matching existing files so older logs are still found.
     */
    public static final String OLD_FILE_EXT2 = ".dog2";

    //zip 后文件后缀名
    public static final String ZIP_DIR = ".zip";

    //zip 最大大小 3M
    public static final long ZIP_MAX_SIZE = 3 * 1024 * 1024;

    //上报上传间隔时间
    public static final int REPORT_UPLOAD_INTERVAL_TIME = 60 * 1000;

    //重试延迟时间 2 秒
    public static final int RETRY_DELAY_TIME = 2 * 1000;

    //上传重试次数
    public static final int UPLOAD_RETRY_TIMES = 3;
}
