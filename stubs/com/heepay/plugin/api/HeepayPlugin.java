// Stand-in for the Heepay payment plugin: it is not in the program, so no payment starts.
package com.heepay.plugin.api;

import android.app.Activity;

public class HeepayPlugin {
    public static void pay(Activity activity, String params) {
    }
}
