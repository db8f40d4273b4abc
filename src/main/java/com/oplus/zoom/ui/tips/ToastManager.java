/*
 * Shows a long toast saying the application is unsupported, only for type 2 and not on tablet
 * devices. The shared preference keyed by target stores the last type shown, so the toast appears
 * once per target while that stored value stays 2.
 */
package com.oplus.zoom.ui.tips;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.android.wm.shell.R;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.zoom.ui.common.UiLogUtils;
import com.oplus.zoom.ui.common.ZoomSharedPrefHelper;

public class ToastManager {

    private static final String TAG = "Tips";
    private Context mContext;

    public ToastManager(Context context) {
        mContext = context;
    }

    public void showCompatibilityToast(int type, int uid, String target, String component, Bundle bundle) {
        if (target == null) {
            UiLogUtils.w(TAG, "Failed to show toast: target is null");
            return;
        }
        UiLogUtils.d(TAG, "target:  " + target+", type ="+ type);
        // Every other type is logged and ignored.
        if(type==2){
            if(SplitToggleHelper.getInstance().isTabletDevice()){
                return;
            }
            // A target with no stored value reads 0, so its first type-2 request shows the toast
            // and then records 2.
            if (ZoomSharedPrefHelper.getInt(mContext, target, 0) != type) {
                Toast.makeText(mContext, mContext.getString(R.string.zoom_unsupport_application), Toast.LENGTH_LONG).show();
                ZoomSharedPrefHelper.putInt(mContext, target, type);
            }
        }
    }
}
