/*
 * Hosts LauncherIconFallenFragment and closes itself in two cases: a close broadcast naming this
 * activity, or a fold state change while the fold screen is expanded. The broadcast receiver and
 * the fold state callback are registered in onCreate and removed in onDestroy.
 */
package com.android.launcher.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.common.util.OplusFoldStateHelper;
import com.android.common.util.ScreenUtils;
import com.android.common.util.ToolbarUtils;
import com.android.launcher.OplusBaseAppCompatActivity;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

public class LauncherIconFallenSettingActivity extends OplusBaseAppCompatActivity
        implements OplusFoldStateHelper.OnFoldStateChangeCallback {

    private static final String TAG = "LauncherIconFallenSettingActivity";

    /**
     * Finishes only when the className extra equals getComponentName().toString(), which is the
     * ComponentInfo form rather than a flattened name, so senders must use that exact text. A
     * missing extra never matches.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String className = intent.getStringExtra("className");
            String localName = LauncherIconFallenSettingActivity.this.getComponentName().toString();
            LogUtils.d(LauncherIconFallenSettingActivity.TAG,
                    "onReceive,,extra:" + className + "className:" + localName);
            if (TextUtils.equals(className, localName)) {
                LauncherIconFallenSettingActivity.this.finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        ToolbarUtils.setStatusBarTransparentAndBlackFont(this);
        // Adds the fragment only on a fresh start; on recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new LauncherIconFallenFragment())
                    .commit();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.launcher.intent.action.CLOSE_ACTIVITY");
        // Only broadcasts with the CLOSE_ACTIVITY action added above reach the receiver.
        registerReceiver(this.mBroadcastReceiver, intentFilter, 2);
        LauncherSettingsUtils.initNavigationBar(this, getWindow());
        LauncherSettingsUtils.initToolbarWindow(this, false, true);
        LauncherSettingsUtils.adjustNavigationBar(this, findViewById(R.id.fragment_container));
        // getInstance may return null, in which case registration is skipped. onDestroy makes the
        // same check before removing the callback.
        OplusFoldStateHelper foldstateHelper = OplusFoldStateHelper.getInstance();
        if (foldstateHelper != null) {
            foldstateHelper.addCallBack(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(this.mBroadcastReceiver);
        OplusFoldStateHelper foldstateHelper = OplusFoldStateHelper.getInstance();
        if (foldstateHelper != null) {
            foldstateHelper.removeCallback(this);
        }
    }

    @Override
    public void onFoldStateChange(boolean isFolded) {
        // The isFolded argument is not read. The activity finishes whenever ScreenUtils reports
        // the fold screen as expanded at the time of the change.
        if (ScreenUtils.isFoldScreenExpanded()) {
            finish();
        }
    }
}
