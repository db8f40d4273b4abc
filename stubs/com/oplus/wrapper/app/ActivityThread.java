// Stand-in for the phone maker's wrapper SDK class over the framework ActivityThread.
package com.oplus.wrapper.app;

import android.app.Application;

public class ActivityThread {

    public static Application currentApplication() {
        return android.app.ActivityThread.currentApplication();
    }
}
