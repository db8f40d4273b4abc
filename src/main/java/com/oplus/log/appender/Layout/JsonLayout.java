/*
 * Renders a logging event as a JSON-style object string with Time, Method, Thread, Tag and Message
 * keys. Time appears only for positive timestamps, and Thread only when a thread name is present.
 * A static helper parses text into a JSONObject.
 */
package com.oplus.log.appender.Layout;

import android.text.TextUtils;

import com.oplus.log.HLog;
import com.oplus.log.collect.LoggingEvent;
import com.oplus.log.util.BaseInfoUtil;

import stringutil.LogMessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLayout extends Layout {
    /**
     * Logs the parse error and returns null instead of throwing when the text is not valid JSON.
     */
    public static JSONObject convertJSON(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            HLog.e("JsonLayout", LogMessageBuilder.newBuilder("JSONObject : ").append(e.toString()).toString());
            return null;
        }
    }

    @Override
    public String format(LoggingEvent loggingEvent) {
        StringBuilder newBuilder = LogMessageBuilder.newBuilder("{");
        if (loggingEvent.getTimeStamp() > 0) {
            newBuilder.append("\"Time\":\"");
            newBuilder.append(BaseInfoUtil.convertTime(loggingEvent.getTimeStamp()));
            newBuilder.append("\",");
        }
        newBuilder.append("\"Method\":\"");
        newBuilder.append(BaseInfoUtil.convertMethod(loggingEvent.getPriority()));
        newBuilder.append("\",");
        if (!TextUtils.isEmpty(loggingEvent.getThreadName())) {
            newBuilder.append("\"Thread\":\"");
            newBuilder.append(loggingEvent.getThreadName());
            newBuilder.append("\",");
        }
        newBuilder.append("\"Tag\":\"").append(loggingEvent.getTag()).append("\",");
        // Message is the last pair and closes the object, which is why every earlier pair ends
        // with a comma.
        newBuilder.append("\"Message\":\"").append(loggingEvent.getMessage()).append("\"}");
        return newBuilder.toString();
    }
}
