package com.oplus.log.consts;

/**
 * upload code
 */
public class UploadCode {

    /**
     * 成功
     */
    public static final int OK = 100;

    /**
     * 成功，剩余文件超过预设值
     */
    public static final int OK_WITH_OVER_SIZE = 101;

    /**
     * 成功，但有文件异常
     */
    public static final int OK_WITH_FILE_EXCEPTION = 102;

    /**
     * 未匹配到文件
     */
    public static final int NO_MATCH_FILE = -101;

    /**
     * 日志文件目录异常
     */
    public static final int ZIP_DIR_ERROR = -102;

    /**
     * 日志文件 null
     */
    public static final int ZIP_FILE_NULL = -103;

    /**
     * ZIP 过程 IO 异常
     */
    public static final int ZIP_IO_ERROR = -104;

    /**
     * 上传 zip 为空
     */
    public static final int ZIP_FILE_EMPTY = -105;

    /**
     * 上传响应异常
     */
    public static final int UPLOAD_RESPONSE_ERROR = -110;

    /**
     * 网络异常
     */
    public static final int UPLOAD_NETWORK_IO_EXCEPTION = -111;

    /**
     * 等待 wifi 环境
     */
    public static final int NEED_WIFI = -121;

    /**
     * 未知异常
     */
    public static final int UNKNOWN_ERROR = -1;

}
