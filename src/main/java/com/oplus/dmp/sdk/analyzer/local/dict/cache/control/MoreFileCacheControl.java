/*
 * Controls one cache file that merges several dictionaries, stored as non_time_ner_dict.cache in
 * the app cache directory. The cache counts as fresh only if the stored dictionary count and each
 * dictionary's stored content MD5, both written to preferences by saveParam, still match the
 * current configs. When any dictionary has changed, isAvailableCache deletes the merged file.
 * Caching is used only if every config asks for it.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.cache.control;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.dmp.sdk.analyzer.local.dict.cache.helper.ICacheObjectHelper;
import com.oplus.dmp.sdk.analyzer.local.dict.cache.helper.SerializableCacheHelper;
import com.oplus.dmp.sdk.common.dict.DictConfig;
import com.oplus.dmp.sdk.common.exception.IllegalArgumentException;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.common.utils.PrefsUtil;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class MoreFileCacheControl<T> extends AbstractCacheControl<T> {

    private static final String TAG = MoreFileCacheControl.class.getSimpleName();

    //-------------------------------param begin-------------------------------
    /** **
     * 记录当前config个数
     */
    private static final String CURRENT_NON_TIME_NER_DICT_NUMBER_KEY = "current_non_time_ner_dict_number_key";


    /** **
     * 系统约束，下面是所有config合并后的cache文件名字
     */
    private static final String NON_TIME_NER_DICT_CACHE_FILE_NAME = "non_time_ner_dict.cache";

    /**
     * The configs whose fingerprints together validate the merged file; the constructor rejects
     * null.
     */
    private List<DictConfig> mDictConfigs;
    //-------------------------------param end-------------------------------

    //-------------------------------method begin-------------------------------

    public MoreFileCacheControl(Context context, List<DictConfig> dictConfigs) {
        this(context,new SerializableCacheHelper<>(),dictConfigs);
    }

    public MoreFileCacheControl(Context context,ICacheObjectHelper<T> factory,List<DictConfig> dictConfigs){
        super(context,factory);
        if(null == dictConfigs){
            throw new IllegalArgumentException("when create MoreFileCacheControl,dictConfigs is Empty", 12);
        }
        this.mDictConfigs = dictConfigs;
    }


    @Override
    public boolean isAvailableCache(Context context) {
        // A stored count of 0 means saveParam has never run. With an empty config list, 0 is also
        // the count saveParam stores, so the cache is then never reported valid.
        int oldDictNumber = PrefsUtil.getInt(context, CURRENT_NON_TIME_NER_DICT_NUMBER_KEY, 0);
        if (oldDictNumber == 0) {
            // 如果oldDictNumber等于0,需要重新生成缓存文件
            Logger.d(TAG, "oldDictNumber:" + oldDictNumber);
            return false;
        }
        // For example, fingerprints saved for 3 dictionaries while 4 configs are now present gives
        // false, which forces a rebuild.
        if (oldDictNumber != mDictConfigs.size()) {
            // 如果oldDictNumber不等于newDictNumber,需要重新生成缓存文件
            Logger.d(TAG, "oldDictNumber not equal newDictNumber,oldDictNumber:" + oldDictNumber +
                    ",newDictNumber:" + mDictConfigs.size());
            return false;
        }
        for (DictConfig dictConfig : mDictConfigs) {
            String dictMd5Key = getConfigNameDigest(dictConfig);
            String oldDictMd5 = PrefsUtil.getString(context, dictMd5Key + DICT_DIGEST_KEY, "");
            if (TextUtils.isEmpty(oldDictMd5)) {
                // 如果oldMd5为空,说明是第一次解析,需要重新生成缓存文件
                Logger.d(TAG, "old Dict  md5 is empty");
                return false;
            } // 进入上一个条件，说明之前用过，已经有缓存文件了，判断缓存文件是否变化了
            // Fills in the current digest if the config lacks one. If the digest cannot be
            // computed it stays empty, cannot match the non-empty stored value, and the cache is
            // rejected.
            checkFileDigest(dictConfig);
            if(!Objects.equals(dictConfig.getDigest(),oldDictMd5)){
                // 如果缓存未清除，则将以前缓存文件清除，免得积压，浪费空间
                String oldCachePath = getCachePath(context);
                if (!TextUtils.isEmpty(oldCachePath)) {
                    File oldCacheFile = new File(oldCachePath);
                    if (oldCacheFile.exists()) {
                        oldCacheFile.delete();
                    }
                }
                Logger.d(TAG, "file ："+dictConfig.getFullFilePath()+",old digest not equal new digest, old: " + oldDictMd5 + ", new: " + dictConfig.getDigest());
                return false;
            }

        }
        return true;
    }

    @Override
    public boolean isNeedCache() {
        // allMatch is true for an empty list.
        boolean sCache = mDictConfigs.stream().allMatch(DictConfig::isCache);
        Logger.d(TAG,"isNeedCache:"+sCache);
        return sCache;
    }


    @Override
    public void saveParam() {
        Logger.d(TAG, "entry saveParam");
        for (DictConfig dictConfig : mDictConfigs) {
            checkFileDigest(dictConfig);
            String key = getConfigNameDigest(dictConfig) + DICT_DIGEST_KEY;
            PrefsUtil.setString(mContext, key, dictConfig.getDigest());
        }

        PrefsUtil.setInt(mContext, CURRENT_NON_TIME_NER_DICT_NUMBER_KEY, mDictConfigs.size());
    }

    @Override
    public String getCachePath(Context context) {
        // The file name is fixed and independent of the configs, so every instance of this class
        // uses the same file.
        String cachePath =  getCacheDirPath() + File.separator + NON_TIME_NER_DICT_CACHE_FILE_NAME;
        Logger.d(TAG,"cachePath ："+cachePath);
        return cachePath;
    }
}
