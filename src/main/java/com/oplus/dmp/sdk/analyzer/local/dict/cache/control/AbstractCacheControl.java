/*
 * Provides a lazily loaded, disk-backed cache of a value of type T that is built from dictionary
 * files. getCache returns the in-memory copy if there is one. Otherwise it loads the cache file
 * through the ICacheObjectHelper, but only when the subclass wants caching, the file exists and
 * isAvailableCache confirms the dictionaries are unchanged. writeCache keeps the value in memory
 * and persists it off the caller's thread; it calls saveParam only after the helper's write
 * succeeds, so the stored fingerprints describe what is on disk. Subclasses supply the cache path,
 * the need check and the fingerprint storage, and checkFileDigest fills a DictConfig's MD5 on
 * demand.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.cache.control;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.dmp.sdk.analyzer.local.dict.cache.helper.ICacheObjectHelper;
import com.oplus.dmp.sdk.common.dict.DictConfig;
import com.oplus.dmp.sdk.common.exception.IllegalArgumentException;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.common.thread.ThreadUtils;
import com.oplus.dmp.sdk.common.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public abstract  class AbstractCacheControl<T>{
    private  static final String TAG = AbstractCacheControl.class.getSimpleName();


    //----------------------------------------param begin -------------------------------
    public static final String DICT_DIGEST_KEY = "_dict_digest_key";
    public static final String CACHE_FILE_NAME = "_cache.cache";



    /**
     * Reads and writes T at a cache path; the constructor rejects null, so it is set for the
     * object's lifetime.
     */
    private ICacheObjectHelper<T> mFactory;

    /**
     * In-memory copy; once set, getCache returns it without touching disk, and writeCache replaces
     * it.
     */
    private T mCache;
    public Context  mContext;
    //----------------------------------------param end -------------------------------


    //---------------------------------------method -------------------------------
    public AbstractCacheControl(Context context,ICacheObjectHelper<T> factory){
        if(null == factory){
            throw new IllegalArgumentException("when create AbstractCacheControl,factory is Empty", 9);
        }
        if(null == context){
            throw new IllegalArgumentException("when create AbstractCacheControl,context is Empty", 10);
        }
        this.mFactory = factory;
        // Keeps the application context so the controller does not hold on to a shorter-lived
        // context passed by the caller.
        mContext = context.getApplicationContext();
    }

    //-------------------------抽象方法 begin-------------------------
    public abstract boolean isAvailableCache(Context context);
    public abstract boolean isNeedCache();
    /**
     * Records fingerprints of the current dictionaries; writeCache calls it only after a
     * successful disk write.
     */
    public abstract void saveParam();
    public abstract String getCachePath(Context context);
    //-------------------------抽象方法 end-------------------------




    //-------------------------public 方法 begin-------------------------
    public T getCache() {
        Log.d(TAG, "entry getCache");
        if (mCache != null) {
            Log.d(TAG,"cache not empty");
            return mCache;
        }
        if (!isNeedCache()) {
            Log.d(TAG,"do not need cache");
            return null;
        }
        if (mFactory == null) {
            Log.d(TAG,"mFactory is not null");
            return null;
        }
        if (mContext == null) {
            Log.d(TAG,"context is not null");
            return null;
        }
        File file = new File(getCachePath(mContext));
        if (!file.exists() || !file.isFile()) {
            Log.d(TAG,"cache file does not exists or cache file is not file");
            return null;
        }
        if (!isAvailableCache(mContext)) {
            Log.d(TAG,"dict file has changed");
            return null;
        }
        // A null result from the helper leaves mCache null, so a later call tries to load again.
        mCache = mFactory.getCache(this.getCachePath(mContext));
        return mCache;
    }



    public void  writeCache(T data){
        Log.d(TAG, "entry writeCache");
        // Returns at once; the null check, the memory update and the disk write all run in the
        // task handed to ThreadUtils.execute.
        ThreadUtils.execute(() -> {
            Log.d(TAG, "entry writeCache thread");
            if (data == null) {
                return;
            }
            try {
                // Set before the need check, so the value is served from memory even when nothing
                // is written to disk.
                this.mCache = data;
                if (!isNeedCache()) {
                    Log.d(TAG,"do not need cache");
                    return;
                }
                if (mFactory == null) {
                    return;
                }
                if (mContext == null) {
                    return;
                }
                boolean result = mFactory.putCache(getCachePath(mContext), mCache);
                // Fingerprints are stored only when putCache reports success, so they never
                // describe a file the helper failed to write.
                if (result) {
                    saveParam();
                }
            } catch (Exception e) {
                Logger.e(TAG,"write cache error, e :" + e.toString());
            }
        });
    }

    public String getConfigNameDigest(DictConfig dictConfig){
        // Keys preferences and default cache names by a digest of the dictionary name, not of its
        // content, so the key stays the same when the file changes.
        return StringUtils.getDigest(dictConfig.getDictName());
    }
    /**
     * Computes the MD5 of the dictionary's bytes as lowercase hex and stores it in the config, but
     * only when the config has no digest yet; an existing digest is kept even if the file has
     * since changed.
     */
    public void checkFileDigest(DictConfig dictConfig) {
        Log.d(TAG, "entry checkFileDigest");
        if (!StringUtils.isEmpty(dictConfig.getDigest())) {
            Log.d(TAG, "DictConfig has digest");
            return;
        }
        String filename = getFullFilePath(dictConfig);
        switch (dictConfig.getFileLocationType()) {
            case ASSETS: {
                // ASSETS paths are opened through the AssetManager, relative to the app's assets.
                AssetManager assetManager = mContext.getAssets();
                try (InputStream is = assetManager.open(filename);
                     BufferedInputStream bis = new BufferedInputStream(is);) {
                    dictConfig.setDigest(new String(Hex.encodeHex(DigestUtils.md5(bis))));
                } catch (IOException e) {
                    Logger.e(TAG,"read file digest of asset file ", e);
                }
                break;
            }
            case SYSTEM_FILE: {
                File file = new File(filename);
                // A missing, unreadable or non-regular file is logged and leaves the digest unset.
                if (!file.exists()) {
                    Logger.w(TAG, "dict file " + filename + " not exist");
                    return;
                }
                if (!file.canRead()) {
                    Logger.w(TAG, "can not read dict file from " + filename);
                    return;
                }
                if (!file.isFile()) {
                    Logger.w(TAG, "dict file is not file,filename " + filename);
                    return;
                }
                try (FileInputStream fis = new FileInputStream(filename);
                     BufferedInputStream bis = new BufferedInputStream(fis);) {
                    dictConfig.setDigest(new String(Hex.encodeHex(DigestUtils.md5(bis))));
                } catch (IOException e) {
                    Logger.e(TAG,"read file digest of system file ", e);
                }
                break;
            }
            default:
                Logger.e(TAG,"read file digest, no such type: " + dictConfig.getFileLocationType());
                break;
        }

    }

    /**
     * An empty cachePathName falls back to the name digest; for example, digest d in cache dir c
     * gives c/d_cache.cache.
     */
    public String getCachePath(Context context,String cachePathName,DictConfig dictConfig){
        if(TextUtils.isEmpty(cachePathName)){
            cachePathName = getConfigNameDigest(dictConfig);
        }
        return getCacheDirPath() + File.separator +cachePathName + CACHE_FILE_NAME;
    }

    public String getFullFilePath(DictConfig dictConfig){
        return dictConfig.getFullFilePath();
    }

    /**
     * Resolves the app's cache directory on every call and throws if the directory is null or its
     * path is empty.
     */
    public String getCacheDirPath(){
        File cacheDir = mContext.getApplicationContext().getCacheDir();
        if(null == cacheDir){
            throw new IllegalArgumentException("when create MoreFileCacheControl,dictConfigs is Empty", 13);
        }
        String path = cacheDir.getAbsolutePath();
        if(TextUtils.isEmpty(path)){
            throw new IllegalArgumentException("when create MoreFileCacheControl,dictConfigs is Empty", 14);
        }
        return path;
    }
    //-------------------------public 方法 end-------------------------

}
