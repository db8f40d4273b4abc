/*
 * Holds one business log entry rebuilt from compact JSON whose keys m, t, p, l and pid match
 * LogFieldKey. parseFromJson parses the string and fills this same instance through initLog.
 * getLevel(int) then turns the stored level number into a name for display.
 */
package com.oplus.log.desc.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * describe : 上层业务日志
 *
 */
public class LogDetailModel {
    private final String LOG_MESSAGE = "m";
    private final String LOG_TAG = "t";
    private final String LOG_PROCESS_NAME = "p";
    private final String LOG_CODE_LEVEL = "l";
    private final String LOG_PROCESS_ID = "pid";

    /**
     * 日志信息
     */
    private String message;
    /**
     * 日志TAG
     */
    private String tag;
    /**
     * 日志所在进程名称
     */
    private String processName;
    /**
     * 日志等级
     */
    private int level;
    /**
     * 进程ID
     */
    private String pid;

    public int getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public String getPid() {
        return pid;
    }

    public String getProcessName() {
        return processName;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The l key must be present, because the Integer from getInteger is unboxed into the int
     * field; a pid stored as a number comes back as its text through getString.
     */
    public void initLog(JSONObject jsonObject) {
        message = jsonObject.getString(LOG_MESSAGE);
        tag = jsonObject.getString(LOG_TAG);
        processName = jsonObject.getString(LOG_PROCESS_NAME);
        level = jsonObject.getInteger(LOG_CODE_LEVEL);
        pid = jsonObject.getString(LOG_PROCESS_ID);
    }

    /**
     * Overwrites all five fields of this instance and returns it, so the call can be chained.
     */
    public LogDetailModel parseFromJson(String c) {
        JSONObject jsonObject = JSON.parseObject(c);
        initLog(jsonObject);
        return this;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "LogDetailModel{"
            + "message='" + message + '\''
            + ", tag='" + tag + '\''
            + ", processName='" + processName + '\''
            + ", level=" + level
            + ", pid='" + pid + '\''
            + '}';
    }

    /**
     * Example: 4 gives warn and 1 gives verbose; any value outside 1 to 5 gives an empty string.
     */
    public String getLevel(int level) {
        switch (level) {
            case 5:
                return "error";
            case 4:
                return "warn";
            case 3:
                return "info";
            case 2:
                return "debug";
            case 1:
                return "verbose";
            default:
                return "";
        }
    }
}
