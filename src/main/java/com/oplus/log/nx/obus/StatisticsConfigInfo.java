/*
 * Holds the settings used to set up statistics reporting; they are filled in through the nested
 * fluent Builder and copied into final fields when built. Each Builder setter stores one value and
 * returns the same builder so calls can be chained in any order; build then creates the object and
 * rejects it if no application context was set. Settings left unset stay null for strings and
 * enums and false for booleans. StatisticsManager.init and StatisticsHelper.init read the context,
 * region and open id from the finished object.
 */
package com.oplus.log.nx.obus;

import android.content.Context;

import com.oplus.log.util.AppUtil;

/**
 * Description: 统计框架初始化配置信息
 */
public class StatisticsConfigInfo {

    /**
     * Passed to StatisticsManager.init as the track alias; a null or empty value makes init pick
     * the alias from the device location instead.
     */
    private final String region;
    private final String productId;
    private final String moudleId;
    private final AreaCodeInfo areaCode;
    private final boolean isTest;

    private final boolean enableTrack;

    /**
     * Never null in an object returned by Builder.build, because build throws when it is missing.
     */
    private final Context appContext;
    private final String channelId;
    private final String buildNum;
    private final LogLevel logLevel;
    private final String deviceId;
    private final boolean enInitCC;
    /**
     * StatisticsHelper uses this as the reported openid only when it is non-empty; otherwise it
     * keeps its own default.
     */
    private final String openid;
    /**
     * Copies every builder value, so changing the builder afterwards does not affect this object;
     * calling it directly skips the context check that build performs.
     */
    public StatisticsConfigInfo(Builder builder){
        this.region = builder.mRegion;
        this.productId = builder.mProductId;
        this.moudleId = builder.mMoudleId;
        this.areaCode = builder.mAreaCode;
        this.isTest = builder.isTest;
        this.enableTrack = builder.mEnableTrack;
        this.appContext = builder.appContext;
        this.channelId = builder.channelId;
        this.buildNum = builder.buildNum;
        this.deviceId = builder.mDeviceId;
        this.logLevel = builder.logLevel;
        this.enInitCC = builder.enInitCC;
        this.openid = builder.mOpenId;
    }

    public String getRegion() {
        return region;
    }
    public String getProductId() {
        return productId;
    }
    public String getMoudleId(){
        return moudleId;
    }
    public AreaCodeInfo getAreaCode() {
        return areaCode;
    }
    public boolean isTest() {
        return isTest;
    }
    public boolean isEnableTrack() {
        return enableTrack;
    }
    public Context getAppContext(){return  appContext;}
    public String getChannelId(){return channelId;}
    public String getBuildNum(){return buildNum;}
    public String getDeviceId(){return deviceId;}

    public LogLevel getLogLevel(){return logLevel;}
    public boolean isEnInitCC(){return enInitCC;}
    public String getOpenId(){return openid;}
    /**
     * 海外共有以下几个区域，CN 是国内其余全部是海外区域
     */
    public enum AreaCodeInfo{
        CN,
        EU,
        SA,
        SEA
    }
    /**
     * 日志等级
     */
    public enum LogLevel{
        LEVEL_VERBOSE,
        LEVEL_NONE;
    }

    /**
     * Mutable collector of settings; one builder can produce several configs, and each one takes a
     * copy of the values current at that moment.
     */
    public static final class Builder{
        private String mRegion;
        private String mMoudleId;
        private String mProductId;
        private AreaCodeInfo mAreaCode;
        private boolean isTest;
        private boolean mEnableTrack;
        private Context appContext;
        private String channelId;
        private String buildNum;
        private LogLevel logLevel;
        private String mDeviceId;
        private boolean enInitCC;
        private String mOpenId;
        public Builder(){}

        public Builder region(String region){
            this.mRegion = region;
            return this;
        }

        public Builder moudleId(String moudleId){
            this.mMoudleId = moudleId;
            return this;
        }

        public Builder productId(String productId){
            this.mProductId = productId;
            return this;
        }

        public Builder channelId(String channelId){
            this.channelId = channelId;
            return this;
        }

        /**
         * Sets the build number returned by getBuildNum.
         */
        public Builder buildeNum(String buildNum){
            this.buildNum = buildNum;
            return this;
        }

        public Builder areaCode(AreaCodeInfo areaCode){
            this.mAreaCode = areaCode;
            return this;
        }

        public Builder isTest(boolean isTest){
            this.isTest = isTest;
            return this;
        }

        public Builder enableTrack(boolean enableTrack){
            this.mEnableTrack = enableTrack;
            return this;
        }

        public Builder logLevel(LogLevel logLevel){
            this.logLevel = logLevel;
            return this;
        }
        public Builder deviceId(String deviceId){
            this.mDeviceId = deviceId;
            return this;
        }
        public Builder enableInitCC(boolean bl){
            enInitCC = bl;
            return this;
        }
        /**
         * Stores the application context of the given context, falling back to
         * AppUtil.getAppContext when that is null; the argument itself must not be null, because
         * getApplicationContext is called on it first.
         */
        public Builder ApplicationContext(Context context){
            if(context.getApplicationContext() == null){
                appContext = AppUtil.getAppContext();
            }else {
                appContext = context.getApplicationContext();
            }
            return this;
        }
        public Builder OpenId(String openId){
            this.mOpenId = openId;
            return this;
        }
        /**
         * Throws IllegalStateException when neither ApplicationContext nor its fallback supplied a
         * context, for example if ApplicationContext was never called.
         */
        public StatisticsConfigInfo build(){
            StatisticsConfigInfo statisticsConfigInfo = new StatisticsConfigInfo(this);
            if(statisticsConfigInfo.getAppContext() == null){
                throw new IllegalStateException("hlog: AppContext is not initialization");
            }
            return statisticsConfigInfo;
        }
    }

}
