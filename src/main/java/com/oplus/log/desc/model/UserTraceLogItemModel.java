/*
 * Turns one JSON trace record into a log line. parseFromJson reads the flag, time, thread id and
 * thread name from keys f, l, i and n. It hands the nested content string under c to LogFactory to
 * get the LogDetailModel. convert2log then renders the time, pid, thread, level name, tag and
 * message, and a header record yields no item.
 */
package com.oplus.log.desc.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oplus.log.desc.common.LogFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * describe : 日志明细model
 *
 */
public class UserTraceLogItemModel {

    /**
     * Flag value marking a header record, which parseFromJson turns into null.
     */
    private final int LOG_TYPE_HEADER = 1;
    private final String LOG_CONTENT = "c";
    private final String LOG_FLAG = "f";
    private final String LOG_TIME = "l";
    private final String LOG_THREAD_NAME = "n";
    private final String LOG_THREAD_ID = "i";

    /**
     * 日志id
     */
    private Integer id;
    /**
     * 日志类型
     */
    private Integer logFlag;
    /**
     * 日志记录时间
     */
    private Long time;
    /**
     * 当前线程名称
     */
    private String threadName;
    /**
     * 当前线程ID
     */
    private Long threadId;
    /**
     * 日志内容
     */
    private LogDetailModel logDetail;

    /**
     * Same line as convert2logV2 with a trailing newline, so lines can be written one after
     * another.
     */
    public String convert2log(){
        return   convert2logV2() + "\n";
    }
    /**
     * The timestamp is the stored time field, or the current time when none is stored; logDetail
     * must be set or this throws.
     */
    public String convert2logV2(){
        // A new formatter is made per call, so no formatter instance is shared between threads.
        // Example: pid 1234, thread 7 named main, level 4, tag Net and message ok give the
        // timestamp followed by 1234-7/main warn/Net:ok.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(time != null ? new Date(time) : new Date())
                +" "+logDetail.getPid()+"-"+threadId
                +"/"+threadName
                +" "+logDetail.getLevel(logDetail.getLevel())
                +"/"+logDetail.getTag()
                +":"+logDetail.getMessage();
    }

    public Integer getId() {
        return id;
    }

    public LogDetailModel getLogDetail() {
        return logDetail;
    }

    public Integer getLogFlag() {
        return logFlag;
    }

    public Long getThreadId() {
        return threadId;
    }

    public String getThreadName() {
        return threadName;
    }

    public Long getTime() {
        return time;
    }

    /**
     * Builds and returns a new item rather than filling this one, and leaves id unset; the f key
     * must be present, since it is unboxed for the comparison with the header flag.
     */
    public UserTraceLogItemModel parseFromJson(String result) {
        JSONObject jsonObject = JSON.parseObject(result);
        Integer f = jsonObject.getInteger(LOG_FLAG);
        if (f == LOG_TYPE_HEADER) {
            return null;
        } else {
            UserTraceLogItemModel logItem = new UserTraceLogItemModel();
            logItem.setTime(jsonObject.getLong(LOG_TIME));
            logItem.setThreadId(jsonObject.getLong(LOG_THREAD_ID));
            logItem.setThreadName(jsonObject.getString(LOG_THREAD_NAME));
            logItem.setLogFlag(f);
            logItem.setLogDetail(LogFactory.createLogDetail(logItem.getLogFlag(), jsonObject.getString(LOG_CONTENT)));
            return logItem;
        }
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLogDetail(LogDetailModel logDetail) {
        this.logDetail = logDetail;
    }

    public void setLogFlag(Integer logFlag) {
        this.logFlag = logFlag;
    }

    public void setThreadId(Long threadId) {
        this.threadId = threadId;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "UserTraceLogItemModel{"
            + "id=" + id
            + ", logFlag=" + logFlag
            + ", time=" + time
            + ", threadName='" + threadName + '\''
            + ", threadId=" + threadId
            + ", logDetail=" + logDetail
            + '}';
    }
}
