package com.oplus.log.nx.obus;

/**
 * Description: 关于统计Constans
 */
public class Constants {

    /**
     * 包含在Server的AppID、module_id、EVENT_GROUP、Event_Id
     *
     * @AppID 126900 HLOG统计应用注册ID
     * @moudle_id 126900 HLOG统计模块ID
     * @Event_grouping类型为 event_group: EVENT_LOG 职责是event日志分组
     * @Event1 Event_ID 126901 职责是COMS平台请求HLOG自动补发,自动上传log文件
     * @Event2 Event_ID 126902 职责是业务端请求上报log文件并入队
     * @Event3 Event_ID 126903 职责是业务模块自上报Event
     * @Event4 Event_ID 126904 职责是优化设计,预留Event以兼容不可预知的事件上报
     */
    public static final String HLOG_EVENT_GROUP = "event_log";
    /**
     * Event ids are sent as strings, and 126900 is also the numeric app id used by
     * StatisticsHelper and StatisticsManager. Keep these values aligned with the ids registered on
     * the server side.
     */
    public static final String LOG_COFNIG_EVENT_ID = "126900";
    public static final String LOG_UPLOAD_EVENT_ID = "126901";
    public static final String LOG_REPORT_EVENT_ID = "126902";
    public static final String LOG_CC_EVENT_ID = "126903";
    public static final String LOG_OTHER_EVENT_ID = "126904";

    /**
     * @Event Field1 traceId : 作为hlog日志上传接口的唯一标志,
     * 上传流水号,若无传String类型规定为空字符串
     * @Event field2 appVersionCode : Android客户端显示的版本名称
     * @Event field3 appName : appName名称
     * @Event field4 content: event上传日志详细信息
     * @Event field5 openid : 传入参数的用户key
     * @Event field6 status : event的上报状态,
     * 如 成功上报event：ok
     * 上报event过程中失败：failure
     */
    public static final String EVENT_ID_FIELD = "traceId";
    /**
     * These names become the keys of the map built by StatisticsHelper.getReportMap, so renaming
     * one changes what the server receives.
     */
    public static final String EVENT_APPVERSION_FIELD = "appVersionCode";
    public static final String EVENT_APPNAME_FIELD = "appName";
    public static final String EVENT_BUSINESS_FIELD = "business";
    public static final String EVENT_CONTENT_FIELD = "content";
    public static final String EVENT_OPENID_FIELD = "openid";
    public static final String EVENT_STATUS_FIELD = "status";


}
