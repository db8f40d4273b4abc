/*
 * Shared static values for the launcher: item type codes, grid size, preference keys, broadcast
 * action strings and analytics event keys and ids. It also holds screen size, icon size and
 * download counters as mutable statics. Most fields are not final, so any class can reassign them,
 * and every reader then sees the new process-wide value. This class adds no synchronization around
 * them.
 */
package com.android.launcher.util;

public class Constant {


    /**
     * The values 0 and 1 match the types that LauncherInfo and GameInfo pass to setType.
     */
    public static final int KEY_LAUNCHER_DEFUALTE_TYPE = 0;
    public static final int KEY_LAUNCHER_DOWN_TYPE = 1;
    public static final int KEY_LAUNCHER_PRE_DOWN_TYPE = 2;

    /**
     * With ROW_NUM at 6, one page holds 3 × 6 = 18 app slots.
     */
    public static final int ACROSS_NUM = 3;//每行应用的个数
    public static final int ROW_NUM = 6;//每页应用行数

    /**
     * This is a mutable static that starts at 0, not a fixed constant.
     */
    public static int FANGWEN = 0;


    public static int PRE_CONFIGURATION = 4;//配置项


    /**
     * These are string keys; they are not final, so assigning a new value changes the key for
     * every user.
     */
    public static String SHOWADVERTISMENT = "showadvertisment";
    public static String DOWNNUM_CURRENT = "downnum_current";
    public static String CURRENT_TAB = "current_tab";
    public static String CURRENT_DOWNING_POSITION = "current_downing_position";
    public static String CURRENT_DOWNING_POSITION_MAP = "current_downing_position_map";

    /**
     * Runtime state shared across the process, starting at false and 0.
     */
    public static boolean isVertical = false;
    public static int DOWNCOUNT_NOW = 0;

    /**
     * 存储当前总共安装的app大小;
     */
    public static int TOTALAPPSIZE = 0;

    /**
     * These size fields stay 0 until something assigns them, so any value computed from them
     * before then is also 0.
     */
    public static int SCREENWIDTH = 0;
    public static int SCREENHEIGH = 0;

    public static int ICONHEIGH = 0;//我的应用app图标的高度

    public static int CURRENTPOSITION = 0;

    public static int APPTOTALHEIGH = 0;
    public static int APPTOTALWIDTH = 0;

    public static int APPICONHEIGH = 0;
    public static int APPICONWIDTH = 0;

    public static String HTTP_AD_RECOMMAND = "http_ad_recommand";


    /**
     * 镜像应用 回调的广播
     */
    public static String DOWN_CALLBACK_BROAD = "com.kaopu.core.download.BaseDownloadWorker.notify_view_action";


    /**
     * The address is kept here as a plain, reassignable string.
     */
    public static String PRE_ADVERTISMENT = "http://webapi.example/api/OpenApi/PreinstallApp";//推荐app链接


    //SharePrefrence key
    public static String APPDOWNLOADCOMPLETE_PATH = "appdownloadcomplete_path";

    public static String GAME = "webdowninfo";
    public static String DOWNURL = "downurl";

    //广播
    public static String SEND_BROADCASE_DOWNLOADAPP_COMPELETE_URL = "com.cyjh.tiantianlauncher.downloadapp.compelete.url";
    /**
     * A sender and its receivers must use the identical action string, so changing one of these
     * values changes which receivers match.
     */
    public static String SEND_BROADCASE_DOWNLOADAPP_COMPELETE = "com.cyjh.tiantianlauncher.downloadapp.compelete";
    public static String SEND_BROADCASE_DOWNLOADAPP_START = "com.cyjh.tiantianlauncher.downloadapp.start";
    public static String SEND_BROADCASE_DOWNLOADAPP = "com.cyjh.tiantianlauncher.downloadapp";
    public static String SEND_BROADCASE_REFRESHVIEW = "com.cyjh.tiantianlauncher.refreshview";
    public static String SEND_BROADCASE_CHANGTAB = "com.cyjh.tiantianlauncher.changetab";

    public static String SEND_DOWNLOAD_ADVDOWN = "com.cyjh.tiantianlauncher.down.advertisment";
    public static String SEND_DOWNLOAD_COMPLETE = "com.cyjh.tiantianlauncher.down.complete";
    public static String SEND_DOWNLOAD_FAIL = "com.cyjh.tiantianlauncher.down.fail";

    public static String SEND_BROADCASE_DOWNLOAD_100 = "com.cyjh.tiantianlauncher.downloadapp.100";

    public static String SEND_BROADCASE_DOWNLOADAPP_INSTALL_FAIL_4doc = "com.cyjh.tiantianlauncher.downloadapp.install.fail.4doc";
    public static String SEND_BROADCASE_DOWNLOADAPP_INSTALL_FAIL = "com.cyjh.tiantianlauncher.downloadapp.install.fail";

    public static int ADVTISIMENTINDEX = (10001);

    /* ============           友盟统计事件数据         =============== */


    public static final String KEY_UM_EVENT_INSTALLED = "_installed";
    /**
     * These three event strings are suffixes that each begin with an underscore.
     */
    public static final String KEY_UM_EVENT_DOWN_START = "_start";
    public static final String KEY_UM_EVENT_DOWN_COMPLETE = "_complete";


    /**
     * Event ids fall into separate ranges: 2xxxx for screens, 3xxxx for download failures and
     * 4xxxx for install failures.
     */
    public static int KEY_UM_EVENT_MY_DESKTOP = 20001;
    public static int KEY_UM_EVENT_GAME_RECOMMENDATION = 20002;

    //应用下载失败
    public static int KEY_UM_EVENT_GAME_DONWLOAD_FAIL = 30001;

    //应用正常安装失败
    public static int KEY_UM_EVENT_GAME_INSTALL_FAIL = 40001;//正常安装
    public static int KEY_UM_EVENT_GAME_INSTALL_FAIL_4DOC = 40002;//pc端应用安装失败
}
