/*
 * Holds the envelope of a reply (a numeric code, message, type tag, request timestamp and a result
 * payload of any type) and converts it to and from JSON text under the keys code, msg, type,
 * reqTimestamp and result. Callers either parse received text with parseJson, or assemble a reply
 * through Builder, which derives the message from the code via ApiConstant and serialises it with
 * toJsonString. The bean classes beside it read the payload through getResult and convert it with
 * JsonHelper, so the payload may be a JSONObject, a JSONArray, a String or null.
 */
package com.android.launcher.folder.recommend.bean;

import android.text.TextUtils;

import com.android.launcher.folder.recommend.market.ApiConstant;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponse {
    int mCode;
    String mMsg;
    long mReqTimestamp;
    /**
     * Payload of the reply: parseJson stores whatever JSON value sits under result, while Builder
     * stores a JSONObject or JSONArray.
     */
    Object mResult;
    String mType;
    private static final String KEY_CODE = "code";
    private static final String KEY_MSG = "msg";
    private static final String KEY_RESULT = "result";
    private static final String KEY_REQ_ID = "reqTimestamp";
    private static final String KEY_TYPE = "type";

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public long getReqTimestamp() {
        return mReqTimestamp;
    }

    public Object getResult() {
        return mResult;
    }

    public String getType() {
        return mType;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }

    public void setReqTimestamp(long reqTimestamp) {
        this.mReqTimestamp = reqTimestamp;
    }

    public void setResult(Object result) {
        this.mResult = result;
    }

    public void setType(String type) {
        this.mType = type;
    }

    /**
     * putOpt skips null values, so a null msg, type or result is left out of the text rather than
     * written as null; any exception is swallowed and the keys added so far are still returned.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("code", getCode());
            object.putOpt("msg", getMsg());
            object.putOpt("type", getType());
            object.putOpt(KEY_REQ_ID, getReqTimestamp());
            object.putOpt("result", getResult());
        } catch (Throwable e) {
        }
        return object.toString();
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + this.mCode + ", msg='" + this.mMsg + "', type='" + this.mType + "', reqTimestamp='" + this.mReqTimestamp + "', result='" + this.mResult + "'}";
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Never returns null: on unparsable or null input the catch leaves a fresh instance with code
     * 0, timestamp 0 and null strings, and keys missing from valid JSON give 0, an empty string or
     * a null result.
     */
    public static ApiResponse parseJson(String json) {
        ApiResponse apiResponse = new ApiResponse();
        try {
            JSONObject object = new JSONObject(json);
            apiResponse.setCode(object.optInt("code"));
            apiResponse.setMsg(object.optString("msg"));
            apiResponse.setType(object.optString("type"));
            apiResponse.setReqTimestamp(object.optLong(KEY_REQ_ID));
            apiResponse.setResult(object.opt("result"));
        } catch (Throwable e) {
        }
        return apiResponse;
    }

    public static class Builder {
        private int mCode;
        private long mReqTimestamp;
        private Object mResult;
        private String mType;

        public ApiResponse build() {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.setCode(this.mCode);
            // A code whose message lookup is empty is replaced, e.g. building with code 7 and no
            // entry for it yields code Integer.MIN_VALUE and msg "unknown error code: 7".
            if (TextUtils.isEmpty(ApiConstant.getResponseMsgByCode(this.mCode))) {
                apiResponse.setCode(Integer.MIN_VALUE);
                apiResponse.setMsg("unknown error code: " + this.mCode);
            } else {
                apiResponse.setMsg(ApiConstant.getResponseMsgByCode(this.mCode));
            }
            // A type that was never set is stored as an empty string, so toJsonString still emits
            // the type key.
            String type = this.mType;
            if (type == null) {
                type = "";
            }
            apiResponse.setType(type);
            apiResponse.setReqTimestamp(this.mReqTimestamp);
            apiResponse.setResult(this.mResult);
            return apiResponse;
        }

        public String buildJsonString() {
            return build().toJsonString();
        }

        public Builder setCode(int code) {
            this.mCode = code;
            return this;
        }

        public Builder setJsonArrayResult(JSONArray result) {
            this.mResult = result;
            return this;
        }

        public Builder setJsonObjectResult(JSONObject result) {
            this.mResult = result;
            return this;
        }

        public Builder setReqTimestamp(long reqTimestamp) {
            this.mReqTimestamp = reqTimestamp;
            return this;
        }

        public Builder setType(String type) {
            this.mType = type;
            return this;
        }
    }
}
