/*
 * Wraps AudioManager for the music-stream volume and for a mute state held as the ringer mode.
 * setStreamMute switches between silent and normal, isMute reads the mode back, and setVolume
 * leaves silent mode before applying a level. One lazily created instance is shared through
 * getInstance. A single listener can be attached with a context; attaching registers a receiver
 * for mute and volume broadcasts, which report to that listener until unRegisterReceiver or
 * removeInstance detaches it.
 */
package com.cyrolor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.TextUtils;

public class VolumeControlUtils {
    private final static String TAG = VolumeControlUtils.class.getSimpleName();
    /**
     * Shared instance, created on the first getInstance and dropped by removeInstance.
     */
    private static VolumeControlUtils pThis = null;
    /**
     * Kept so unRegisterReceiver can unregister with the same context that registered.
     */
    private Context mContext = null;

    public static VolumeControlUtils getInstance() {
        if (null == pThis) {
            pThis = new VolumeControlUtils();
        }
        return pThis;
    }

    /**
     * Detaches any listener first, so the next getInstance starts with a fresh instance and no
     * receiver.
     */
    public static void removeInstance() {
        if (null != pThis) {
            pThis.unRegisterReceiver();
        }
        pThis = null;
    }
    public interface VolumeControlInterface {
        public void onVolume(int arg);
        public void onMute(boolean arg);
    }
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null == action) {
                return;
            }
            // McuMuteState 1 means muted. Any other value, including a missing extra read as 0,
            // reports unmuted and then also reports the current music volume.
            if (TextUtils.equals("xy.android.mute", action)) {
                int nMuteStatus = 0;
                nMuteStatus = intent.getIntExtra("McuMuteState", 0);
                if (null != mVolumeControlInterface) {
                    mVolumeControlInterface.onMute((1 == nMuteStatus) ? true : false);
                    if (1 != nMuteStatus) {
                        int volume = getVolume(context);
                        mVolumeControlInterface.onVolume(volume);
                    }
                }
            } else if (TextUtils.equals("xy.android.main.volume.changed", action) || TextUtils.equals("android.media.VOLUME_CHANGED_ACTION", action)) {
                // A volume carried in the extra is forwarded as sent; otherwise the music stream
                // volume is read, so the platform's own volume broadcast also reaches the
                // listener.
                if (intent.hasExtra("McuMainVolume")) {
                    int volume = intent.getIntExtra("McuMainVolume", 0);
                    if (null != mVolumeControlInterface) {
                        mVolumeControlInterface.onVolume(volume);
                    }
                } else {
                    if (null != mVolumeControlInterface) {
                        int volume = getVolume(context);
                        mVolumeControlInterface.onVolume(volume);
                    }
                }
            }
        }
    };
    /**
     * Set when the receiver is registered and cleared when it is unregistered; both methods test
     * it to avoid doing either twice.
     */
    private VolumeControlInterface mVolumeControlInterface = null;
    private VolumeControlUtils() {
        
    }

    public void setVolumeControlInterface(VolumeControlInterface callback, Context context) {
        // Only the first listener is kept; later calls are ignored until unRegisterReceiver clears
        // it.
        if (null == mVolumeControlInterface) {
            mVolumeControlInterface = callback;
            mContext = context;
            // 初始化广播
            IntentFilter filter = new IntentFilter();
            filter.addAction("xy.android.mute");
            filter.addAction("xy.android.main.volume.changed");
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            mContext.registerReceiver(mBroadcastReceiver, filter);
        }
    }
    public void unRegisterReceiver() {
        if (null != mVolumeControlInterface) {
            mVolumeControlInterface = null;
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }
    /**
     * 设置音乐音量
     * 
     * @param step
     */
    public void setVolume(int step, Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = mAudioManager.getRingerMode();
        int nTempVolume = step;
        // Leaving silent mode first means any volume change also ends the mute that isMute
        // reports.
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
        // values of 100 and above carry an offset of 100
        if (step >= 100) {
            nTempVolume -= 100;
        }
        // Example: step 115 sets level 15, and step 15 also sets 15. Flags 0 requests no volume
        // panel or sound.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nTempVolume, 0);
    }

    @SuppressWarnings("deprecation")
    public void setStreamMute(boolean bMute, Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Mute is expressed as the ringer mode rather than a stream mute, which is what isMute
        // reads back.
        mAudioManager.setRingerMode(bMute ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
    }
    /**
     * 获取当前模拟器音量
     * 
     * @param
     * @return int 当前媒体音量值
     */
    public int getVolume(Context context) {
        int nCurrVolume = 0;
        try {
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            nCurrVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
        }
        // If the AudioManager call throws, the result stays at 0.
        return nCurrVolume;
    }

    /**
     * 获取模拟器最大音量
     * 
     * @param
     * @return int 当前媒体最大音量值
     */
    public int getStreamMaxVolume(Context context) {
        // 40 is returned only when no context is given.
        int nMaxVolume = 40;
        if (null != context) {
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);        
            nMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return nMaxVolume;
    }
    
    @SuppressWarnings("deprecation")
    public boolean isMute(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }
}
