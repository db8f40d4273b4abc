/*
 * Encodes one business log call as a compact JSON object under the LogFieldKey names, adding the
 * current process name and pid. The stackTraceElement argument is not used, and the level is
 * stored as a number that LogDetailModel later maps to a name.
 */
package com.oplus.log.formatter;

import com.oplus.log.HLog;
import com.oplus.log.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe : 基础日志格式化
 *
 */
public class SimpleLogFormatter implements ISimpleFormatter {

    @Override
    public String format(String tag, String msg, byte logLevel, StackTraceElement stackTraceElement) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(LogFieldKey.MESSAGE_KEY, msg);
            jsonObject.put(LogFieldKey.TAG_KEY, tag);
            jsonObject.put(LogFieldKey.LEVEL_KEY, logLevel);
            jsonObject.put(LogFieldKey.PROCESS_NAME_KEY, AppUtil.myProcessName(AppUtil.getAppContext()));
            jsonObject.put(LogFieldKey.PROCESS_ID_KEY, android.os.Process.myPid());
        } catch (JSONException e) {
            HLog.e("SimpleLogFormatter", "format : " + e.toString());
            return "format exception:" + e.toString();
        }
        return jsonObject.toString();
    }
}
