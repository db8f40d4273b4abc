// Stand-in for the cyjh util library (com.cyjh.util), not served by a registry.
package com.cyjh.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
