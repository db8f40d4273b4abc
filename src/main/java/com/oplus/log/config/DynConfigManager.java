/*
 * Decides which log levels are written and shown on the console, and whether an upload may start.
 * It keeps two remote configurations, picked by the stored effort value, and caches each in
 * memory, reloading it from SPUtil storage when the field is null. A default built from HLog's
 * local levels covers the case where neither remote config applies or is valid. setConfigDto
 * routes an incoming config by configId, persists it, switches the priority and pushes the active
 * config as JSON to the registered IDynConfig. A per-day counter in storage caps how often a
 * config check may start.
 */
package com.oplus.log.config;

import dto.LogConfigDto;

import com.alibaba.fastjson.JSON;
import com.oplus.log.HLog;
import com.oplus.log.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DynConfigManager {
    private static final String TAG = "DynConfigManager";
    private static final String DYN_CONFIG_KEY = "dyn-config";
    private static final String DYN_NX_CONFIG_KEY = "nx-dyn-config";
    private static final String DYN_PERSIS_CONFIG_KEY = "nx-persis-config";
    private LogConfigDto mConfigDto;
    private LogConfigDto mDefaultConfigDto = null;
    private LogConfigDto mNxConfigDto;
    /**
     * Values stored under EFFORT and held in priority: 1 selects mNxConfigDto, 2 selects
     * mConfigDto, and any other value makes the checks below use the default config.
     */
    private static final int NXLOG_VAL = 1;
    private static final int HLOG_VAL = 2;
    private static final String EFFORT = "effort";
    /**
     * 默认配置队列
     */
    private static final int DEFAULT_MAX_QUEUE = 500;
    /**
     * 队列最小值
     */
    private static final int LIMIT_MIN_QUEUE = 200;
    /**
     * 默认配置每日最大请求次数
     */
    private static final int DEFAULT_PER_DAY = 1000;
    /**
     * 0: 默认值常规日志
     * 1：nxlog
     * 2：hlog
     */
    private int effort = 0;
    /**
     * 正在处理日志上传服务
     */
    private boolean isAutoUpload = false;
    /**
     * Set while a config request is pending, so isCheckConfig starts at most one request until
     * setCheckConfig clears it.
     */
    private boolean isCheckConfig = false;

    private PersistData persistData;
    private IDynConfig iDynConfig;

    /**
     * Read from storage when the object is built, so a priority saved in an earlier run applies
     * before any new config arrives.
     */
    private int priority = getPriority();
    private boolean isImplementOtel = false;

    private int isPriority() {
        return priority;
    }

    /**
     * Besides building the default, this re-reads priority from storage.
     */
    public void createDefaultConfig(int console, int level) {
        mDefaultConfigDto = new UserTraceConfigBuilder()
                .setConsole(console)
                .setLevel(level)
                .setMaxLogSize(3)
                .build();
        priority = getPriority();
    }

    /**
     * The callback receives the active config JSON at once, which may be null, instead of waiting
     * for the next setConfigDto.
     */
    public void setiDynConfig(IDynConfig iDynConfig) {
        this.iDynConfig = iDynConfig;
        if (iDynConfig != null) {
            iDynConfig.setNxLogConfig(getNxLogConfig());
        }
    }

    public IDynConfig getiDynConfig() {
        return iDynConfig;
    }

    /**
     * A null config is ignored. configId 10000 or below goes to the first branch (for example
     * 10000), and anything above goes to the second (for example 10001). Either way the pending
     * check flag is set, the config is persisted, priority switches and the callback gets the new
     * active JSON.
     */
    public void setConfigDto(LogConfigDto configDto) {
        if (configDto != null) {
            setCheckConfig(true);
            if (configDto.configId <= 10000L) {
                //进行nxlog配置更新
                HLog.d("save nxlog ConfigDto:" + configDto);
                SPUtil.getInstance().setObject(DYN_NX_CONFIG_KEY, configDto);
                SPUtil.getInstance().put(EFFORT, NXLOG_VAL);
                priority = NXLOG_VAL;
                mNxConfigDto = configDto;
                if(null != iDynConfig) {
                    iDynConfig.setNxLogConfig(getNxLogConfig());
                }
            } else {
                //进行hlog配置更新
                SPUtil.getInstance().setObject(DYN_CONFIG_KEY, configDto);
                SPUtil.getInstance().put(EFFORT, HLOG_VAL);
                // Stored here so remainCheckTimes uses the server's daily limit.
                SPUtil.getInstance().put("maxTimePerDay", configDto.maxTimePerDay);
                priority = HLOG_VAL;
                mConfigDto = configDto;
                // Cleared so isUpload can grant one upload for the newly received config.
                isAutoUpload = false;

                if(null != iDynConfig) {
                    iDynConfig.setNxLogConfig(getNxLogConfig());
                }
            }
        }
    }


    /**
     * Starts a request through HLog.checkUploadForCdn only when daily checks remain and no request
     * is pending. The daily counter is not incremented in this class.
     */
    public void isCheckConfig() {
        long remainTimes = remainCheckTimes();
        HLog.d(TAG, "isCheckConfig remainTimes : " + remainTimes + " isCheckConfig : " + isCheckConfig);
        if (remainTimes <= 0) {
            return;
        }
        if (!isCheckConfig) {
            isCheckConfig = true;
            HLog.d(TAG, "isCheckConfig start to request config .");
            HLog.checkUploadForCdn(null);
        }
    }

    public void setCheckConfig(boolean checkConfig) {
        isCheckConfig = checkConfig;
    }

    /**
     * 获取配置
     */
    public LogConfigDto getConfigDto() {
        if (mConfigDto == null) {
            LogConfigDto configDto = SPUtil.getInstance().getObject(DYN_CONFIG_KEY, LogConfigDto.class);
            if (configDto != null) {
                mConfigDto = configDto;
            }
        }
        // Also fills the other cached config from storage as a side effect.
        getNxConfigDto();
        return mConfigDto;
    }

    public LogConfigDto getDefaultConfigDto() {
        // Built lazily from HLog's console and file levels, or from 3 and 3 when HLog has no
        // config.
        if (mDefaultConfigDto == null) {
            if (HLog.getLogConfig()!= null) {
                createDefaultConfig(HLog.getLogConfig().getConsoleLogLevel(), HLog.getLogConfig().getFileLogLevel());
            } else {
                createDefaultConfig(3, 3);
            }
        }
        return mDefaultConfigDto;
    }

    public LogConfigDto getNxConfigDto() {
        if (mNxConfigDto == null) {
            LogConfigDto configDto = SPUtil.getInstance().getObject(DYN_NX_CONFIG_KEY, LogConfigDto.class);
            if (configDto != null) {
                mNxConfigDto = configDto;
            }
        }
        return mNxConfigDto;
    }

    public PersistData getPersistData() {
        // Reads storage on every call and overwrites the field, and the result may be null.
        persistData = SPUtil.getInstance().getObject(DYN_PERSIS_CONFIG_KEY, PersistData.class);
        return persistData;
    }

    public String getNxLogConfig(){
        // Loads the config picked by priority if it is not cached. Returns null when priority is
        // neither value or the config is missing or invalid.
        if(isPriority() == NXLOG_VAL) {
            if(mNxConfigDto == null) {
                LogConfigDto configDto = SPUtil.getInstance().getObject(DYN_NX_CONFIG_KEY, LogConfigDto.class);
                if (configDto != null) {
                    mNxConfigDto = configDto;
                }
            }
            if (mNxConfigDto != null && mNxConfigDto.isValid()) {
                return JSON.toJSONString(mNxConfigDto);
            }
        }else if(isPriority() == HLOG_VAL) {
            if(mConfigDto == null) {
                LogConfigDto configDto = SPUtil.getInstance().getObject(DYN_CONFIG_KEY, LogConfigDto.class);
                if (configDto != null) {
                    mConfigDto = configDto;
                }

            }
            if (mConfigDto != null && mConfigDto.isValid()) {
                return JSON.toJSONString(mConfigDto);
            }
        }
        return null;
    }

    /**
     * 获取缓存队列大小
     */
    public int getCacheQueueSize() {
        // Uses 500 when nothing is persisted. Otherwise the persisted size is raised to at least
        // 200, so 150 gives 200 and 800 stays 800.
        int maxQueue = DEFAULT_MAX_QUEUE;
        PersistData data = getPersistData();
        if (data != null) {
            maxQueue = data.getQueueSize();
            if (maxQueue < LIMIT_MIN_QUEUE) {
                maxQueue = LIMIT_MIN_QUEUE;
            }
        }
        return maxQueue;
    }

    public long remainCheckTimes() {
        // Limit comes from maxTimePerDay, defaulting to 1000, minus today's hasCheckTimes. For
        // example, 1000 and 998 give 2. If lastCheckTime is on another day, the counter is reset
        // to 0 in storage and the full limit is returned.
        long maxTimesPerDay = SPUtil.getInstance().getInt("maxTimePerDay", DEFAULT_PER_DAY);
        long checkTimes = 0;
        long lastCheckTime = SPUtil.getInstance().getLong("lastCheckTime");
        if (isThisDay(lastCheckTime)) {
            checkTimes = SPUtil.getInstance().getLong("hasCheckTimes");
        } else {
            SPUtil.getInstance().put("hasCheckTimes", 0L);
        }
        return maxTimesPerDay - checkTimes;
    }

    private static boolean isThisDay(long lastTime) {
        // Compares calendar dates in the default time zone by formatting both instants as
        // yyyy-MM-dd.
        Date d = new Date(lastTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(d);
        String thisDay = format.format(new Date());
        if (today.equals(thisDay)) {
            return true;
        }
        return false;
    }

    /**
     * 是否打印该级别日志
     */
    public boolean isPrint(int level) {
        // With a valid selected config, any level at or above its level prints. Otherwise the
        // default level applies and only levels below 6 pass; with a default level of 3, levels 3
        // to 5 print and 6 does not.
        if(isPriority() == NXLOG_VAL) {
            mNxConfigDto = getNxConfigDto();
            if (mNxConfigDto != null && mNxConfigDto.isValid()) {
                if (level >= mNxConfigDto.level) {
                    return true;
                }
            } else {
                if (level >= getDefaultConfigDto().level && level < 6) {
                    return true;
                }
            }
        }else if(isPriority() == HLOG_VAL) {
            mConfigDto = getConfigDto();
            if (mConfigDto != null && mConfigDto.isValid()) {
                if (level >= mConfigDto.level) {
                    return true;
                }
            } else {
                if (level >= getDefaultConfigDto().level && level < 6) {
                    return true;
                }
            }
        }else {
            if (level >= getDefaultConfigDto().level && level < 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否显示控制台
     */
    public boolean isShow(int level) {
        // Same pattern as isPrint using console. In the first branch a console of 0 or less also
        // falls back to the default.
        if(isPriority() == NXLOG_VAL) {
            mNxConfigDto = getNxConfigDto();
            if (mNxConfigDto != null && mNxConfigDto.isValid() && mNxConfigDto.console > 0) {
                if (level >= mNxConfigDto.console){
                    return true;
                }
            }else {
                if (level >= getDefaultConfigDto().console && level < 6) {
                    return true;
                }
            }

        }else if(isPriority() == HLOG_VAL) {
            mConfigDto = getConfigDto();
            if (mConfigDto != null && mConfigDto.isValid()) {
                if (level >= mConfigDto.console) {
                    return true;
                }
            } else {
                if (level >= getDefaultConfigDto().console && level < 6) {
                    return true;
                }
            }
        }else {
            if (level >= getDefaultConfigDto().console && level < 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否上传
     */
    public boolean isUpload() {
        // Grants at most one upload until setAutoUpload(false) or a new second-branch config
        // clears the flag. It requires a config, a current time no earlier than one minute before
        // beginTime, and a traceId not yet uploaded.
        if (isAutoUpload) {
            return false;
        }
        if (mConfigDto == null) {
            mConfigDto = getConfigDto();
        }
        if (mConfigDto == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now < mConfigDto.beginTime - 1000 * 60) {
            return false;
        }
        if (SPUtil.getInstance().hasBeenUpload(mConfigDto.traceId)) {
            return false;
        }
        isAutoUpload = true;
        return true;
    }

    /**
     * 最大上传限制
     */
    public long getZipMaxFile() {
        // Uses mConfigDto only if it is already cached and valid, without loading it from storage.
        int zipMaxFile = getDefaultConfigDto().maxLogSize;
        if (mConfigDto != null && mConfigDto.isValid()) {
            zipMaxFile = mConfigDto.maxLogSize;
        }
        // Values below 1 become 1, so the result is at least 1 MiB. The long literals keep the
        // multiply in long arithmetic; 5 gives 5242880 bytes.
        if (zipMaxFile < 1) {
            zipMaxFile = 1;
        }
        return zipMaxFile * 1024L * 1024L;
    }

    public void setAutoUpload(boolean autoUpload) {
        isAutoUpload = autoUpload;
    }

    private int getPriority() {
        return SPUtil.getInstance().getInt(EFFORT);
    }

    public String getSpanContext() {
        // Returns an empty string when no callback is registered.
        if (iDynConfig != null) {
            return iDynConfig.getTraceContext();
        }
        return "";
    }
}
