package com.oplus.log.consts;

/**
 * log sender const
 */
public class LogSenderConst {

    /**
     * 结构化日志变量名：时间戳
     */
    public static final String TS = "ts";

    /**
     * 结构化日志变量名：program
     */
    public static final String Program = "program";

    /**
     * 结构化日志变量名：rom 版本
     */
    public static final String ROMVERSION = "romVersion";

    /**
     * 结构化日志变量名：specificId
     */
    public static final String SPECIFICID = "specificId";

    /**
     * 结构化日志变量名：业务版本号
     */
    public static final String BUSINESSVERSION = "businessVersion";

    /**
     * 结构化日志变量名：上传协议版本号
     */
    public static final String PROTOCOLVERSION = "protocolVersion";

    /**
     * 结构化日志变量名：文件名称
     */
    public static final String FILENAME = "fileName";

    /**
     * 结构化日志变量名：子名称
     */
    public static final String SUBTYPE = "subType";

    /**
     * 结构化日志变量名：IMEI
     */
    public static final String IMEI = "imei";

    /**
     * 结构化日志变量名：OPENID
     */
    public static final String OPENID = "openId";

    /**
     * 结构化日志变量名：ERRORCODE
     */
    public static final String ERRORCODE = "errorCode";

    /**
     * 结构化日志变量名：ERRORMSG
     */
    public static final String ERRORMSG = "errorMsg";

    /**
     * 结构化日志变量名：TRACEPKG
     */
    public static final String TRACEPKG = "tracePkg";

    /**
     * 结构化日志变量名：终端型号
     */
    public static final String MODEL = "model";

    /**
     * 结构化日志变量名：终端品牌
     */
    public static final String BRAND = "brand";

    /**
     * 结构化日志变量名：上报原因
     */
    public static final String REPORTREASON = "reportReason";

    /**
     * 结构化日志变量名：终端系统版本
     */
    public static final String OSVERSION = "osVersion";

    /**
     * 结构化日志变量名：Android 版本
     */
    public static final String ANDROIDVERSION = "androidVersion";

}
