/*
 * Broadcast receiver that acts only on the ROM update config success action. When the intent's
 * config list contains morph_icons_whitelist, it runs MorphIconUpdater.updateMorphIcons with the
 * receiving context. Other actions, a missing list or a list without that entry are ignored.
 */
package com.oplus.uxicon.ui.rus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class RusBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, android.content.Intent intent) {
        // 检查intent是否为null以及其action是否匹配预期的广播
        if (intent != null && "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS".equals(intent.getAction())) {

            Log.d("RusBroadcastReceiver", "Receive RUS update");
            // Any exception from reading the extras or from the update is caught and logged at
            // debug level, so it never propagates out of onReceive.
            try {
                // 获取广播中包含的更新列表
                ArrayList<String> configList = intent.getStringArrayListExtra("ROM_UPDATE_CONFIG_LIST");

                // 检查更新列表是否包含特定的目标标识符"morph_icons_whitelist"
                if (configList != null && configList.contains("morph_icons_whitelist")) {
                    // 执行更新Morph图标的操作
                    MorphIconUpdater.updateMorphIcons(context);
                }
            } catch (Exception e) {
                // 捕获并记录更新过程中的异常
                Log.d("RusBroadcastReceiver", "RUS update exception: " + e.getMessage());
            }
        }
    }
}
