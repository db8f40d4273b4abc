/*
 * Writes the request with JSONStringer in one fixed order of keys. For example,
 * getPassRequest("a", "d", 3) gives
 * {"input_code":"","input_datas":[{"sourceid":"3","account":"a","did":"d"}]}.
 */
package com.tortafen.lib.telematics.web;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Builds the GetPass request: {"input_code": "", "input_datas": [{sourceid, account, password, did}]},
 * leaving out what is not given.
 */
public class JsonPasrser {

    public static String getPassRequest(String account, String deviceId, int sourceId) {
        // The null password leaves the password key out.
        return getPassRequestByPhone(account, null, deviceId, sourceId);
    }

    public static String getPassRequestByPhone(String account, String password, String deviceId, int sourceId) {
        try {
            JSONStringer jsonText = new JSONStringer();
            jsonText.object();
            jsonText.key("input_code").value("");
            jsonText.key("input_datas");
            jsonText.array();
            jsonText.object();
            // The number is written as a string, so 3 becomes "3".
            jsonText.key("sourceid").value(String.valueOf(sourceId));
            // A null account leaves its key out rather than writing a JSON null.
            if (account != null) {
                jsonText.key("account").value(account);
            }
            if (password != null) {
                jsonText.key("password").value(password);
            }
            jsonText.key("did").value(deviceId);
            jsonText.endObject();
            jsonText.endArray();
            jsonText.endObject();
            return jsonText.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error is logged and gives an empty text instead of throwing.
            return "";
        }
    }
}
