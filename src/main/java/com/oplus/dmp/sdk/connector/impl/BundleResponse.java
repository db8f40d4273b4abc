/*
 * Holds the outcome of a remote call whose body is a Bundle. The outcome is either unpacked from
 * the returned Bundle or built from an error code and message. The nested ResponseWrapper is the
 * only factory: wrap reads a non-null result, while error and exception build responses with no
 * body. The constructors are private, so instances come only from this class and its wrapper.
 */
package com.oplus.dmp.sdk.connector.impl;

import android.os.Bundle;

import com.oplus.dmp.sdk.connector.api.IResponse;

/**
 * The response entity definition with Bundle body, this object can either represent a successful or a failure result
 */
public class BundleResponse implements IResponse<Bundle> {

    private final String mMessage;
    private final int mCode;
    private final Bundle mData;

    private BundleResponse(int code, String messaged) {
        mMessage = messaged;
        mCode = code;
        mData = null;
    }

    private BundleResponse(Bundle data) {
        // A reply without "code" reports 0 and "success", and a missing "data" leaves the body
        // null; a null data argument throws NullPointerException.
        mCode = data.getInt("code", 0);
        mMessage = data.getString("message", "success");
        mData = data.getBundle("data");
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public Bundle getBody() {
        return mData;
    }

    @Override
    public String toString() {
        StringBuilder sbDes = new StringBuilder(getClass().getSimpleName());
        sbDes.append(":{code:")
                .append(mCode)
                .append(", message:")
                .append(mMessage)
                .append(", data:");
        sbDes.append(mData == null ? "null" : mData.toString())
                .append("}");
        return sbDes.toString();
    }

    /**
     * The response body wrapper define for the BundleResponse
     */
    public static class ResponseWrapper implements IWrapper<Bundle> {

        @Override
        public BundleResponse wrap(Bundle wrapped) {
            return new BundleResponse(wrapped);
        }

        @Override
        public BundleResponse error(int code) {
            return new BundleResponse(code, "unknown");
        }

        @Override
        public BundleResponse exception(int code, Exception exception) {
            // Exceptions without a message leave mMessage null, which toString prints as "null".
            return new BundleResponse(code, exception.getMessage());
        }
    }
}
