/*
 * Carries the outcome of a remote query whose body is a Cursor. Code and message come from the
 * cursor's extras Bundle or from an error code chosen by the caller. The nested ResponseWrapper
 * picks the constructor and closes any cursor it does not keep, so only a cursor kept as the body
 * is left open.
 */
package com.oplus.dmp.sdk.connector.impl;

import android.database.Cursor;
import android.os.Bundle;

import com.oplus.dmp.sdk.connector.api.IResponse;

/**
 * The response entity definition with Cursor body, this object can either represent a successful or a failure result
 */
public class CursorResponse implements IResponse<Cursor> {

    private final String mMessage;
    private final int mCode;
    private final Cursor mData;

    private CursorResponse(int code, String messaged) {
        mMessage = messaged;
        mCode = code;
        mData = null;
    }

    public CursorResponse(Bundle data, Cursor body) {
        if (body == null) {
            mData = null;
            // Missing keys default to code 100 and message "unknown", the same values error(100)
            // produces.
            mCode = data.getInt("code", 100);
            mMessage = data.getString("message", "unknown");
        } else {
            mCode = data.getInt("code", 100);
            mMessage = data.getString("message", "unknown");
            mData = body;

            // The extras are replaced by the nested "data" bundle, so getBody().getExtras()
            // returns the payload rather than the code and message envelope, or null if "data" is
            // absent.
            Bundle internalBundle = data.getBundle("data");
            body.setExtras(internalBundle);
        }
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
    public Cursor getBody() {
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
     * The response body wrapper define for the CursorResponse
     */
    public static class ResponseWrapper implements IWrapper<Cursor> {

        @Override
        public CursorResponse wrap(Cursor cursor) {
            // Without extras there is no code to report, so the result is error 100.
            if (cursor.getExtras() == null) {
                cursor.close();
                return error(100);
            }
            // The extras are taken before close so code and message survive. For example, extras
            // holding code 5 give code 5 and a null body.
            if (cursor.getColumnCount() == 0) {
                Bundle extras = cursor.getExtras();
                cursor.close();
                return new CursorResponse(extras, null);
            }
            return new CursorResponse(cursor.getExtras(), cursor);
        }

        @Override
        public CursorResponse error(int code) {
            return new CursorResponse(code, "unknown");
        }

        @Override
        public CursorResponse exception(int code, Exception exception) {
            return new CursorResponse(code, exception.getMessage());
        }
    }
}
