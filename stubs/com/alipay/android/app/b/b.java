// Stand-in for the Alipay SDK's device helper: the device model; no Alipay device id here.
package com.alipay.android.app.b;

import android.content.Context;
import android.os.Build;

public class b {
    public static String getModel() {
        return Build.MODEL;
    }

    public static String a(Context context) {
        return "";
    }
}
