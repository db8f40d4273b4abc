/*
 * Holds one exception event record (app id, event group, event id, event time and reason) and
 * converts it to and from a JSON object string. fromJson and toJson use the same five snake_case
 * keys, so the output of toJson parses back through fromJson. Null strings are written as empty
 * strings, so a round trip turns a null field into "". Bad input makes fromJson return null
 * instead of throwing.
 */
package com.oplus.drs.rom.sdk.comm.exception;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionInfo {
    private String appId;

    private String eventGroup;

    private String eventId;

    private long eventTime;

    private String reason;

    /**
     * Leaves every string field null and eventTime 0; fromJson builds on this and then fills each
     * field.
     */
    public ExceptionInfo() {}

    public ExceptionInfo(String appId, String eventGroup, String eventId, long eventTime, String reason) {
        this.appId = appId;
        this.eventGroup = eventGroup;
        this.eventId = eventId;
        this.eventTime = eventTime;
        this.reason = reason;
    }

    /**
     * Returns null for null, empty or unparseable input. Missing keys fall back to "" or 0, so a
     * parsed object has no null string fields; for example {"app_id":"a"} yields appId "a",
     * eventTime 0 and "" for the rest.
     */
    public static ExceptionInfo fromJson(String json) {
        if (json != null && !json.isEmpty()) {
            ExceptionInfo exceptionInfo;
            try {
                JSONObject jsonObject = new JSONObject(json);
                exceptionInfo = new ExceptionInfo();
                exceptionInfo.appId = jsonObject.optString("app_id", "");
                exceptionInfo.eventGroup = jsonObject.optString("event_group", "");
                exceptionInfo.eventId = jsonObject.optString("event_id", "");
                exceptionInfo.eventTime = jsonObject.optLong("event_time", 0L);
                exceptionInfo.reason = jsonObject.optString("reason", "");
            } catch (JSONException e) {
                return null;
            }
            return exceptionInfo;
        }
        return null;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getEventGroup() {
        return this.eventGroup;
    }

    public String getEventId() {
        return this.eventId;
    }

    public long getEventTime() {
        return this.eventTime;
    }

    public String getReason() {
        return this.reason;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEventGroup(String eventGroup) {
        this.eventGroup = eventGroup;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Writes all five keys, with null fields replaced by "", and falls back to "{}" if a put
     * throws JSONException.
     */
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_id", (this.appId == null) ? "" : this.appId);
            jsonObject.put("event_group", (this.eventGroup == null) ? "" : this.eventGroup);
            jsonObject.put("event_id", (this.eventId == null) ? "" : this.eventId);
            jsonObject.put("event_time", this.eventTime);
            jsonObject.put("reason", (this.reason == null) ? "" : this.reason);
            return jsonObject.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
