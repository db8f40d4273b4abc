/*
 * Contract for turning folder recommend events into JSON request strings for the app market, and
 * for taking the market's JSON replies back in through onRemoteResponse. Each builder returns a
 * string and may throw JSONException. setFootController supplies the folder context and the
 * receiver of parsed results, and setCurrentTimeStamp sets the stamp that replies are matched
 * against.
 */
package com.android.launcher.folder.recommend.market;

import android.util.Pair;

import com.android.launcher.folder.recommend.FooterController;
import com.android.launcher.folder.recommend.bean.AppStatBean;
import com.android.launcher.folder.recommend.bean.DataBean;

import java.util.List;

import org.json.JSONException;

/**
 * 调用应用市场相关的接口 Java -> Json
 */
public interface CallMarket {
    // 点击推荐项 记录应用点击统计数据
    String getClickAppsStatUri(Pair<Integer, DataBean> posAndData) throws JSONException;

    // 推荐列表项注册
    String getRegisterCallbackUri() throws JSONException;

    // 单次曝光底部推荐位列表项的应用
    String getAppsExposureArg(List<AppStatBean> list) throws JSONException;

    // 获取推荐位的 URI
    String getRecommendDataUri() throws JSONException;

    // 处理应用市场返回的数据
    void onRemoteResponse(String arg) throws JSONException;

    // 设置当前请求时间戳
    void setCurrentTimeStamp(long timeStamp);

    // 设置底部的视图控制器
    void setFootController(FooterController footController);

    // 上报推荐位 主入口区域相关的点击统计以及功能开关/功能注册
    String getFolderElementClickEvent(int bizType, int bizId, int clickFun, int contentSwitch, int footSwitch) throws JSONException;

    // 点击【尾部应用推荐】结果的上报统计
    String getTailClickAppStatUri(int pagePos, int bizType, String reqId, AppStatBean bean) throws JSONException;

    // 上报推荐位隐藏统计参数
    String getNotifyFolderHideUri(int contentSwitchOpen, int contentAppCount, int footSwitchOpen, int footAppCount) throws JSONException;

    // 上报推荐位创建统计数据、推荐位尾部应用列表单次挂载行为统计、尾部ICON全部下载完毕行为统计
    String getNotifyFolderOpenUri(int bizType, int bizId, int contentSwtich, int footSwitch, int contentAppCount, int footerAppCount) throws JSONException;

    // 尾部展开后单次曝光底部推荐应用后的上报统计数据
    String getReCommendAppExposureArg(int pagePos, int bizType, String reqId, List<AppStatBean> appStatList) throws JSONException;

    /**
     * Second hide-report overload: it takes a biz type and a request id instead of switch states
     * and counts, and CallMarketImpl sends the id at the top level under "reqId".
     */
    String getNotifyFolderHideUri(int bizType, String utd) throws JSONException;
}
