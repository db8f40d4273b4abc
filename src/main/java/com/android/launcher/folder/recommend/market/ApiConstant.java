/*
 * Defines the constant strings and numbers used to build JSON requests to the app market's folder
 * recommend API and to read its replies. Each nested class groups one kind of value: request "uri"
 * values, JSON field names, stat types, reply types, click-element codes, reply codes and
 * recommend biz types. BizType fills two SparseArrays at class load that translate server biz
 * types to local recommend slot numbers and back. getResponseMsgByCode looks up a readable name
 * for a reply code in a private map that is also filled at class load.
 */
package com.android.launcher.folder.recommend.market;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Api 常量
 */
public final class ApiConstant {

    /**
     * Values sent under the "uri" key of a request; CallMarketImpl.onRemoteResponse also accepts
     * GET_RECOMMEND_APPS and REGISTER_RECOMMEND_APPS_CALLBACK as the reply "type".
     */
    public static class Uri {
        // 上报推荐位全局统计数据
        public static final String NOTIFY_DESKTOP_FOLDER_OPEN = "notifyDesktopFolderOpen";

        // 点击推荐位Header、Content、Footer某个元素所调用的接口
        public static final String NOTIFY_DESKTOP_FOLDER_ELEMENT_CLICK_EVENT = "notifyDesktopFolderElementClickEvent";

        // 上报推荐位隐藏统计数据
        public static final String NOTIFY_DESKTOP_FOLDER_HIDE = "notifyDesktopFolderHide";

        // 获取推荐数据
        public static final String GET_RECOMMEND_APPS = "getRecommendApps";

        // 曝光&点击当前应用统计
        public static final String DO_RECOMMEND_APPS_STAT = "doRecommendAppsStat";

        // 注册回调数据
        public static final String REGISTER_RECOMMEND_APPS_CALLBACK = "registerRecommendAppsCallback";

        // 注销回调数据
        public static final String UNREGISTER_RECOMMEND_APPS_CALLBACK = "unregisterRecommendAppsCallback";
    }

    public static class RegisterKey {
        // 推荐数据注册回调的key
        public static final String RECOMMEND_APPS_CALLBACK = "RecommendAppsCallback";
    }

    /**
     * Field names used both in the outer request object and inside the "param" object, which
     * CallMarketImpl nests as a serialized string rather than as an object.
     */
    public static class Key {
        public static final String URI = "uri";

        /**
         * CallMarketImpl.getRecommendDataUri puts this list inside param for export builds and at
         * the top level of the request for all other builds.
         */
        public static final String PKG_LIST_FOR_DEDUPLICATION = "pkgListForDeduplication";

        public static final String PARAM = "param";

        public static final String STAT_TYPE = "statType";

        public static final String STAT_INFO = "statInfo";

        public static final String STAT_INFO_ARRAY = "statInfoArray";

        /**
         * PAGE_POS, like REQ_ID, is placed at the top level of tail stat requests, beside "uri",
         * not inside param.
         */
        public static final String PAGE_POS = "page_pos";

        public static final String POS = "pos";

        public static final String APP_ID = "app_id";

        // 推荐位点击事件回调【0 -> 点击设置    1 -> 点击更新   2 -> 点击顶部区域功能开关    3 -> 点击底部区域功能开关】
        public static final String PARAM_FOLDER_INNER_BTN = "folder_inner_btn";

        public static final String PARAM_PAGE_SIZE = "pageSize";

        // 推荐位ID
        public static final String PARAM_BIZ_TYPE = "biz_type";

        // 文件夹ID
        public static final String PARAM_FOLDER_ID = "folderId";

        // 顶部【功能开关状态】
        public static final String PARAM_CONTENT_SWITCH_STATE = "content_switch_state";

        // 底部【功能开关状态】
        public static final String PARAM_FOOTER_SWITCH_STATE = "footer_switch_state";

        public static final String PARAM_APP_LIST = "appList";

        // 上报推荐顶部区域请求到的应用总数
        public static final String PARAM_CONTENT_COUNT = "content_count";

        // 上报推荐位底部区域请求到的应用总数
        public static final String PARAM_FOOTER_COUNT = "footer_count";

        // 请求唯一标识
        public static final String REQ_ID = "reqId";

        // 请求时间戳，同一时间戳有效
        public static final String REQ_TIMESTAMP = "reqTimestamp";
    }

    /**
     * Values written under STAT_TYPE inside param: click reports use CLICK, while open and
     * exposure reports use EXPOSURE.
     */
    public static class StatType {
        // 点击统计
        public static final String CLICK = "click";

        // 曝光统计
        public static final String EXPOSURE = "exposure";
    }

    /**
     * Reply "type" values that onRemoteResponse dispatches on; besides these, the two Uri values
     * named above can also arrive as a reply type.
     */
    public static class ResponseType {

        // 获取推荐数据
        public static final String APP_DATA = "appDataList";

        // 图标下载完成后返回的uri路径
        public static final String ICON_URI = "iconUri";

        // 推荐应用数据变化
        public static final String RECOMMEND_APP_INFO_CHANGED = "recommendAppInfoChanged";
    }

    // 点击推荐位Header、Content、Footer某个元素所调用的接口的点击的元素回调类型
    public static class FolderElementClickEvent {
        // 打开推荐应用市场设置页面
        public static final int FOLDER_ELEMENT_SETTING = 0;

        // 拉取数据并更新当前已下载应用的状态与版本号
        public static final int FOLDER_ELEMENT_UPDATE = 1;

        // 顶部区域功能开关
        public static final int FOLDER_ELEMENT_CONTENT_SWITCH = 2;

        // 尾部应用推荐功能开关
        public static final int FOLDER_ELEMENT_FOOTER_SWITCH = 3;
    }

    // 接口返回状态码
    public static class ResponseCode {
        // 成功
        public static final int OK = 200;

        // 未知错误
        public static final int UNKNOWN = Integer.MIN_VALUE;

        public static final String STR_UNKNOWN_ERROR = "unknown error code: ";

        // 当前无网络
        public static final int NO_NETWORK = -1;

        // 当前网络异常
        public static final int NETWORK_ERROR = -101;

        // 用户未授权应用市场的某些权限
        public static final int USER_PERMISSION_DENIED = -102;

        // 用户未打开功能开关
        public static final int USER_SWITCH_CLOSE = -103;

        // 接口不存在，需检查应用市场版本
        public static final int INTERFACE_NOT_EXIST = -200;

        // 接口权限不足
        public static final int INTERFACE_PERMISSION_DENIED = -201;

        // 参数不合法
        public static final int INVALID_PARAM = -202;

        // 图标返回错误
        public static final int FILE_ERROR = -300;

    }

    // 推荐应用 Biz Type（后台约定字段）与本地推荐位编号的对应关系
    public static class BizType {
        /**
         * Server biz types; TAIL_MAP_FOLDER gives the local slot for each, e.g. 101 becomes 1 and
         * 103 becomes 3, while ALL_RECOMMEND (205) becomes 5 and no 105 is defined.
         */
        public static final int TOP_TAIL_RECOMMEND = 101;

        public static final int POPULAR_TAIL_RECOMMEND = 102;

        public static final int MORE_APPS_TAIL_RECOMMEND = 103;

        public static final int TOOLS_TAIL_RECOMMEND = 104;

        public static final int MUST_PLAY_RECOMMEND = 106;

        public static final int FEATURED_RECOMMEND = 107;

        public static final int GOOGLE_RECOMMEND = 108;

        public static final int USER_DEFINED_RECOMMEND = 109;

        public static final int ALL_RECOMMEND = 205;

        /**
         * Server biz type to local slot number; get on an unmapped key returns null, and unboxing
         * that to int throws NullPointerException.
         */
        public static final SparseArray<Integer> TAIL_MAP_FOLDER = new SparseArray<>();

        /**
         * Local slot number back to server biz type; each entry is the exact reverse of one in
         * TAIL_MAP_FOLDER, so a new biz type must be added to both static blocks or the two
         * lookups disagree.
         */
        public static final SparseArray<Integer> INVERTED_TAIL_MAP_FOLDER = new SparseArray<>();

        // 后台 -> 客户端
        static {
            // Insertion order has no effect, because SparseArray keeps its keys sorted.
            TAIL_MAP_FOLDER.put(MORE_APPS_TAIL_RECOMMEND, 3);
            TAIL_MAP_FOLDER.put(TOOLS_TAIL_RECOMMEND, 4);
            TAIL_MAP_FOLDER.put(MUST_PLAY_RECOMMEND, 6);
            TAIL_MAP_FOLDER.put(FEATURED_RECOMMEND, 7);
            TAIL_MAP_FOLDER.put(GOOGLE_RECOMMEND, 8);
            TAIL_MAP_FOLDER.put(USER_DEFINED_RECOMMEND, 9);
            TAIL_MAP_FOLDER.put(TOP_TAIL_RECOMMEND, 1);
            TAIL_MAP_FOLDER.put(POPULAR_TAIL_RECOMMEND, 2);
            TAIL_MAP_FOLDER.put(ALL_RECOMMEND, 5);
        }

        // 客户端 -> 后台
        static {
            INVERTED_TAIL_MAP_FOLDER.put(3, MORE_APPS_TAIL_RECOMMEND);
            INVERTED_TAIL_MAP_FOLDER.put(4, TOOLS_TAIL_RECOMMEND);
            INVERTED_TAIL_MAP_FOLDER.put(6, MUST_PLAY_RECOMMEND);
            INVERTED_TAIL_MAP_FOLDER.put(7, FEATURED_RECOMMEND);
            INVERTED_TAIL_MAP_FOLDER.put(8, GOOGLE_RECOMMEND);
            INVERTED_TAIL_MAP_FOLDER.put(9, USER_DEFINED_RECOMMEND);
            INVERTED_TAIL_MAP_FOLDER.put(1, TOP_TAIL_RECOMMEND);
            INVERTED_TAIL_MAP_FOLDER.put(2, POPULAR_TAIL_RECOMMEND);
            INVERTED_TAIL_MAP_FOLDER.put(5, ALL_RECOMMEND);
        }

    }

    /**
     * Reply code to readable name, filled once at class init; it has no entry for UNKNOWN, so that
     * code is treated the same as any unlisted code.
     */
    private static final Map<Integer, String> responseCodeMsgMap = new HashMap<>();

    static {
        responseCodeMsgMap.put(ResponseCode.OK, "OK");

        responseCodeMsgMap.put(ResponseCode.NO_NETWORK, "NO_NETWORK");
        responseCodeMsgMap.put(ResponseCode.NETWORK_ERROR, "NETWORK_ERROR");
        responseCodeMsgMap.put(ResponseCode.USER_PERMISSION_DENIED, "USER_PERMISSION_DENIED");
        responseCodeMsgMap.put(ResponseCode.USER_SWITCH_CLOSE, "USER_SWITCH_CLOSE");

        responseCodeMsgMap.put(ResponseCode.INTERFACE_NOT_EXIST, "INTERFACE_NOT_EXIST");
        responseCodeMsgMap.put(ResponseCode.INTERFACE_PERMISSION_DENIED, "INTERFACE_PERMISSION_DENIED");
        responseCodeMsgMap.put(ResponseCode.INVALID_PARAM, "INVALID_PARAM");

        responseCodeMsgMap.put(ResponseCode.FILE_ERROR, "FILE_ERROR");
    }

    /**
     * Autoboxes the code for the map lookup, e.g. -103 gives "USER_SWITCH_CLOSE"; UNKNOWN or any
     * unlisted code gives an empty string, so the result is never null.
     */
    public static String getResponseMsgByCode(int code) {
        String msg = responseCodeMsgMap.get(code);
        return msg == null ? "" : msg;
    }
}
