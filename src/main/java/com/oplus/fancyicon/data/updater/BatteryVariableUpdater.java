/*
 * Turns battery-change broadcasts into two indexed number variables on the screen root,
 * battery_level and battery_state, and tells the root about the charge state. The constructor
 * registers the broadcast action with the base class and binds both variables to the root's
 * variable store. Each onNotify call reads the level and plug extras, clamps and stores the level,
 * derives a status code and tag, hands the tag to the root and then asks it to render. The plug
 * value from the last handled broadcast is kept between calls.
 */
package com.oplus.fancyicon.data.updater;

import android.content.Context;
import android.content.Intent;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.IndexedNumberVariable;

public class BatteryVariableUpdater extends NotifierVariableUpdater {
    private static final int LEVEL_100 = 100;
    private static final int LEVEL_20 = 20;
    public static final String TAG_NAME_BATTERYFULL = "BatteryFull";
    public static final String TAG_NAME_CHARGING = "Charging";
    public static final String TAG_NAME_LOWBATTERY = "BatteryLow";
    public static final String TAG_NAME_NORMAL = "Normal";
    public static final String USE_TAG = "Battery";
    private IndexedNumberVariable mBatteryLevel;
    private IndexedNumberVariable mBatteryStatus;
    /**
     * Holds the plug extra from the last handled broadcast; -1 means none has been handled yet.
     */
    private int mPlugged = -1;
    private ScreenElementRoot mRoot;

    public BatteryVariableUpdater(ScreenElementRoot screenElementRoot) {
        super("android.intent.action.BATTERY_CHANGED", screenElementRoot.getContext());
        this.mRoot = screenElementRoot;
        this.mBatteryLevel = new IndexedNumberVariable("battery_level", screenElementRoot.getVariables());
        this.mBatteryStatus = new IndexedNumberVariable("battery_state", this.mRoot.getVariables());
    }

    @Override // com.oplus.fancyicon.data.updater.NotifierVariableUpdater, com.oplus.fancyicon.NotifierManager.OnNotifyListener
    public void onNotify(Context context, Intent intent, Object data) {
        if (intent != null && intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
            int level = intent.getIntExtra("level", -1);
            int plugged = intent.getIntExtra("plugged", -1);
            // Any plug value other than 0 counts as charging, including the -1 used when the extra
            // is absent.
            boolean isCharging = plugged != 0;
            if (level != -1) {
                IndexedNumberVariable indexedNumberVariable = this.mBatteryLevel;
                // Levels above 100 are clamped, so 105 is stored as 100; a missing level (-1)
                // leaves the variable unchanged.
                if (level >= 100) {
                    level = 100;
                }
                indexedNumberVariable.set((double) level);
            }
            if (this.mPlugged != -1 || plugged != this.mPlugged) {
                this.mPlugged = plugged;
                String tag = "Normal";
                // 0 = normal, 1 = charging, 2 = low, 3 = full
                int status = 0;
                // Status choice: charging at 100 gives 3 and BatteryFull, charging below 100 gives
                // 1 and Charging, not charging at 20 or under gives 2 and BatteryLow, otherwise 0
                // and Normal; for example, unplugged at 15 gives 2.
                if (isCharging) {
                    if (level >= 100) {
                        status = 3;
                        tag = TAG_NAME_BATTERYFULL;
                    } else {
                        status = 1;
                        tag = TAG_NAME_CHARGING;
                    }
                } else if (level <= 20) {
                    status = 2;
                    tag = TAG_NAME_LOWBATTERY;
                }
                this.mBatteryStatus.set(status);
                ScreenElementRoot screenElementRoot = this.mRoot;
                if (screenElementRoot != null) {
                    // Exceptions from the root's callback are swallowed, so the render request
                    // below still runs.
                    try {
                        screenElementRoot.onRefreshBatteryInfo(tag, isCharging);
                    } catch (Exception ignored) {
                    }
                    this.mRoot.requestRender();
                }
            }
        }
    }
}
