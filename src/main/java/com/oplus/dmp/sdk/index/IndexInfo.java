/*
 * Wraps the index service's JSON description of an index; the parsed object is used only when
 * printing.
 */
package com.oplus.dmp.sdk.index;

import android.text.TextUtils;

import com.oplus.dmp.sdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the index service tells of an index (its document count, size...), as the JSON it sends.
 */
public class IndexInfo {
    private static final String TAG = "IndexInfo";

    private final JSONObject mInfo;

    private IndexInfo(JSONObject info) {
        mInfo = info;
    }

    /**
     * The info of the service's JSON text, null when the text is empty or no JSON object.
     */
    public static IndexInfo parse(String info) {
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        try {
            // Text that is not a JSON object, such as [1], throws JSONException and gives null.
            return new IndexInfo(new JSONObject(info));
        } catch (JSONException e) {
            Logger.e(TAG, "parse failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    public String toString() {
        // Prints the compact JSON after the class name, as in IndexInfo{"count":3}.
        return "IndexInfo" + mInfo;
    }
}
