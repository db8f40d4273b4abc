/*
 * Builds JSON request strings for the app market's folder recommend API and passes its replies on
 * to a FooterController. Each builder makes an outer object holding "uri" and puts the "param"
 * object in as a serialized string, adding biz type and folder id from the controller when one is
 * set. getRecommendDataUri stamps each data request with a fresh elapsed-time value kept in
 * mCurrentTimeStamp. onRemoteResponse drops app-data and icon replies whose stamp differs, so only
 * results for the newest request reach the controller. Without a controller, requests leave out
 * the folder fields and replies are only logged.
 */
package com.android.launcher.folder.recommend.market;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.android.common.config.FeatureOption;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.recommend.FooterController;
import com.android.launcher.folder.recommend.SwitchManageHelper;
import com.android.launcher.folder.recommend.bean.ApiResponse;
import com.android.launcher.folder.recommend.bean.AppStatBean;
import com.android.launcher.folder.recommend.bean.DataBean;
import com.android.launcher.folder.recommend.bean.IconUrlBean;
import com.android.launcher.folder.recommend.bean.RecommendAppsChangedBean;
import com.oplus.basecommon.log.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用应用市场相关的接口 Java -> Json <br>
 * 简单封装与应用市场通信的动作
 */
public class CallMarketImpl implements CallMarket {
    private static final String TAG = "CallMarketImpl";

    /**
     * Supplies biz type and folder id for requests and receives parsed replies; while it is null,
     * every call on it is skipped.
     */
    private FooterController mFootController;

    /**
     * Stamp of the newest data request that replies are compared with; it is volatile so a write
     * from one thread is visible to whichever thread handles replies.
     */
    private volatile long mCurrentTimeStamp;

    /**
     * A compile-time true constant, so the guarded logs always run; several builders also log
     * without checking it.
     */
    private static final boolean DEBUG_JSON = true;

    @Override
    public void setFootController(FooterController controller) {
        this.mFootController = controller;
    }

    @Override
    public void setCurrentTimeStamp(long timeStamp) {
        // Replaces the stamp that onRemoteResponse and preHandleAppDataResponse compare with;
        // app-data and icon replies carrying any other stamp are then discarded.
        this.mCurrentTimeStamp = timeStamp;
    }

    // 获取推荐位的 URI
    @Override
    public String getRecommendDataUri() throws JSONException {
        JSONObject configObject = new JSONObject();

        configObject.putOpt(ApiConstant.Key.URI, ApiConstant.Uri.GET_RECOMMEND_APPS);

        // Each call takes a new monotonic nanosecond stamp, even when no controller is set; a
        // reply to any earlier request then no longer matches and is dropped.
        mCurrentTimeStamp = SystemClock.elapsedRealtimeNanos();
        configObject.putOpt(ApiConstant.Key.REQ_TIMESTAMP, mCurrentTimeStamp);

        JSONObject params = new JSONObject();
        // Without a controller the request carries only uri and reqTimestamp, with no param at
        // all.
        if (mFootController != null) {
            // 文件夹标识
            params.putOpt(ApiConstant.Key.PARAM_BIZ_TYPE, mFootController.getRecommendId());

            // 文件夹ID
            params.putOpt(ApiConstant.Key.PARAM_FOLDER_ID, mFootController.getFolder().mInfo.id);

            // 用于去重的包名列表
            String pkgListForDeduplication = FolderRecommendUtils.getPkgListForDeduplication(mFootController.getFolder());

            // 外销版本放在 param 内，其余版本放在外层
            if (FeatureOption.isExp) {
                // This must come before params.toString() below, because param is copied as a
                // string; a put after that would not reach the request. putOpt leaves the key out
                // when the list is null.
                params.putOpt(ApiConstant.Key.PKG_LIST_FOR_DEDUPLICATION, pkgListForDeduplication);
                configObject.putOpt(ApiConstant.Key.PARAM, params.toString());
            } else {
                // Other builds send param without the list and put the list beside it at the top
                // level.
                configObject.putOpt(ApiConstant.Key.PARAM, params.toString());
                configObject.putOpt(ApiConstant.Key.PKG_LIST_FOR_DEDUPLICATION, pkgListForDeduplication);
            }
        }
        // Result shape:
        // {"uri":"getRecommendApps","reqTimestamp":n,"param":"{\"biz_type\":…,\"folderId\":…}"},
        // with param as an escaped string, not a nested object.
        return configObject.toString();
    }

    // 上报推荐位创建统计数据、推荐位尾部应用列表单次挂载行为统计、尾部ICON全部下载完毕行为统计
    @Override
    public String getNotifyFolderOpenUri(int bizType, int bizId, int contentSwtich, int footSwitch, int contentAppCount, int footerAppCount) throws JSONException {
        JSONObject configObject = new JSONObject();

        // 上报推荐位全局统计数据
        configObject.putOpt(ApiConstant.Key.URI, ApiConstant.Uri.NOTIFY_DESKTOP_FOLDER_OPEN);

        // 构造 param 字段
        JSONObject params = new JSONObject();

        // 统计类型
        params.putOpt(ApiConstant.Key.STAT_TYPE, ApiConstant.StatType.EXPOSURE);
        // 推荐位ID
        params.put(ApiConstant.Key.PARAM_BIZ_TYPE, bizType);
        // 文件夹ID
        params.put(ApiConstant.Key.PARAM_FOLDER_ID, bizId);
        // 上报推荐位主入口区域功能开关的状态
        params.put(ApiConstant.Key.PARAM_CONTENT_SWITCH_STATE, contentSwtich);
        // 上报推荐位尾部区域功能开关的状态
        params.put(ApiConstant.Key.PARAM_FOOTER_SWITCH_STATE, footSwitch);
        // 上报推荐位顶部区域请求到的应用总数
        params.put(ApiConstant.Key.PARAM_CONTENT_COUNT, contentAppCount);
        // 上报推荐位底部区域请求到的应用总数
        params.put(ApiConstant.Key.PARAM_FOOTER_COUNT, footerAppCount);

        // param is frozen as a string here, so anything put into params later would not be sent.
        configObject.putOpt(ApiConstant.Key.PARAM, params.toString());

        if (DEBUG_JSON) {
            LogUtils.d(TAG, "getNotifyFolderOpenUri: " + configObject);
        }
        return configObject.toString();
    }

    // 获取推荐项的注册列表数据回调
    @Override
    public String getRegisterCallbackUri() throws JSONException {
        JSONObject configObject = new JSONObject();
        configObject.putOpt(ApiConstant.Key.URI, ApiConstant.Uri.REGISTER_RECOMMEND_APPS_CALLBACK);

        // Without a controller only the uri is sent, with no biz type or folder id.
        if (mFootController != null) {
            JSONObject param = new JSONObject();

            // 文件夹标识
            param.putOpt(ApiConstant.Key.PARAM_BIZ_TYPE, mFootController.getRecommendId());

            // 文件夹ID
            param.putOpt(ApiConstant.Key.PARAM_FOLDER_ID, mFootController.getFolder().mInfo.id);

            configObject.putOpt(ApiConstant.Key.PARAM, param.toString());
        }

        return configObject.toString();
    }

    // 上报推荐项主入口区域相关的点击统计以及功能开关/功能注册
    @Override
    public String getFolderElementClickEvent(int bizType, int bizId, int clickFun, int contentSwitch, int footSwitch) throws JSONException {
        JSONObject configObject = new JSONObject();

        // 上报推荐位主入口区域相关的点击统计以及功能开关/功能注册
        configObject.putOpt(ApiConstant.Key.URI, ApiConstant.Uri.NOTIFY_DESKTOP_FOLDER_ELEMENT_CLICK_EVENT);

        // 构造 param 字段
        JSONObject params = new JSONObject();

        // 统计类型
        params.putOpt(ApiConstant.Key.STAT_TYPE, ApiConstant.StatType.CLICK);
        // 推荐位ID
        params.put(ApiConstant.Key.PARAM_BIZ_TYPE, bizType);
        // 点击元素代表的逻辑
        params.put(ApiConstant.Key.PARAM_FOLDER_INNER_BTN, clickFun);
        // 文件夹ID
        params.put(ApiConstant.Key.PARAM_FOLDER_ID, bizId);

        // Switch states are sent only for their own click: content state when clickFun is 2,
        // footer state when it is 3; setting (0) and update (1) clicks carry neither state.
        if (clickFun == ApiConstant.FolderElementClickEvent.FOLDER_ELEMENT_CONTENT_SWITCH) {
            // 上报推荐位主入口区域功能开关的状态
            params.put(ApiConstant.Key.PARAM_CONTENT_SWITCH_STATE, contentSwitch);
        }

        if (clickFun == ApiConstant.FolderElementClickEvent.FOLDER_ELEMENT_FOOTER_SWITCH) {
            // 上报推荐位尾部区域功能开关的状态
            params.put(ApiConstant.Key.PARAM_FOOTER_SWITCH_STATE, footSwitch);
        }

        configObject.putOpt(ApiConstant.Key.PARAM, params.toString());

        // This log is not guarded by DEBUG_JSON.
        LogUtils.d(TAG, "getFolderElementClickEvent: " + configObject);

        return configObject.toString();
    }

    // 点击【尾部应用推荐】结果的上报统计
    @Override
    public String getTailClickAppStatUri(int pagePos, int bizType, String reqId, AppStatBean bean) throws JSONException {

        // 应用市场点击统计
        JSONObject appStatObject = new JSONObject();

        // 接口类型
        appStatObject.putOpt(ApiConstant.Key.URI, ApiConstant.Uri.DO_RECOMMEND_APPS_STAT);

        // 构造 param 字段
        JSONObject params = new JSONObject();

        // 统计类型
        params.putOpt(ApiConstant.Key.STAT_TYPE, ApiConstant.StatType.CLICK);

        // 推荐位ID
        params.put(ApiConstant.Key.PARAM_BIZ_TYPE, bizType);
        // Biz type comes from the argument, but folder id comes from the controller, so folderId
        // is left out when none is set.
        if (mFootController != null) {
            // 文件夹ID
            params.put(ApiConstant.Key.PARAM_FOLDER_ID, mFootController.getFolder().mInfo.id);
        }

        // 应用信息
        params.putOpt(ApiConstant.Key.STAT_INFO, bean.toJson());

        // bean.toJson() above is called without a check, so bean must not be null; its result sits
        // under statInfo inside param.
        appStatObject.putOpt(ApiConstant.Key.PARAM, params.toString());

        // 所在页
        appStatObject.putOpt(ApiConstant.Key.PAGE_POS, pagePos);

        // 请求唯一标识
        appStatObject.putOpt(ApiConstant.Key.REQ_ID, reqId);

        // pagePos and reqId are put at the top level beside uri, not inside param; putOpt leaves
        // reqId out when it is null.
        String jsonStr = appStatObject.toString();
        LogUtils.d(TAG, "getTailClickAppsStatUri: jsonStr = " + jsonStr);
        return jsonStr;
    }

    // 尾部展开后单次曝光底部推荐应用后的上报统计数据
    @Override
    public String getReCommendAppExposureArg(int pagePos, int bizType, String reqId, List<AppStatBean> appStatList) throws JSONException {

        // 应用市场曝光统计
        JSONObject appStatObject = new JSONObject();

        // 接口类型
        appStatObject.putOpt(ApiConstant.Key.URI, ApiConstant.Uri.DO_RECOMMEND_APPS_STAT);

        // 构造 param 字段
        JSONObject params = new JSONObject();

        // 统计类型
        params.put(ApiConstant.Key.STAT_TYPE, ApiConstant.StatType.EXPOSURE);
        // 推荐位ID
        params.put(ApiConstant.Key.PARAM_BIZ_TYPE, bizType);

        // Folder id is sent only when a controller is set; biz type always comes from the
        // argument.
        if (mFootController != null) {
            // 文件夹ID
            params.put(ApiConstant.Key.PARAM_FOLDER_ID, mFootController.getFolder().mInfo.id);
        }

        // 曝光的应用数据
        params.put(ApiConstant.Key.STAT_INFO_ARRAY, AppStatBean.toJsonArray(appStatList));

        // The statInfoArray of exposed apps travels inside the param string.
        appStatObject.putOpt(ApiConstant.Key.PARAM, params.toString());

        // 所在页
        appStatObject.putOpt(ApiConstant.Key.PAGE_POS, pagePos);

        // 请求唯一标识
        appStatObject.putOpt(ApiConstant.Key.REQ_ID, reqId);

        String jsonStr = appStatObject.toString();

        LogUtils.d(TAG, "getTailAppExposureArg: jsonStr = " + jsonStr);

        return jsonStr;
    }

    // 单次曝光底部推荐位列表项的应用
    @Override
    public String getAppsExposureArg(List<AppStatBean> list) throws JSONException {

        // 应用市场曝光统计 主体框架
        JSONObject appStatObject = new JSONObject();

        // 接口类型
        appStatObject.putOpt(ApiConstant.Key.URI, ApiConstant.Uri.DO_RECOMMEND_APPS_STAT);

        // 构造 param 字段
        JSONObject params = new JSONObject();

        // Unlike the tail exposure builder, biz type here comes from the controller, so without
        // one only stat type and the app array are sent.
        params.put(ApiConstant.Key.STAT_TYPE, ApiConstant.StatType.EXPOSURE);
        params.put(ApiConstant.Key.STAT_INFO_ARRAY, AppStatBean.toJsonArray(list));

        // 业务ID、文件夹ID
        if (mFootController != null) {
            params.putOpt(ApiConstant.Key.PARAM_BIZ_TYPE, mFootController.getRecommendId());
            params.putOpt(ApiConstant.Key.PARAM_FOLDER_ID, mFootController.getFolder().mInfo.id);
        }
        appStatObject.putOpt(ApiConstant.Key.PARAM, params.toString());
        String result = appStatObject.toString();

        if (DEBUG_JSON) {
            LogUtils.d(TAG, "getAppsExposureArg: result = " + result);
        }

        return result;
    }

    /**
     * 点击【推荐应用】结果的上报统计
     *
     * @param posAndData key-->被点击推荐应用的所在位置 value-->被点击推荐应用的数据
     */
    @Override
    public String getClickAppsStatUri(Pair<Integer, DataBean> posAndData) throws JSONException {

        // 构造 stat_info 字段
        AppStatBean bean = new AppStatBean();

        // 从 ApiResponse 解析得到的数据来包装的，此处不做判空
        bean.setPkg(posAndData.second.getPkgName());
        // The click position is the pair's first value, e.g. a pair (2, data) gives statInfo with
        // data's package name and pos 2.
        bean.setPos(posAndData.first);


        // 应用市场点击统计 整体框架
        JSONObject appStatObject = new JSONObject();
        // 接口类型
        appStatObject.putOpt(ApiConstant.Key.URI, ApiConstant.Uri.DO_RECOMMEND_APPS_STAT);

        // 构造 param 字段
        JSONObject params = new JSONObject();

        // 统计类型
        params.putOpt(ApiConstant.Key.STAT_TYPE, ApiConstant.StatType.CLICK);

        // Biz type and folder id are both taken from the controller; without one, only stat type
        // and statInfo go into param.
        if (mFootController != null) {
            params.putOpt(ApiConstant.Key.PARAM_BIZ_TYPE, mFootController.getRecommendId());
            params.putOpt(ApiConstant.Key.PARAM_FOLDER_ID, mFootController.getFolder().mInfo.id);
        }

        // 应用包名 位置
        params.putOpt(ApiConstant.Key.STAT_INFO, bean.toJson());

        appStatObject.putOpt(ApiConstant.Key.PARAM, params.toString());

        return appStatObject.toString();
    }

    // 上报推荐位隐藏统计参数
    @Override
    public String getNotifyFolderHideUri(int bizType, String utd) throws JSONException {
        // reqId is placed at the top level of the request and is left out by putOpt when utd is
        // null.
        JSONObject request = new JSONObject();

        request.putOpt(ApiConstant.Key.URI, ApiConstant.Uri.NOTIFY_DESKTOP_FOLDER_HIDE);

        request.putOpt(ApiConstant.Key.REQ_ID, utd);

        JSONObject param = new JSONObject();

        // 文件夹标识
        param.put(ApiConstant.Key.PARAM_BIZ_TYPE, bizType);

        // 文件夹ID
        if (mFootController != null) {
            // Biz type always comes from the argument; folder id needs a controller.
            param.put(ApiConstant.Key.PARAM_FOLDER_ID, mFootController.getFolder().mInfo.id);
        }

        request.putOpt(ApiConstant.Key.PARAM, param.toString());

        LogUtils.d(TAG, "getNotifyFolderHideUri: " + request);

        return request.toString();
    }

    // 上报推荐位隐藏相关的统计参数
    @Override
    public String getNotifyFolderHideUri(int contentSwitchOpen, int contentAppCount, int footSwitchOpen, int footAppCount) throws JSONException {

        JSONObject request = new JSONObject();

        request.putOpt(ApiConstant.Key.URI, ApiConstant.Uri.NOTIFY_DESKTOP_FOLDER_HIDE);

        // Without a controller the request holds only uri, and the switch states and counts passed
        // in are not sent.
        if (mFootController != null) {
            JSONObject param = new JSONObject();

            // 文件夹标识
            param.putOpt(ApiConstant.Key.PARAM_BIZ_TYPE, mFootController.getRecommendId());

            // 文件夹ID
            param.putOpt(ApiConstant.Key.PARAM_FOLDER_ID, mFootController.getFolder().mInfo.id);

            // 推荐位顶部开关状态
            param.put(ApiConstant.Key.PARAM_CONTENT_SWITCH_STATE, contentSwitchOpen);
            // 推荐位顶部区域请求到的应用总数
            param.put(ApiConstant.Key.PARAM_CONTENT_COUNT, contentAppCount);

            // 推荐位底部开关状态
            param.put(ApiConstant.Key.PARAM_FOOTER_SWITCH_STATE, footSwitchOpen);
            // 推荐位底部区域请求到的应用总数
            param.put(ApiConstant.Key.PARAM_FOOTER_COUNT, footAppCount);

            // Switch states and counts go inside param next to the biz type and folder id.
            request.putOpt(ApiConstant.Key.PARAM, param.toString());

            if (DEBUG_JSON) {
                LogUtils.d(TAG, "getNotifyFolderHideUri new: " + request);
            }
        }

        return request.toString();
    }

    @Override
    public void onRemoteResponse(String arg) {
        ApiResponse response = ApiResponse.parseJson(arg);
        String type = response.getType();
        // Replies with a null or empty type are ignored before any dispatch.
        if (TextUtils.isEmpty(type)) return;

        LogUtils.d(TAG, "onRemoteResponse type = " + type);
        switch (type) {
            // 在类型列表
            case ApiConstant.ResponseType.APP_DATA:
            // App data can come back typed as appDataList or as either request uri, so all three
            // share one handler that then branches on code and type.
            case ApiConstant.Uri.GET_RECOMMEND_APPS:
            case ApiConstant.Uri.REGISTER_RECOMMEND_APPS_CALLBACK:
                preHandleAppDataResponse(response);
                break;
            case ApiConstant.ResponseType.ICON_URI:
                // 只处理与当前请求时间戳一致的返回
                if (response.getReqTimestamp() == mCurrentTimeStamp) {
                    if (mFootController != null) {
                        mFootController.handleAppIconUri(IconUrlBean.parseJson(response));
                    }
                }
                break;
            case ApiConstant.ResponseType.RECOMMEND_APP_INFO_CHANGED:
                /*
                  // {"type":"recommendAppInfoChanged","pkgName":"com.tencent.mm"}
                  当应用发生变化（是否可下载，检测到版本更新等）所触发的回调
                 */
                RecommendAppsChangedBean bean = RecommendAppsChangedBean.parseJson(response);
                // App-change notices are not checked against the request stamp; they apply
                // whenever they arrive.
                if (mFootController != null) {
                    mFootController.scanToWhichPosition(bean);
                }
                break;
            // Any other type is ignored.
            default:
                break;
        }

    }

    /**
     * Branches on the reply code first and then, for OK, on the type: data replies must also match
     * the current stamp, while register replies only mark the callback as registered.
     */
    private void preHandleAppDataResponse(ApiResponse response) {
        LogUtils.d(TAG, "preHandleAppDataResponse "
                + " code = " + response.getCode()
                + ", type = " + response.getType()
                + ", FootController = " + mFootController
        );
        switch (response.getCode()) {
            case ApiConstant.ResponseCode.OK:
                // 判断数据是否与当前请求对应
                if (TextUtils.equals(ApiConstant.ResponseType.APP_DATA, response.getType())
                        || TextUtils.equals(ApiConstant.Uri.GET_RECOMMEND_APPS, response.getType())) {
                    // For example, if request A was stamped 100 and request B 200, a late reply to
                    // A carrying 100 is logged here and its data is not set.
                    if (response.getReqTimestamp() == mCurrentTimeStamp) {
                        if (mFootController != null) {
                            mFootController.setData(DataBean.parseJson(response));
                        }
                    } else {
                        LogUtils.d(TAG, "Timestamp is not match, mCurrentTimeStamp = " + mCurrentTimeStamp
                                + ", but timestamp of response is = " + response.getReqTimestamp());
                    }
                } else if (TextUtils.equals(ApiConstant.Uri.REGISTER_RECOMMEND_APPS_CALLBACK, response.getType())) {
                    // Reached only for an OK reply whose type is registerRecommendAppsCallback.
                    if (mFootController != null) {
                        mFootController.setCallbackRegisterSuccess();
                    }
                }
                break;

            // Both network codes lead to the same no-connection notice.
            case ApiConstant.ResponseCode.NO_NETWORK:
            case ApiConstant.ResponseCode.NETWORK_ERROR:
                if (mFootController != null) {
                    mFootController.notifyNoConnection();
                }
                break;

            case ApiConstant.ResponseCode.USER_PERMISSION_DENIED:
            case ApiConstant.ResponseCode.USER_SWITCH_CLOSE:
                if (mFootController != null) {
                    // A denied permission or a closed switch turns off the app store pre-enable
                    // flag and marks the callback registration failed, for data and register
                    // replies alike.
                    SwitchManageHelper.getInstance(mFootController.getContext()).setAppStorePreEnable(false);
                    mFootController.setCallbackRegisterFailed();
                }
                break;

            // This code and any other unlisted code, such as INVALID_PARAM or FILE_ERROR, only
            // produce a log line; the controller is not called.
            case ApiConstant.ResponseCode.INTERFACE_NOT_EXIST:
                LogUtils.d(TAG, "preHandleAppDataResponse: Interface doesn't exists, check market version. response code: " + response.getCode());
                break;

            default:
                LogUtils.d(TAG, "preHandleAppDataResponse no catch the response code: " + response.getCode());
                break;
        }
    }
}
