/*
 * Restores launcher-side settings when the settings framework asks for a recovery. It resets the
 * taskbar settings, then on RLM devices the pull-up data (when pull-up is supported) and the tool
 * switch, then the phone manager entrance switch and the memory info display switch.
 */
package com.oplus.quickstep.locksetting;

import android.content.Context;

import com.android.common.config.FeatureOption;
import com.android.launcher.custom.OplusToolUtils;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.android.launcher3.taskbar.TaskbarSettingsConfig;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.memory.MemoryInfoManager;
import com.oplus.quickstep.phonemanagerentrance.PhoneManagerEntranceManger;
import com.oplus.settingslib.service.RecoveryService;

public class LockSettingRecoveryService extends RecoveryService {
    private static final String TAG = "LockSettingRecoveryService";

    @Override
    public boolean doRecoveryOperation(Context context) {
        LogUtils.d("", TAG, "doRecoveryOperation");
        TaskbarSettingsConfig.get(context).resetTaskbarSettings();
        if (FeatureOption.isRLMDevice()) {
            if(PullUpOperatorManager.getInstance().isSupportPullUp()) {
                PullUpOperatorManager.getInstance().recoveryData(context);
            }
            OplusToolUtils.INSTANCE.recoverySwitch(context);
        }
        PhoneManagerEntranceManger.Companion.getInstance(context).recoveryPhoneManagerSwitch();
        // Only the memory info result is returned; the earlier steps report nothing back, so their
        // outcome does not change the result.
        return MemoryInfoManager.getInstance(context).recoveryDisplaySwitch();
    }
}
