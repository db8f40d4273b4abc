/*
 * Controls the cache for a single dictionary, whose cache file is named after the digest of the
 * dictionary name. saveParam records the file's content MD5 in preferences. isAvailableCache
 * recomputes that MD5 and, on a mismatch, deletes a cache file named after the old content digest
 * before reporting the cache stale.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.cache.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.dmp.sdk.analyzer.local.dict.cache.helper.ICacheObjectHelper;
import com.oplus.dmp.sdk.analyzer.local.dict.cache.helper.SerializableCacheHelper;
import com.oplus.dmp.sdk.common.dict.DictConfig;
import com.oplus.dmp.sdk.common.exception.IllegalArgumentException;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.common.utils.PrefsUtil;

import java.io.File;
import java.util.Objects;

public class OneFileCacheControl<T> extends AbstractCacheControl<T> {

    private static final String TAG = OneFileCacheControl.class.getSimpleName();

    //---------------------------------------param begin -------------------------------
    public DictConfig mDictConfig;
    //---------------------------------------param end -------------------------------

    //----------------------------------------method begin-------------------------------
    public OneFileCacheControl(Context context, DictConfig dictConfig) {
        this(context,new SerializableCacheHelper<>(),dictConfig);
    }

    public OneFileCacheControl(Context context,ICacheObjectHelper<T> factory,DictConfig dictConfig){
        super(context,factory);
        if(null == dictConfig){
            throw new IllegalArgumentException("when create OneFileCacheControl,dictConfig is Empty", 11);
        }
        this.mDictConfig = dictConfig;
    }


    @Override
    public boolean isAvailableCache(Context context) {
        Log.d(TAG, "entry isAvailableCache");
        String dictMd5Key = getConfigNameDigest(mDictConfig);
        // Empty means no digest has been stored for this name yet, so the file on disk is not
        // trusted.
        String oldDictMd5 = PrefsUtil.getString(context, dictMd5Key + DICT_DIGEST_KEY, "");
        if (TextUtils.isEmpty(oldDictMd5)) {
            // 如果oldMd5为空,说明是第一次解析,需要重新生成缓存文件
            return false;
        }
        checkFileDigest(mDictConfig);
        // 如果文件字典变化了，说明旧缓存文件不可用
        boolean result = Objects.equals(mDictConfig.getDigest(), oldDictMd5);
        if(!result){
            Log.d(TAG,"dict has changed,delete old cache file");
            // 如果缓存未清除，则将以前缓存文件清除，免得积压，浪费空间
            String oldCachePath = getCachePath(context, oldDictMd5, mDictConfig);
            if (!TextUtils.isEmpty(oldCachePath)) {
                File oldCacheFile = new File(oldCachePath);
                if (oldCacheFile.exists()) {
                    oldCacheFile.delete();
                }
            }
        }
        return result;
    }

    @Override
    public boolean isNeedCache() {
        return mDictConfig.isCache();
    }

    @Override
    public void saveParam() {
        Logger.d(TAG, "entry saveParam");
        if (mDictConfig != null) {
            // Whatever getDigest returns after this call is stored under the name-digest key,
            // including a value left unset when hashing failed.
            checkFileDigest(mDictConfig);
            String cacheFileMd5Key = getConfigNameDigest(mDictConfig) + DICT_DIGEST_KEY;
            String fileMd5 = mDictConfig.getDigest();
            PrefsUtil.setString(mContext, cacheFileMd5Key, fileMd5);
            Logger.d(TAG,"cacheFileMd5Key：" + cacheFileMd5Key + ",fileMd5:" + fileMd5);
        }
    }

    @Override
    public String getCachePath(Context context) {
        // The null name falls back to the dictionary-name digest, so this path does not change
        // when the content does.
        return getCachePath(context,null,mDictConfig);
    }
    //----------------------------------------method end-------------------------------
}
