// Stand-in for the phone maker's framework parcel com.oplus.app.OplusAppInfo: one app on top, with
// its task and windowing mode.
package com.oplus.app;

import android.content.pm.ApplicationInfo;

public class OplusAppInfo {
    public ApplicationInfo appInfo;
    public int taskId;
    public int windowingMode;
}
