/*
 * Turns HLOG events into field maps and forwards them to StatisticsManager.reportStatistic under
 * app id 126900 and the event_log group. Each public report method fixes the content text and the
 * event id, and getReportMap adds trace id, app version, package name, business, open id and
 * status. The single instance must be given a context through init before anything is reported,
 * because getReportMap reads the package name and version from it. StatisticsManager.init makes
 * that call before it sets up tracking.
 */
package com.oplus.log.nx.obus;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.log.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 统计v3 上报实现：必传字段全加上
 */

public class StatisticsHelper {
    private static final String TAG = "StatisticsHelper";
    /**
     * Passed as the module id to StatisticsManager.reportStatistic, which picks the TrackApi
     * instance by it; it matches the app id that StatisticsManager.init configures.
     */
    private static final long HLOG_APP_ID = 126900;
    private Context context;
    private static StatisticsHelper instances = null;
    /**
     * Sent as the openid field until init receives a config with a non-empty open id.
     */
    private String openId = "1234567890123";
    /**
     * Creates the instance lazily while holding the class lock, so concurrent first calls share
     * one object.
     */
    public static StatisticsHelper getInstances(){
        synchronized (StatisticsHelper.class) {
            if(instances == null){
                instances = new  StatisticsHelper();
            }
        }
        return  instances;
    }

    /**
     * Builds a new map on each call; for example, a null traceId with status true yields traceId
     * "" and status "ok", while status false yields "failure". content and business are put in as
     * given, including null.
     */
    private Map<String,String> getReportMap(String business,String traceId,String content,boolean status){
        String reportTraceId = "";
        String APP_NAME = "";
        if(!TextUtils.isEmpty(traceId)){
            reportTraceId = traceId;
        }
        Map<String,String> statMap = new HashMap<String,String>();

        APP_NAME = context.getPackageName();
        // String concatenation turns a null version name into the text "null" instead of leaving
        // the field null.
        String newVer = "" + AppUtil.getAppVersionName(context);

        statMap.put(Constants.EVENT_ID_FIELD, "" +reportTraceId);
        statMap.put(Constants.EVENT_APPVERSION_FIELD, newVer);
        statMap.put(Constants.EVENT_APPNAME_FIELD, APP_NAME);
        statMap.put(Constants.EVENT_CONTENT_FIELD, content);
        statMap.put(Constants.EVENT_BUSINESS_FIELD,business);
        statMap.put(Constants.EVENT_OPENID_FIELD,openId);
        statMap.put(Constants.EVENT_STATUS_FIELD,status ? "ok":"failure");
        return statMap;
    }
    /**
     * COMS HLOG pull config
     */
    public void pullHLogConfig(String business,String traceId,boolean status){
        String content = "pull hlog config from MDP platform !";
        Map<String,String> statMap = getReportMap(business,traceId,content,status);
        // Reported under event id 126900 from Constants.
        StatisticsManager.getInstances().reportStatistic(HLOG_APP_ID,Constants.HLOG_EVENT_GROUP,Constants.LOG_COFNIG_EVENT_ID,statMap);
    }

    /**
     * 自动上传logfile
     */
    public void autoPushLogFiles(String bussiness,String traceId,boolean status){
        String content = "auto push log files to MDP platform !";
        Map<String,String> statMap = getReportMap(bussiness,traceId,content,status);
        // Reported under event id 126901.
        StatisticsManager.getInstances().reportStatistic(HLOG_APP_ID,Constants.HLOG_EVENT_GROUP,Constants.LOG_UPLOAD_EVENT_ID,statMap);
    }

    /**
     * business push logfile
     */
    public void pushLogFiles(String business,String traceId,boolean status){
        String content = "business push log files to MDP platform !";
        Map<String,String> statMap = getReportMap(business,traceId,content,status);
        // Reported under event id 126902.
        StatisticsManager.getInstances().reportStatistic(HLOG_APP_ID,Constants.HLOG_EVENT_GROUP,Constants.LOG_REPORT_EVENT_ID,statMap);
    }

    /**
     * report CC Event
     */
    public void reportCCEvent(String business,String traceId,boolean status){
        String content = "report other event !";
        Map<String,String> statMap = getReportMap(business,traceId,content,status);
        // Reported under event id 126903.
        StatisticsManager.getInstances().reportStatistic(HLOG_APP_ID,Constants.HLOG_EVENT_GROUP,Constants.LOG_CC_EVENT_ID,statMap);
    }

    /**
     * report other Event
     */
    public void reportOtherEvent(String business,String traceId,String content,boolean status){
        // Null or empty content is replaced by a default text; the event goes out under id 126904.
        if(TextUtils.isEmpty(content)){
            content = "report other event !";
        }
        Map<String,String> statMap = getReportMap(business,traceId,content,status);
        StatisticsManager.getInstances().reportStatistic(HLOG_APP_ID,Constants.HLOG_EVENT_GROUP,Constants.LOG_OTHER_EVENT_ID,statMap);
    }

    /**
     * May be called again; each call replaces the context, while an empty open id in the new
     * config keeps the previous one.
     */
    public void init(final StatisticsConfigInfo configInfo){
        context = configInfo.getAppContext();
        if (!TextUtils.isEmpty(configInfo.getOpenId())) {
            openId = configInfo.getOpenId();
        }
    }

}
