// Stand-in for the sign-in SDK's event report to its statistics server: nothing is sent.
package com.privilin.loginplugin.protocols;

import android.content.Context;

public class EventReportProtocol {
    public EventReportProtocol(Context context) {
    }

    public void report(String type, String event, String params, Context context) {
    }

    public void reportEvent(String type, String event, String params, Context context) {
    }
}
