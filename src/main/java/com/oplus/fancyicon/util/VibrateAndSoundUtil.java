/*
 * Decides whether keyguard sound and vibration should play by combining the ringer mode with two
 * system settings. The AudioManager is fetched on first use and cached. Both settings count as
 * enabled when unset, since 1 is the default. The setting is read only if the ringer mode check
 * passes.
 */
package com.oplus.fancyicon.util;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

public class VibrateAndSoundUtil {
    private static final String HAPTIC_FEEDBACK_ENABLED = "haptic_feedback_enabled";
    private static final String LOCKSCREEN_SOUNDS_ENABLED = "lockscreen_sounds_enabled";
    private AudioManager mAudioManager = null;
    private final Context mContext;

    public VibrateAndSoundUtil(Context context) {
        this.mContext = context;
    }

    private int getRingMode() {
        if (this.mAudioManager == null) {
            this.mAudioManager = (AudioManager) this.mContext.getSystemService("audio");
        }
        return this.mAudioManager.getRingerMode();
    }

    private boolean isLockSoundsEnabledInSystem() {
        return Settings.System.getInt(this.mContext.getContentResolver(), LOCKSCREEN_SOUNDS_ENABLED, 1) == 1;
    }

    private boolean isVibrationEnabledInSystem() {
        return Settings.System.getInt(this.mContext.getContentResolver(), HAPTIC_FEEDBACK_ENABLED, 1) == 1;
    }

    public boolean isKeyguardPlayingSoundsEnabled() {
        // Sound needs AudioManager.RINGER_MODE_NORMAL (2); vibration below is allowed in any mode
        // but RINGER_MODE_SILENT (0).
        return getRingMode() == 2 && isLockSoundsEnabledInSystem();
    }

    public boolean isKeyguardVibratingEnabled() {
        return getRingMode() != 0 && isVibrationEnabledInSystem();
    }
}
