/*
 * Extends the inherited index proxy for one data source with two actions. onChanged packs changed
 * integer IDs into a Bundle under "identification" and sends it as an "onChanged" call through the
 * inherited send. requestPermission starts an activity by intent action to ask for access to this
 * proxy's resource.
 */
package com.oplus.dmp.sdk.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oplus.dmp.sdk.common.log.Logger;

import java.util.ArrayList;

/**
 * 本地索引代理类V2
 */
public class IndexProxyV2 extends IndexProxy {
    private static final String ACTION_START_PERMISSION_DIALOG =
            "com.oplus.dmp.action.REQUEST_PERMISSION";

    private static final String TAG = "IndexProxyV2";

    /**
     * 构造方法
     *
     * @param resource 数据源名
     */
    public IndexProxyV2(String resource) {
        super(resource);
    }

    /**
     * 通知数据变化
     *
     * @param ids 数据id
     * @return 是否成功
     */
    public boolean onChanged(int[] ids) {
        // Null or empty input counts as success and nothing is sent.
        if (ids == null || ids.length == 0) {
            Logger.w(TAG, "onChanged empty list:" + ids);
            return true;
        }
        Bundle bundle = new Bundle();
        bundle.putIntArray("identification", ids);
        boolean success = isSuccess(send("onChanged", bundle));
        Logger.i(TAG, "onChanged notify success:" + success);
        return success;
    }

    /**
     * 申请数据访问权限
     *
     * @param activity 申请时activity
     */
    public void requestPermission(Activity activity) {
        // A missing or finishing activity cannot start another activity, so the request is dropped
        // with only a log entry.
        if (activity == null || activity.isFinishing()) {
            Logger.e(TAG, "requestPermission activity is not exist!");
            return;
        }
        ArrayList<String> resources = new ArrayList<>();
        resources.add(getResource());
        Logger.i(TAG, "start PermissionDialogActivity, resources: " + resources);
        Intent intent = new Intent(ACTION_START_PERMISSION_DIALOG);
        // The permission dialog is launched with FLAG_ACTIVITY_NEW_TASK, so it opens as a new
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putStringArrayListExtra("resources", resources);
        activity.startActivity(intent);
    }
}
