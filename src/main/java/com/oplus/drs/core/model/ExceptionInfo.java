/*
 * Holds one exception event (app, group, id, time, reason) and converts it to and from a flat JSON
 * object with snake_case keys. toJson writes null strings as "", so a round trip through fromJson
 * gives "" where the object had null. fromJson returns null for null, empty or unparseable input
 * and fills absent keys with "" or 0.
 */
package com.oplus.drs.core.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionInfo {
    private String appId;
    private String eventGroup;
    private String eventId;
    private long eventTime;
    private String reason;

    /**
     * Used by fromJson, which fills the fields through the setters.
     */
    public ExceptionInfo() {}

    public ExceptionInfo(String appId, String eventGroup,  String eventId, long eventTime, String reason) {
        this.appId = appId;
        this.eventGroup = eventGroup;
        this.eventId = eventId;
        this.eventTime = eventTime;
        this.reason = reason;
    }

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }

    public String getEventGroup() { return eventGroup; }
    public void setEventGroup(String eventGroup) { this.eventGroup = eventGroup; }

    public String getEventId() { return eventId; }
    public void setEventId(String eventId) { this.eventId = eventId; }

    public long getEventTime() { return eventTime; }
    public void setEventTime(long eventTime) { this.eventTime = eventTime; }

    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }

    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put with a null value removes the key, so "" is written to keep all five
            // keys present in the output.
            jsonObject.put("app_id", appId != null ? appId : "");
            jsonObject.put("event_group", eventGroup != null ? eventGroup : "");
            jsonObject.put("event_id", eventId != null ? eventId : "");
            jsonObject.put("event_time", eventTime);
            jsonObject.put("reason", reason != null ? reason : "");
            return jsonObject.toString();
        } catch (JSONException e) {
            // fromJson reads this as a record with empty strings and event_time 0.
            return "{}";
        }
    }

    public static ExceptionInfo fromJson(String jsonString) {
        // Checked first because the JSONObject constructor would throw on empty input and fail on
        // null.
        if (jsonString == null || jsonString.isEmpty()) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            ExceptionInfo info = new ExceptionInfo();
            info.setAppId(jsonObject.optString("app_id", ""));
            info.setEventGroup(jsonObject.optString("event_group", ""));
            info.setEventId(jsonObject.optString("event_id", ""));
            // A missing or non-numeric value gives 0, the same as an unset event time.
            info.setEventTime(jsonObject.optLong("event_time", 0));
            info.setReason(jsonObject.optString("reason", ""));
            return info;
        } catch (JSONException e) {
            // Callers must handle null both here and for empty input; no partial object is
            // returned.
            return null;
        }
    }
}
