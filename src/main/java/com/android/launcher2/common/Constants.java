/*
 * Holds shared constant values: broadcast action strings, integer message and source codes, media
 * status codes and string keys that other launcher classes refer to by name; it has no behavior of
 * its own.
 */
package com.android.launcher2.common;

public class Constants {
    public static final String AUTO_NAVI_RECEIVER = "AUTONAVI_STANDARD_BROADCAST_SEND";
    /**
     * Evaluates to 60000.
     */
    public static final int NAVI_DEFAULT_TIME_OUT = 60 * 1000;
    public static final int REQUEST_CODE_PERMISSION = 100;
    public static final int ADVANCE_MSG = 0x0001;
    public static final int WHAT_NAVI_STATUS = 2;

    public static final String SYNC_LAUNCHER_ACTION = "com.launcher2.radio.net";//音乐电台同步
    public static final String ACTION_LAUNCHER_CMD = "com.android.launcher";//launchercmd
    public static final String MUSIC_INFO = "com.tw.launcher.musicinfo";//launcherCMD  mediaplayer musicinfo
    public static final String MUSIC_INFO_1 = "com.tw.launcher.musicimage";//music 专辑图片

    /**
     * The source codes are distinct values (1, 3 and 8), so a received code can be matched against
     * them with plain equality checks.
     */
    public static final int SOURCE_RADIO = 0x0001;
    public static final int SOURCE_MUSIC = 0x0003;
    public static final int SOURCE_BT_MUSIC = 0x0008;
    public static final int UID_MSG = 0xFFF1;
    public static final int SOURCE_TYPE_MSG = 0x0301;
    public static final int MEDIA_TYPE_RADIO_MSG = 0x0401;
    public static final int HEAD_LIGHT_MSG = 0x0204;
    public static final int POWER_MSG = 0x0202;
    public static final int REQUEST_GPS_MSG = 0xFF01;
    public static final int REVERSE_MSG = 0x9F1C;
    public static final int MEDIA_TYPE_MUSIC_MSG = 0x9F00;
    /**
     * Media status codes run consecutively from 0 for play to 5 for stop, each value distinct, so
     * they can serve directly as switch cases.
     */
    public static final int MEDIA_STATUS_PLAY = 0;
    public static final int MEDIA_STATUS_PAUSE = 1;
    public static final int MEDIA_STATUS_NEXT = 2;
    public static final int MEDIA_STATUS_PREVIOUS = 3;
    public static final int MEDIA_STATUS_CONTINUE = 4;
    public static final int MEDIA_STATUS_STOP = 5;

    public static final String DOFUN_WEATHER_RECEIVER = "dofun.intent.receive.weather";// 天气采集

    /**
     * These keys are shared by any code that stores or reads these settings; changing a value
     * makes entries saved under the old key unreachable.
     */
    public static final String SP_KEY_SPEED_UNIT = "speed_unit";
    public static final String SP_KEY_SEEK_BAR_PROGRESS = "seek_bar_progress";

    public static final String SP_KEY_GAIN_VALUE = "gain_value";
}
