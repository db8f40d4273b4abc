/*
 * Shared constants for the launcher utilities: the log tag, Handler message codes, report log
 * types, and the state, source and error codes that DataReporter writes into its tab-separated log
 * lines. Numeric codes live in separate spaces, so equal values do not clash. For example, 101 is
 * both MSG_RECEIVE_INSTALLED_APP and PROGRESS_INSTALLING. Only the field or Handler that reads a
 * value gives it its meaning. Several string states also share a value ("1.1" appears under
 * several names), so the log type sent with them provides the context.
 */
package com.android.launcher.utils;

/**
 * 常量类
 */
public final class ConstantsUtils {
	/**
	 * Tag passed to HomeActivity.logger by every utility class here.
	 */
	public static final String APP_TAG = "cbx";

	/**
	 * Handler message code used by the pause, finish and fail methods in DownloadAndInstallUtils.
	 * arg1 then carries PAUSE_ITEM_HAIMAWAN, FINISH_ITEM_HAIMAWAN or DELETE_ITEM_HAIMAWAN. It
	 * shares the what space with the MSG_ codes below, so it must stay distinct from them.
	 */
	public static final int HAIMAWAN_APP_OPTION = 6;

	
	/** client本地 - 推荐列表 */
	public static final String LAUNCHER_PERMANENT_STORAGE = "launcher_permanent_storage";
	/** client本地 - 数据库key - 是否曾经启动过助手 */
	public static final String ALREADY_RUN_HELPER = "already_run_helpers";
	/** 统计用code */
	public static final String HAIMAWAN_PUSH_ID = "fffff832";
	/** 礼包统计-老设备 */
	public static final int IS_OLD_DID = 0;
	/** 礼包统计-新设备 */
	public static final int IS_NEW_DID = 1;

	public static final String PACKAGE_PRESENT_RECEIVED = "package_present_received";

	/** 发送礼包请求-正常状态 */
	public static final int SEND_PRESENT_REQUEST_OK_FOR_MARKET = 1;
	/** 发送礼包请求-正常状态 - 中心用 */
	public static final int SEND_PRESENT_REQUEST_OK_FOR_USERCENTER = 5;
	/** 发送礼包请求-服务器错误 */
	public static final int SEND_PRESENT_REQUEST_ERROR = 0;
	/** 发送礼包请求-已经领取 */
	public static final int SEND_PRESENT_REQUEST_RECEIVED = 2;

	/** 礼包状态-等待发送 */
	public static final int FLG_PRESENT_WAITING_SEND = 0;
	/** 礼包状态-需要发送 */
	public static final int FLG_PRESENT_NEED_SEND = 1;
	/** 礼包状态-已经领取 */
	public static final int FLG_PRESENT_RECEIVED = -1;

	/**
	 * Present states kept as strings, separate from the int SEND_PRESENT_ and FLG_PRESENT_ codes
	 * above.
	 */
	public static final String STATE_PRESENT_SERVER_ERROR = "0";
	public static final String STATE_PRESENT_LIBAO_OK = "1";
	public static final String STATE_PRESENT_RECEIVED = "2";
	public static final String STATE_PRESENT_LIBAO_LACK = "3";
	public static final String STATE_PRESENT_COUPON_FAILED = "4";
	public static final String STATE_PRESENT__COUPON_OK = "5";

	/** Google play 应用icon标签-不存在 */
	public static final int APP_NOT_EXIST = 0;
	/** Google play 应用icon标签-可以下载/打开 */
	public static final int APP_RUNNABLE = 1;
	/** Google play 应用icon标签-正在下载 */
	public static final int APP_DOWNLOADING = 2;
	/** Google play 应用icon标签-准备安装中 */
	public static final int APP_PREPARE = 3;
	/** Google play 应用icon标签-暂停下载中 */
	public static final int APP_DOWNLOAD_PAUSE = 4;
	/** Google play 应用icon标签-正在安装 */
	public static final int APP_INSTALLING = 5;
	/** Google play 应用icon标签-未知状态 */
	public static final int APP_UNKNOWN = -1;

	/** 进度-正在安装中 */
	public static final int PROGRESS_INSTALLING = 101;

	/**
	 * Components written as "package/class", the same form as an Android ComponentName short
	 * string.
	 */
	public static final String SERVICE_NAME_UPDATE_BINLAIA = "com.tech.updateservice/com.tech.updateservice.service.UpdateService";
	public static final String SERVICE_NAME_BINLAIA = "com.tech.binlaia/com.tech.binlaia.service.MyService";
	public static final String PACAKGE_GOOGLEPLAY = "com.android.vending";

	public static final String PACKAGE_HAIMAWAN = "me.privilin.androidassist";

	public static final String PACKAGE_ALL_STRING = "package_all_string";

	/** 应用管理列表状态-未知 */
	public static final int PACKAGE_SHOW_STATE_INIT = 0;
	/** 应用管理列表状态-在新一级菜单中展示 */
	public static final int PACKAGE_SHOW_STATE_SHOW = 1;
	/** 应用管理列表状态-不在新一级菜单中展示 */
	public static final int PACKAGE_SHOW_STATE_UNSHOW = -1;

	public static final int GET_BLACKLIST_OK = 1;

	/** 应用状态 - 对比成功-弹框提示安装 */
	public static final String STATE_POPUP_STARTUP_OK = "1.1";
	/** 应用状态 - 对比成功-不弹框提示安装 */
	public static final String STATE_BLACKLIST_CHECK_STARTUP_NOPOPUP = "1.2";
	/** 应用状态 - 对比失败-弹框提示安装 */
	public static final String STATE_BLACKLIST_CHECK_STARTUP_POPUP = "1.1";
	/** 应用状态 - 对比成功-弹框提示建议取消安装 */
	public static final String STATE_POPUP_STARTUP_CANCEL = "1.2";

	/** 应用状态 - 提示更新确认弹框-开始安装 */
	public static final String STATE_ALERTONLY_CHECK_INSTALL_POPUP = "2.1";
	/** 应用状态 - 提示更新确认弹框-安装中 */
	public static final String STATE_INSTALL_START = "2.1";
	/** 应用状态 - 提示更新确认弹框-安装完成 */
	public static final String STATE_INSTALL_OK = "2.2";
	/** 应用状态 - 提示更新确认弹框-安装失败 */
	public static final String STATE_INSTALL_FAILED = "2.3";

	/** 应用状态 - 提示更新确认弹框-点击OK */
	public static final String STATE_POPUP_ALERTONLY_OK = "2.1";
	/** 应用状态 - 提示更新确认弹框-点击取消 */
	public static final String STATE_POPUP_ALERTONLY_CANCEL = "2.2";

	/** 应用状态 - 黑名单确认弹框-开始安装 */
	public static final String STATE_BLACKLIST_CHECK_INSTALL_POPUP = "3.1";
	/** 应用状态 - 黑名单确认弹框-开始安装 */
	public static final String STATE_APP_STARTED = "3.1";
	/** 应用状态 - 黑名单确认弹框-安装完成 */
	public static final String STATE_BLACKLIST_CHECK_INSTALL_NOPOPUP = "3.2";

	/** 应用状态 - 黑名单确认弹框-点击OK */
	public static final String STATE_POPUP_INSTALL_OK = "3.1";
	/** 应用状态 - 黑名单确认弹框-点击取消 */
	public static final String STATE_POPUP_INSTALL_CANCEL = "3.2";

	/**
	 * Download state codes passed as stateCode to DataReporter.downloadStateReport, which sends
	 * them under log type 1104. DownloadAppByInfoUrl sends STATE_DOWNLOAD_FAILED when app info
	 * cannot be loaded.
	 */
	public static final String STATE_DOWNLOAD_START = "1.1";
	public static final String STATE_DOWNLOAD_5_PERCENT = "1.2";
	public static final String STATE_DOWNLOAD_50_PERCENT = "1.3";
	public static final String STATE_DOWNLOAD_PAUSED = "1.4";
	public static final String STATE_DOWNLOAD_OK = "1.5";
	public static final String STATE_DOWNLOAD_FAILED = "1.6";
	
	/**
	 * Failure reasons for downloadStateReport, sent as decimal strings. For example,
	 * ERROR_LOAD_APP_INFO_FAILED + "" becomes "206".
	 */
	public static final int ERROR_DOWNLOAD_RESPONSE = 201;
	public static final int ERROR_DOWNLOAD_INCOMPITITE_SIZE = 202;
	public static final int ERROR_DOWNLOAD_OPEN_INPUTSTREAM_FAILED = 203;
	public static final int ERROR_DOWNLOAD_EXCEPTION_HAPPENS = 204;
	public static final int ERROR_DOWNLOAD_APP_INSTALLATION = 205;
	public static final int ERROR_LOAD_APP_INFO_FAILED = 206;
	public static final int ERROR_DOWNLOAD_CANCELED = 207;

	/**
	 * Download source codes. DownloadAppByInfoUrl runs Integer.parseInt on the source and puts the
	 * result in Message.arg1, so each value must stay a plain integer string.
	 */
	public static final String DOWNLOAD_APP_BROADCAST_DEFAULT = "0";
	public static final String DOWNLOAD_APP_SOURCE_RECOMMAND = "1";
	public static final String DOWNLOAD_APP_SOURCE_PLAYER_POPUP = "2";
	public static final String DOWNLOAD_APP_SOURCE_BLACKLIST_STARTUP = "3";
	public static final String DOWNLOAD_APP_SOURCE_BLACKLIST_INSTALL = "4";
	public static final String DOWNLOAD_APP_SOURCE_PLAYER_LIVE = "5";
	
	/** 对比失败弹框提示-点击确定-统计ID */
	public static final String BLACKLIST_LOG_TYPE = "1101";

	/** 进入视频直播弹框-点击-统计ID */
	public static final String POPUP_CLICK_LOG_TYPE = "1102";

	/** 礼包统计-统计ID */
	public static final String PRESENT_LOG_TYPE = "1103";

	/** 下载安装启动-统计ID */
	public static final String DOWNLOAD_STATE_LOG_TYPE = "1104";
	

	//Handler Message
	public static final int MSG_RECEIVE_INSTALLED_APP = 101;
	/**
	 * Handler what codes in one shared space. For example, InitDownloadingListTask sends 115 when
	 * the list is loaded, and DownloadAppByInfoUrl sends 112 on success and 119 on failure.
	 */
	public static final int MSG_RECEIVE_REMOVED_APP = 102;
	
	public static final int MSG_DOWNLOAD_APP_INIT = 103;
	public static final int MSG_DOWNLOAD_APP_UPDATE = 104;
	public static final int MSG_DOWNLOAD_APP_FAILED = 105;
	public static final int MSG_INSTALL_APP_FAILED = 106;
	public static final int MSG_PACKAGE_SCANNER_COMPLETE = 107;
	
	public static final int MSG_NEW_NOTIFICATIONS_COMING = 108;
	public static final int MSG_WEBVIEW_LOAD_SUCCESS = 109;
	public static final int MSG_DOWNLOAD_APP_BEGIN_DOWNLOAD = 110;
	public static final int MSG_ON_START_APP = 111;
	public static final int MSG_DOWNLOAD_NEW_APP = 112;
	public static final int MSG_INSTALLED_LIST_UPDATED = 113;
	public static final int MSG_UPDATE_USERCENTER = 114;
	public static final int MSG_INIT_DOWNLOADING_LIST_FINISHED= 115;
	public static final int MSG_REMOVE_DOWNLOADING_APP= 116;
	public static final int MSG_PREPARE_ITEM_CLICKED= 117;
	
	/**
	 * Sent with a DownloadAppInfo in obj that holds only the package name, icon URL and fetched
	 * icon.
	 */
	public static final int MSG_DOWNLOAD_APP_INIT_FROM_HAIMAWAN = 118;
	public static final int MSG_LOAD_DOWNLOAD_APP_INFO_FAILED = 119;
	
	
	//TaskKey
	public static final int TASK_DOWNLOAD_APP = 301;
	/**
	 * Task keys numbered from 301, which keeps them apart from the 101–119 message codes and the
	 * 201–207 error codes.
	 */
	public static final int TASK_BACKEND_SILENT_DOWNLOAD = 302;
	
	public static final long PRIORITY_HAIMAWAN = 10;
	
}
