/*
 * Describes one dictionary: its name, the folder and file that hold it, its storage format, split
 * pattern, element type and MD5 digest, plus two runtime-only settings (file location and whether
 * history is kept). Gson reads and writes the annotated fields under their @SerializedName keys,
 * such as DictName and Md5. Instances come either from the public constructors and setters or from
 * Builder, which requires a non-empty name and fills the fields through the static setX2 helpers.
 * getFullFilePath joins folder and file name into one path and writes "" back into empty parts on
 * the object itself. equals and hashCode cover the same seven fields and leave out location type
 * and cache flag.
 */
package com.oplus.dmp.sdk.common.dict;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.oplus.dmp.sdk.common.exception.IllegalArgumentException;
import com.oplus.dmp.sdk.common.utils.StringUtils;

import java.io.File;
import java.util.Objects;

public class DictConfig {
    /**
     * 词典名称
     */
    @SerializedName("DictName")
    private String mDictName;

    /**
     * 词典文件名
     */
    @SerializedName("DictFileName")
    private String mDictFileName;

    /**
     * 词典类型: 明文hashset、明文键值对
     */
    @SerializedName("DictType")
    private DictType mDictType;

    /**
     * 词典文件的读取分隔符
     */
    @SerializedName("SplitRegex")
    private String mSplitRegex;

    /**
     * 词典元素类型
     */
    @SerializedName("ElemType")
    private ElemType mElemType = ElemType.STRING;

    /**
     * 词典文件文件夹路径
     */
    @SerializedName("DictFileFolderPath")
    private String mDictFileFolderPath;

    /**
     * 词典文件md5
     */
    @SerializedName("Md5")
    private String mDigest;

    /**
     * 词典文件存放位置类型
     */
    @Expose(serialize = false, deserialize = false)
    private FileLocationType mFileLocationType = FileLocationType.SYSTEM_FILE;

    /**
     * 词典历史内容是否需要保存
     */
    @Expose(serialize = false, deserialize = false)
    private boolean mIsCache = true;

    public enum DictType {
        @SerializedName("PlaintextKv")
        PLAINTEXT_KV,
        @SerializedName("PlaintextHashSet")
        PLAINTEXT_HASH_SET
    }

    /**
     * Fluent builder: each setter stores its value without checking it and returns this so calls
     * chain; only build validates anything.
     */
    public static class Builder {
        private String mDictName;
        private String mDictFileName;
        /**
         * Defaults to PLAINTEXT_HASH_SET, whereas a DictConfig made with the no-arg constructor
         * leaves mDictType null until it is set.
         */
        private DictType mDictType = DictType.PLAINTEXT_HASH_SET;
        private String mSplitRegex;
        private ElemType mElemType = ElemType.STRING;
        private String mDictFileFolderPath;
        private String mMd5;
        private FileLocationType mFileLocationType = FileLocationType.SYSTEM_FILE;
        /**
         * These defaults match DictConfig's own field initializers, so skipping the setters leaves
         * SYSTEM_FILE and true.
         */
        private boolean mIsCache = true;

        public DictConfig build() {
            // A name that StringUtils.isEmpty rejects stops the build with the SDK's own
            // IllegalArgumentException from the imported exception package.
            if (StringUtils.isEmpty(this.mDictName)) {
                throw new IllegalArgumentException("mDictName is null", 7);
            }
            DictConfig dictConfig = new DictConfig();
            // Fields are copied through the static setX2 helpers, which write the private fields
            // directly; nothing besides the name is checked, so file name, folder, digest and
            // split pattern may stay null.
            DictConfig.setDictName2(dictConfig, this.mDictName);
            DictConfig.setDictFileName2(dictConfig, this.mDictFileName);
            DictConfig.setDictFileFolderPath2(dictConfig, this.mDictFileFolderPath);
            DictConfig.setDictType2(dictConfig, this.mDictType);
            DictConfig.setSplitRegex2(dictConfig, this.mSplitRegex);
            DictConfig.setElemType2(dictConfig, this.mElemType);
            DictConfig.setDigest2(dictConfig, this.mMd5);
            DictConfig.setFileLocationType2(dictConfig, this.mFileLocationType);
            DictConfig.setCache2(dictConfig, this.mIsCache);
            return dictConfig;
        }

        /**
         * Sets whether past dictionary content should be kept; it lands only in mIsCache, which
         * equals and hashCode ignore.
         */
        public Builder setCache(boolean isCache) {
            this.mIsCache = isCache;
            return this;
        }

        public Builder setDictName(String dictName) {
            this.mDictName = dictName;
            return this;
        }

        public Builder setDictFileName(String dictFileName) {
            this.mDictFileName = dictFileName;
            return this;
        }

        public Builder setDictType(DictType dictType) {
            this.mDictType = dictType;
            return this;
        }

        public Builder setFileLocationType(FileLocationType fileLocationType) {
            this.mFileLocationType = fileLocationType;
            return this;
        }

        public Builder setSplitRegex(String splitRegex) {
            this.mSplitRegex = splitRegex;
            return this;
        }

        public Builder setElemType(ElemType elemType) {
            this.mElemType = elemType;
            return this;
        }

        public Builder setDictFileFolderPath(String dictFileFolderPath) {
            this.mDictFileFolderPath = dictFileFolderPath;
            return this;
        }

        public Builder setMd5(String md5) {
            this.mMd5 = md5;
            return this;
        }

        public Builder() {
        }
    }

    public enum ElemType {
        @SerializedName("string")
        STRING,
    }

    /**
     * Where the dictionary file lives; DictConfig has no instance setter for it, so only Builder
     * or setFileLocationType2 can change the SYSTEM_FILE default.
     */
    public enum FileLocationType {
        ASSETS,
        SYSTEM_FILE
    }

    /**
     * Used by Builder.build and by Gson; fields start at their initializers, so mDictType and
     * every String field are null.
     */
    public DictConfig() {
    }

    /**
     * Defaults to true; only Builder.setCache or setCache2 can change it.
     */
    public boolean isCache() {
        return this.mIsCache;
    }

    /**
     * Two configs are equal when name, file name, folder, split pattern, dict type, element type
     * and digest all match; location type and cache flag are ignored, in step with hashCode.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass means an instance of a subclass never equals a plain DictConfig.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DictConfig dictInfo = (DictConfig) obj;
        return Objects.equals(this.mDictName, dictInfo.mDictName) && Objects.equals(this.mDictFileName, dictInfo.mDictFileName) && Objects.equals(this.mDictFileFolderPath, dictInfo.mDictFileFolderPath) && Objects.equals(this.mSplitRegex, dictInfo.mSplitRegex) && this.mDictType == dictInfo.mDictType && this.mElemType == dictInfo.mElemType && Objects.equals(this.mDigest, dictInfo.mDigest);
    }

    public String getDictFileFolderPath() {
        return this.mDictFileFolderPath;
    }

    public String getDictFileName() {
        return this.mDictFileName;
    }

    public String getDictName() {
        return this.mDictName;
    }

    public DictType getDictType() {
        return this.mDictType;
    }

    public String getDigest() {
        return this.mDigest;
    }

    public ElemType getElemType() {
        return this.mElemType;
    }

    public FileLocationType getFileLocationType() {
        return this.mFileLocationType;
    }

    /**
     * Has a side effect: a null or empty folder or file name is replaced with "" on this object
     * before the parts are joined.
     */
    public String getFullFilePath() {
        if (StringUtils.isEmpty(this.mDictFileFolderPath)) {
            this.mDictFileFolderPath = "";
        }
        if (StringUtils.isEmpty(this.mDictFileName)) {
            this.mDictFileName = "";
        }
        // Both parts empty throws the SDK IllegalArgumentException; if only one is empty, a path
        // is still returned.
        if (StringUtils.isEmpty(this.mDictFileFolderPath) && StringUtils.isEmpty(this.mDictFileName)) {
            throw new IllegalArgumentException("file path is empty", 8);
        }
        // Avoids a doubled separator: folder "/data/d/" with file "a.txt" gives "/data/d/a.txt".
        if (this.mDictFileFolderPath.endsWith("/") || this.mDictFileFolderPath.endsWith(File.separator)) {
            return this.mDictFileFolderPath + this.mDictFileName;
        }
        // Otherwise a separator is inserted: "/data/d" plus "a.txt" gives "/data/d/a.txt". With
        // "/" as separator, an empty folder gives "/a.txt" and an empty file name gives
        // "/data/d/".
        return this.mDictFileFolderPath + File.separator + this.mDictFileName;
    }

    public String getSplitRegex() {
        return this.mSplitRegex;
    }

    /**
     * Hashes the same seven fields that equals compares, so equal configs share a hash.
     */
    public int hashCode() {
        return Objects.hash(this.mDictName, this.mDictFileName, this.mDictFileFolderPath, this.mDictType, this.mSplitRegex, this.mElemType, this.mDigest);
    }

    public void setDictFileFolderPath(String dictFileFolderPath) {
        this.mDictFileFolderPath = dictFileFolderPath;
    }

    public void setDictFileName(String dictFileName) {
        this.mDictFileName = dictFileName;
    }

    public void setDictName(String dictName) {
        this.mDictName = dictName;
    }

    public void setDictType(DictType dictType) {
        this.mDictType = dictType;
    }

    public void setDigest(String digest) {
        this.mDigest = digest;
    }

    public void setElemType(ElemType elemType) {
        this.mElemType = elemType;
    }

    public void setSplitRegex(String splitRegex) {
        this.mSplitRegex = splitRegex;
    }

    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Leaves folder path and split pattern null, element type STRING, location SYSTEM_FILE and
     * cache true.
     */
    public DictConfig(String dictName, String dictFileName, DictType dictType, String digest) {
        this.mDictName = dictName;
        this.mDictFileName = dictFileName;
        this.mDictType = dictType;
        this.mDigest = digest;
    }

    /**
     * Same as the four-argument form but also sets the element type.
     */
    public DictConfig(String dictName, String dictFileName, DictType dictType, ElemType elemType, String md5) {
        this.mDictFileName = dictFileName;
        this.mDictType = dictType;
        this.mElemType = elemType;
        this.mDigest = md5;
        this.mDictName = dictName;
    }

    /**
     * The static setX2 helpers let Builder, or any caller holding an instance, write fields
     * directly, including location type and cache flag, which have no instance setters.
     */
    public static void setDictFileFolderPath2(DictConfig dictConfig, String dictFileFolderPath) {
        dictConfig.mDictFileFolderPath = dictFileFolderPath;
    }

    public static void setDictFileName2(DictConfig dictConfig, String dictFileName) {
        dictConfig.mDictFileName = dictFileName;
    }

    public static void setDictName2(DictConfig dictConfig, String dictName) {
        dictConfig.mDictName = dictName;
    }

    public static void setDictType2(DictConfig dictConfig, DictType dictType) {
        dictConfig.mDictType = dictType;
    }

    public static void setDigest2(DictConfig dictConfig, String digest) {
        dictConfig.mDigest = digest;
    }

    public static void setElemType2(DictConfig dictConfig, ElemType elemType) {
        dictConfig.mElemType = elemType;
    }

    public static void setFileLocationType2(DictConfig dictConfig, FileLocationType fileLocationType) {
        dictConfig.mFileLocationType = fileLocationType;
    }

    public static void setCache2(DictConfig dictConfig, boolean isCache) {
        dictConfig.mIsCache = isCache;
    }

    public static void setSplitRegex2(DictConfig dictConfig, String splitRegex) {
        dictConfig.mSplitRegex = splitRegex;
    }
}
