/*
 * Sets up the nearx track library and forwards event reports to it. init passes the config to
 * StatisticsHelper, chooses a region alias, runs the library's static setup, and then starts the
 * TrackApi instance for app id 126900 with a decoded key and secret. It then registers
 * CrashListener with that app's exception collector. The isImplements flag becomes true only when
 * all of these steps succeed, and reportStatistic drops events until it does. Both methods catch
 * library errors and log them instead of throwing, so a missing or failing library only turns
 * reporting off.
 */
package com.oplus.log.nx.obus;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.oplus.log.nx.encry.DecryptUtils;
import com.oplus.log.util.AppUtil;
import com.oplus.nearx.track.IExceptionProcess;
import com.oplus.nearx.track.TrackApi;
import com.oplus.nearx.track.TrackExceptionCollector;
import com.oplus.nearx.visulization_assist.TrackSerializable;

import java.util.Map;

/**
 * Description: 统计v3。码限平台 初始化及异常错误上报实现
 */

public class StatisticsManager {
    private static final String TAG = "StatisticsManager";
    private static final long STATISTICS_MODULE_ID = 126900;
    /**
     * Used both for the TrackApi instance and the exception collector, so both refer to the same
     * app.
     */
    private static final int appID = 126900;
    // Encoded app key and secret, decoded by DecryptUtils
    private static final int appKey[] = { 0 ,  0 ,  0 ,  0};
    private static final int appSecret[] = { 0 ,  0 ,  0 ,  0};

    private TrackExceptionCollector mExceptionCollector;
    private Context mContext;
    private static StatisticsManager instances ;

    /**
     * One listener per manager, registered with the exception collector in init.
     */
    private final IExceptionProcess crashListener = new  CrashListener();

    public static StatisticsManager getInstances(){
        synchronized (StatisticsManager.class) {
            if(instances == null){
                instances = new StatisticsManager();
            }
        }
        return instances;
    }

    /**
     * Set only at the end of a successful init and read by reportStatistic; a later failed init
     * leaves it unchanged unless the failure is NoClassDefFoundError.
     */
    private boolean isImplements = false;
    /**
     * Tells the exception collector which crashes belong to this library by looking for its
     * package name in the stack trace text.
     */
    public static final class CrashListener implements IExceptionProcess{

        private CrashListener() {
        }

        @Override
        public boolean filter(Thread t, Throwable e) {
            String message = (String) getMessageFromThrowable(e);
            if (TextUtils.isEmpty(message)) {
                return false;
            }
            // Returns true only when the rendered trace, including causes, contains the text
            // com.oplus.log; a trace with no frame or message from that package returns false.
            return message.contains("com.oplus.log");
        }

        @Nullable
        @Override
        public TrackSerializable getKvProperties() {
            return null;
        }

        @Override
        public String getModuleVersion() {
            return "4.1.0.2-4";
        }
    }

    /**
     * Relies on Log.getStackTraceString, which returns an empty string for a null throwable, so
     * filter returns false in that case.
     */
    public static String getMessageFromThrowable(Throwable e) {
        return Log.getStackTraceString(e);
    }
    public StatisticsManager(){

    }

    /**
     * 初始化统计平台（码限平台）
     */
    public void init(final StatisticsConfigInfo configInfo){
        // Runs outside the try block, so a null context throws here to the caller instead of being
        // logged.
        mContext = configInfo.getAppContext();
        Log.d(TAG,"packageName : "+ mContext.getPackageName());
        // The helper gets its context and open id whether or not tracking setup succeeds below.
        StatisticsHelper.getInstances().init(configInfo);
        try {
            String alias = configInfo.getRegion();

            // With no region configured the alias comes from the device: an overseas device in
            // India gives "IN", any other overseas device gives "SG", and a domestic device gives
            // "CN".
            if(TextUtils.isEmpty(alias)){
                if(AppUtil.isOversea()){
                    if(AppUtil.isIndia()){
                        alias = "IN";
                    }else {
                        alias = "SG";
                    }
                }else {
                    alias= "CN";
                }
            }
            final TrackApi.StaticConfig staticConfig = new  TrackApi.StaticConfig.Builder(alias)
                    .defaultToDeviceProtectedStorage(true)
                    .build();
            // The application context must be an Application instance; otherwise the cast throws,
            // the Throwable branch logs it, and reporting stays disabled.
            TrackApi.staticInitIfUninitialized((Application)configInfo.getAppContext(),staticConfig);


            // The key and secret are decoded on every init call, right before the instance is
            // configured.
            TrackApi.Config config = new TrackApi.Config.Builder(DecryptUtils.tostring(StatisticsManager.appKey), DecryptUtils.tostring(StatisticsManager.appSecret)).build();
            TrackApi.getInstance(Long.valueOf(appID)).init(config);
            mExceptionCollector = TrackExceptionCollector.get(configInfo.getAppContext(),Long.valueOf(appID));

            mExceptionCollector.setExceptionProcess(this.crashListener);
            // Reached only after every setup step above has succeeded.
            isImplements = true;
        }catch (NoClassDefFoundError e) {
            // Raised when the track library classes are not available at runtime.
            isImplements = false;
            Log.e("StatisticsManager", "a.\u5c1d\u8bd5\u4f7f\u7528\u7edf\u8ba1\u4e0a\u62a5\u5e93v3[com.oplus.nearx:track]\u5931\u8d25:\u6570\u636e\u672a\u6210\u529f\u4e0a\u62a5\uff0c\u5e93\u672a\u63a5\u5165");
        }catch (Throwable e) {
            Log.w("StatisticsManager", "[nearx:track]\u6570\u636e\u521d\u59cb\u5316\u5931\u8d25", e);
            Log.e("StatisticsManager", "a.\u5c1d\u8bd5\u4f7f\u7528\u7edf\u8ba1\u4e0a\u62a5\u5e93v3[com.oplus.nearx:track]\u5931\u8d25:\u6570\u636e\u672a\u6210\u529f\u4e0a\u62a5\uff0c\u5e93\u672a\u63a5\u5165");

        }
    }

    /**
     * moduleID selects the TrackApi instance; only the id configured in init (126900, the value
     * StatisticsHelper passes) has been initialized here.
     */
    public void reportStatistic(long moduleID,String group, String key, Map<String,String> params){
        try {
            // Events sent before a successful init, or after a failed one, are logged and dropped,
            // not queued.
            if(!this.isImplements) {
                Log.e("StatisticsManager", "a.\u5c1d\u8bd5\u4f7f\u7528\u7edf\u8ba1\u4e0a\u62a5\u5e93v3[com.oplus.nearx:track]\u5931\u8d25:\u6570\u636e\u672a\u6210\u529f\u4e0a\u62a5\uff0c\u5e93\u672a\u63a5\u5165");
                return;
            }
            TrackApi.getInstance(moduleID).track(group,key,params);
        }catch (NoClassDefFoundError e) {
            Log.w("StatisticsManager", "a.\u5c1d\u8bd5\u4f7f\u7528\u7edf\u8ba1\u4e0a\u62a5\u5e93v3[com.oplus.nearx:track]\u5931\u8d25:\u6570\u636e\u672a\u6210\u529f\u4e0a\u62a5\uff0c\u5e93\u672a\u63a5\u5165",e);
        }catch (Throwable e) {
            Log.w("StatisticsManager", "[nearx:track]\u6570\u636e\u4e0a\u62a5\u5931\u8d25", e);

        }
    }
}
