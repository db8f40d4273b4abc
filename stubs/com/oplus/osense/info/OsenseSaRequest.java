// Stand-in for the phone maker's performance service SDK: a scene action request.
package com.oplus.osense.info;

public class OsenseSaRequest {
    private final String mPackageName;
    private final String mAction;
    private final int mTimeout;

    public OsenseSaRequest(String packageName, String action, int timeout) {
        mPackageName = packageName;
        mAction = action;
        mTimeout = timeout;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getAction() {
        return mAction;
    }

    public int getTimeout() {
        return mTimeout;
    }
}
