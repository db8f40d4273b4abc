/*
 * Describes how one index field takes part in vector search: whether it is searched at document
 * level, whether vectors are made per chunk or per document, and which chunk getter, setter and
 * tokenizers it uses. Objects come only from the nested Builder, whose build applies any JSON
 * given through setJsonConfig over the setter values, validates the merged values with check, then
 * copies them into a new object. The new object keeps that builder so its own check can run the
 * same validation again later. Three static factories derive chunk-vector, search-only and
 * document-vector setups from a FieldConfig, and toJsonString writes the same keys that
 * parseJsonConfig reads.
 */
package com.oplus.dmp.sdk.index.config;

import android.text.TextUtils;

import com.oplus.dmp.sdk.aisearch.chunk.ChunkGetterFactory;
import com.oplus.dmp.sdk.aisearch.chunk.ChunkSetterFactory;
import com.oplus.dmp.sdk.aisearch.chunk.GetterAndSetterChunkConverter;
import com.oplus.dmp.sdk.aisearch.chunk.IChunkGetter;
import com.oplus.dmp.sdk.aisearch.chunk.IChunkSetter;
import com.oplus.dmp.sdk.aisearch.chunk.OnlyGetterChunkConverter;
import com.oplus.dmp.sdk.analyzer.tokenizer.IRemoteTokenizer;
import com.oplus.dmp.sdk.analyzer.tokenizer.RemoteTokenizerFactory;
import com.oplus.dmp.sdk.common.exception.ParseException;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.common.utils.CollectionUtils;
import com.oplus.dmp.sdk.common.utils.StringUtils;
import com.oplus.dmp.sdk.index.IndexProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向量字段配置类
 */
public class VectorFieldConfig {
    private static final String TAG = "VectorFieldConfig";

    /**
     * 字段名称
     */
    private String mName;
    /**
     * 字段类型
     */
    private DataType mType;
    /**
     * 是否允许空值
     */
    private boolean mNullable;
    /**
     * 默认值
     */
    private Object mDefaultValue;
    /**
     * 是否存储,须为true
     */
    private boolean mStored = true;
    /**
     * 最大分块数量
     * 若tokenizers为空，则maxPositionCount<=0
     * 若tokenizers不为空，则maxPositionCount>=0
     */
    private int mMaxPositionCount = 0;
    /**
     * 分块的getter
     */
    private IChunkGetter mChunkGetter;
    /**
     * 分块的setter
     */
    private IChunkSetter mChunkSetter;
    /**
     * 是否是DC级别
     */
    private boolean mIsSearchDocLevel;
    /**
     * 是否生成向量
     */
    private boolean mIsVector;
    /**
     * 是否是DC级别的向量
     */
    private boolean mIsVectorDocLevel;
    /**
     * 向量字段的语义切片器
     */
    private List<IRemoteTokenizer> mTokenizers;

    /**
     * The builder this object came from, held by reference; check() validates the builder's
     * current state, so setter calls made on it after build change what check() sees but not the
     * copied fields.
     */
    private Builder mBuilder;

    /**
     * Each value is assigned, not cloned, so the tokenizer list here is the same list instance the
     * builder holds.
     */
    private VectorFieldConfig(Builder builder) {
        mName = builder.mName;
        mType = builder.mType;
        mNullable = builder.mNullable;
        mDefaultValue = builder.mDefaultValue;
        mStored = builder.mStored;
        mMaxPositionCount = builder.mMaxPositionCount;
        mChunkGetter = builder.mChunkGetter;
        mChunkSetter = builder.mChunkSetter;
        mIsSearchDocLevel = builder.mIsSearchDocLevel;
        mIsVector = builder.mIsVector;
        mIsVectorDocLevel = builder.mIsVectorDocLevel;
        mTokenizers = builder.mTokenizers;
        mBuilder = builder;
    }

    /**
     * 检查字段是否合法
     *
     * @return 是否合法
     */
    public boolean check() {
        // Reruns only Builder.check, not the JSON parsing, and turns a ConfigException into a
        // logged false so callers get a boolean instead of an exception.
        try {
            mBuilder.check();
            return true;
        } catch (ConfigException e) {
            Logger.e(TAG, "check vector field config happen error : " + e);
            return false;
        }
    }

    /**
     * 是否包含分块向量
     *
     * @return 是否为CC级别的向量
     */
    public boolean checkIsChunkVector() {
        // Chunk-level means vectors are on but not at document level: a config from newChunkVector
        // gives true here, one from newDocumentVector gives false here and true from
        // checkIsDocVector, and one from newOnlySearch gives false from both.
        return mIsVector && !mIsVectorDocLevel;
    }

    /**
     * 是否包含文档向量
     *
     * @return 是否为DC级别的向量
     */
    public boolean checkIsDocVector() {
        return mIsVector && mIsVectorDocLevel;
    }

    /**
     * Compares every value field except the retained builder; the nested conditionals return false
     * at the first mismatch, checking the flags and position count first, then name, type, default
     * value, getter and setter, and finally the tokenizer lists through CollectionUtils.equals.
     */
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object != null && this.getClass() == object.getClass()) {
            VectorFieldConfig mVectorFieldConfig = (VectorFieldConfig) object;
            return this.mNullable != mVectorFieldConfig.mNullable ? false : (
                    this.mStored != mVectorFieldConfig.mStored ? false : (this.mMaxPositionCount
                            != mVectorFieldConfig.mMaxPositionCount ? false : (
                            this.mIsSearchDocLevel != mVectorFieldConfig.mIsSearchDocLevel ? false
                                    : (this.mIsVector != mVectorFieldConfig.mIsVector ? false
                                            : (this.mIsVectorDocLevel
                                                    != mVectorFieldConfig.mIsVectorDocLevel ? false
                                                    : (!Objects.equals(this.mName,
                                                            mVectorFieldConfig.mName) ? false
                                                            : (this.mType != mVectorFieldConfig.mType
                                                                    ? false
                                                                    : (!Objects.equals(
                                                                            this.mDefaultValue,
                                                                            mVectorFieldConfig.mDefaultValue)
                                                                            ? false
                                                                            : (!Objects.equals(
                                                                                    this.mChunkGetter,
                                                                                    mVectorFieldConfig.mChunkGetter)
                                                                                    ? false
                                                                                    : (!Objects.equals(
                                                                                            this.mChunkSetter,
                                                                                            mVectorFieldConfig.mChunkSetter)
                                                                                            ? false
                                                                                            : CollectionUtils.equals(
                                                                                                    this.mTokenizers,
                                                                                                    mVectorFieldConfig.mTokenizers)))))))))));
        } else {
            return false;
        }
    }

    /**
     * Hashes the same twelve fields that equals compares, leaving out the builder.
     */
    public int hashCode() {
        return Objects.hash(new Object[]{this.mName, this.mType, this.mNullable, this.mDefaultValue,
                this.mStored, this.mMaxPositionCount, this.mChunkGetter, this.mChunkSetter,
                this.mIsSearchDocLevel, this.mIsVector, this.mIsVectorDocLevel, this.mTokenizers});
    }

    /**
     * 转换为json字符串
     *
     * @return json字符串
     * @throws JSONException json异常
     */
    public String toJsonString() throws JSONException {
        // Key names match the ones parseJsonConfig reads, so the output can be passed back through
        // setJsonConfig; mType is dereferenced without a null test, which holds for objects made
        // by build because check rejects a null type.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", mName);
        jsonObject.put("type", mType.getName());
        jsonObject.put("nullable", mNullable);
        // The default is encoded together with its type so parseJsonConfig can decode it with the
        // type read from the same JSON.
        jsonObject.put("defaultValue", StringUtils.encode(mType, mDefaultValue));
        jsonObject.put("stored", mStored);
        jsonObject.put("maxPositionCount", mMaxPositionCount);
        // Getter and setter keys are written only when set; parseJsonConfig likewise leaves those
        // fields untouched when the keys are absent.
        if (mChunkGetter != null) {
            jsonObject.put("chunkGetter", mChunkGetter.getName());
        }
        if (mChunkSetter != null) {
            jsonObject.put("chunkSetter", mChunkSetter.getName());
        }
        jsonObject.put("isSearchDocLevel", mIsSearchDocLevel);
        jsonObject.put("isVector", mIsVector);
        jsonObject.put("isVectorDocLevel", mIsVectorDocLevel);
        // The tokenizers key appears only for a non-empty list; parseJsonConfig reads
        // maxPositionCount only when this key exists, even though the count itself is always
        // written above.
        if (!CollectionUtils.isEmpty(mTokenizers)) {
            JSONArray jsonArray = new JSONArray();
            for (IRemoteTokenizer tokenizer : mTokenizers) {
                jsonArray.put(tokenizer.getName());
            }
            jsonObject.put("tokenizers", jsonArray);
        }
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        // The runtime class of the default value is printed beside it, so a value whose class does
        // not match mType is visible in logs.
        return "VectorFieldConfig{"
                + "mName=" + mName
                + ", mType=" + mType
                + ", mNullable=" + mNullable
                + ", mDefaultValue[" + (mDefaultValue == null ? null : mDefaultValue.getClass()) + "]=" + mDefaultValue
                + ", mStored=" + mStored
                + ", mMaxPositionCount=" + mMaxPositionCount
                + ", mChunkGetter=" + mChunkGetter
                + ", mChunkSetter=" + mChunkSetter
                + ", mIsSearchDocLevel=" + mIsSearchDocLevel
                + ", mIsVector=" + mIsVector
                + ", mIsVectorDocLevel=" + mIsVectorDocLevel
                + ", mTokenizers=" + mTokenizers
                + '}';
    }

    /**
     * Collects values through chained setters, optionally adds a JSON string, and produces a
     * VectorFieldConfig only after parsing and validation pass; its fields mirror the outer class
     * plus the raw JSON.
     */
    public static class Builder {
        // 字段名称
        private String mName;
        // 字段类型
        private DataType mType;
        // 是否允许空值
        private boolean mNullable;
        // 默认值
        private Object mDefaultValue;
        // 是否存储,须为true
        private boolean mStored = true;
        // 最大分块数量
        // 若tokenizers为空，则maxPositionCount<=0
        // 若tokenizers不为空，则maxPositionCount>=0
        private int mMaxPositionCount = 0;
        // 分块的getter
        private IChunkGetter mChunkGetter;
        // 分块的setter
        private IChunkSetter mChunkSetter;
        // 是否是DC级别
        private boolean mIsSearchDocLevel;
        // 是否生成向量
        private boolean mIsVector;
        // 是否是DC级别的向量
        private boolean mIsVectorDocLevel;
        // 语义切分器
        private List<IRemoteTokenizer> mTokenizers;
        // 输入的JSON配置
        private String mJsonConfig;

        /**
         * 生成块级别的向量字段定义，使用语义切片器分块
         *
         * @param fieldConfig 字段配置
         * @return 向量字段配置
         * @throws ConfigException 配置异常
         */
        public static VectorFieldConfig newChunkVector(FieldConfig fieldConfig)
                throws ConfigException {
            // Rejected early because check would reject it anyway: stored must be true for any
            // vector field.
            if (!fieldConfig.isStored()) {
                throw new ConfigException("must is stored");
            }

            // 从输入的fieldConfig提取出以下参数
            String name = fieldConfig.getName();
            DataType type = fieldConfig.getType();
            List<IRemoteTokenizer> tokenizers = fieldConfig.getTokenizers();
            int maxPositionCount = fieldConfig.getMaxPositionCount();

            // 生成需要的向量字段配置
            Builder vectorFieldConfigBuilder = new Builder();
            // Copies name, type, tokenizers and position count from the source field and uses the
            // CHUNK converter as both getter and setter; with non-empty tokenizers, check then
            // requires a string or enum string type and a count of at least zero.
            vectorFieldConfigBuilder.setName(name).setType(type).setStored().setSearched(tokenizers)
                    .setMaxPositionCount(maxPositionCount).setNullable().setDefaultValue(null)
                    .setChunkGetter(GetterAndSetterChunkConverter.CHUNK)
                    .setChunkSetter(GetterAndSetterChunkConverter.CHUNK).setSearchDocLevel(false)
                    .setVector(true).setVectorDocLevel(false);
            return vectorFieldConfigBuilder.build();
        }

        /**
         * 生成仅用于文档级搜索的字段定义，不生成向量
         *
         * @param fieldConfig 字段配置
         * @return 向量字段配置
         * @throws ConfigException 配置异常
         */
        public static VectorFieldConfig newOnlySearch(FieldConfig fieldConfig)
                throws ConfigException {
            // Same stored precondition as newChunkVector.
            if (!fieldConfig.isStored()) {
                throw new ConfigException("must is stored");
            }

            // 从输入的fieldConfig提取出以下参数
            String name = fieldConfig.getName();
            DataType type = fieldConfig.getType();
            // These two results are discarded, so the builder keeps no tokenizers and a count of
            // 0, which passes check's rule that an empty tokenizer list needs a count of at most
            // zero.
            fieldConfig.getTokenizers();
            fieldConfig.getMaxPositionCount();

            // 生成需要的向量字段配置
            Builder vectorFieldConfigBuilder = new Builder();
            // No chunk setter is set; the META_INFO getter and document-level search are used, and
            // vector generation is off.
            vectorFieldConfigBuilder.setName(name).setType(type).setStored().setNullable()
                    .setDefaultValue(null)
                    .setChunkGetter(OnlyGetterChunkConverter.META_INFO)
                    .setSearchDocLevel(true).setVector(false);
            return vectorFieldConfigBuilder.build();
        }

        /**
         * 生成文档级别的向量字段定义
         *
         * @param fieldConfig 字段配置
         * @return 向量字段配置
         * @throws ConfigException 配置异常
         */
        public static VectorFieldConfig newDocumentVector(FieldConfig fieldConfig)
                throws ConfigException {
            // Same stored precondition as the other factories.
            if (!fieldConfig.isStored()) {
                throw new ConfigException("must is stored");
            }

            // 从输入的fieldConfig提取出以下参数
            String name = fieldConfig.getName();
            DataType type = fieldConfig.getType();
            fieldConfig.getTokenizers();
            fieldConfig.getMaxPositionCount();

            // 生成文档级向量字段
            Builder vectorFieldConfigBuilder = new Builder();
            // Differs from newOnlySearch only by turning vectors on at document level, so
            // checkIsDocVector returns true for the result.
            vectorFieldConfigBuilder.setName(name).setType(type).setStored().setNullable()
                    .setDefaultValue(null)
                    .setChunkGetter(OnlyGetterChunkConverter.META_INFO)
                    .setSearchDocLevel(true).setVector(true).setVectorDocLevel(true);
            return vectorFieldConfigBuilder.build();
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setType(DataType type) {
            mType = type;
            return this;
        }

        /**
         * Can only turn nullability on; a builder cannot switch it back off.
         */
        public Builder setNullable() {
            mNullable = true;
            return this;
        }

        public Builder setDefaultValue(Object defaultValue) {
            mDefaultValue = defaultValue;
            return this;
        }

        /**
         * Can only set stored to true, which is the only value check accepts.
         */
        public Builder setStored() {
            mStored = true;
            return this;
        }

        public Builder setMaxPositionCount(int maxPositionCount) {
            mMaxPositionCount = maxPositionCount;
            return this;
        }

        public Builder setChunkGetter(IChunkGetter chunkGetter) {
            mChunkGetter = chunkGetter;
            return this;
        }

        public Builder setChunkSetter(IChunkSetter chunkSetter) {
            mChunkSetter = chunkSetter;
            return this;
        }

        public Builder setSearchDocLevel(boolean isSearchDocLevel) {
            mIsSearchDocLevel = isSearchDocLevel;
            return this;
        }

        /**
         * Same effect as setVector(true).
         */
        public Builder setVector() {
            mIsVector = true;
            return this;
        }

        public Builder setVector(boolean isVector) {
            mIsVector = isVector;
            return this;
        }

        public Builder setVectorDocLevel(boolean isVectorDocLevel) {
            mIsVectorDocLevel = isVectorDocLevel;
            return this;
        }

        /**
         * Stores the list itself, not a copy; an empty or null list means no tokenizers, and check
         * then caps the position count at zero.
         */
        public Builder setSearched(List<IRemoteTokenizer> tokenizers) {
            mTokenizers = tokenizers;
            return this;
        }

        /**
         * The JSON is applied during build, after the setters have run, so it can overwrite setter
         * values; see parseJsonConfig for which keys always overwrite.
         */
        public Builder setJsonConfig(String jsonConfig) {
            mJsonConfig = jsonConfig;
            return this;
        }

        /**
         * Null passes only when isNullAllow is true; otherwise the value's boxed class must match
         * mType exactly, e.g. an Integer 5 fails for DATA_TYPE_LONG, and any type not listed in
         * the switch rejects every non-null value.
         */
        private boolean checkDataType(Object o, boolean isNullAllow) {
            if (o == null) {
                return isNullAllow;
            }
            switch (mType) {
                case DATA_TYPE_BOOL: {
                    return o instanceof Boolean;
                }
                case DATA_TYPE_BYTE: {
                    return o instanceof Byte;
                }
                case DATA_TYPE_SHORT: {
                    return o instanceof Short;
                }
                case DATA_TYPE_INT: {
                    return o instanceof Integer;
                }
                case DATA_TYPE_LONG: {
                    return o instanceof Long;
                }
                case DATA_TYPE_FLOAT: {
                    return o instanceof Float;
                }
                case DATA_TYPE_DOUBLE: {
                    return o instanceof Double;
                }
                case DATA_TYPE_BYTES: {
                    return o instanceof byte[];
                }
                case DATA_TYPE_STRING:
                case DATA_TYPE_ENUM_STRING: {
                    return o instanceof String;
                }
                // 其他任何类型
                default: {
                    break;
                }
            }
            return false;
        }

        /**
         * Null or empty JSON leaves the setter values as they are. Name, type, getter, setter and
         * tokenizers change only when their keys exist, and nullable and stored can only be turned
         * on, but the default value and the three level or vector flags are always overwritten.
         */
        private void parseJsonConfig() throws ConfigException {
            if (mJsonConfig == null || mJsonConfig.length() == 0) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(mJsonConfig);
                if (jsonObject.has("name")) {
                    setName(jsonObject.getString("name"));
                }
                // Stays null when the JSON has no type key, so the default value is then decoded
                // with a null type even if setType was called earlier.
                DataType type = null;
                if (jsonObject.has("type")) {
                    type = DataType.fromValue(jsonObject.getString("type"));
                    setType(type);
                }
                if (jsonObject.optBoolean("nullable", false)) {
                    setNullable();
                }
                // Runs even without a defaultValue key, in which case decode is given a null
                // string and its result replaces any default set through setDefaultValue.
                setDefaultValue(
                        StringUtils.decode(type, jsonObject.optString("defaultValue", null)));
                if (jsonObject.optBoolean("stored", false)) {
                    setStored();
                }
                // A missing key yields false for each of these three flags, so setter values for
                // them are lost whenever any JSON is given.
                setSearchDocLevel(jsonObject.optBoolean("isSearchDocLevel", false));
                setVectorDocLevel(jsonObject.optBoolean("isVectorDocLevel", false));
                setVector(jsonObject.optBoolean("isVector", false));
                if (jsonObject.has("chunkGetter")) {
                    setChunkGetter(ChunkGetterFactory.create(jsonObject.getString("chunkGetter")));
                }
                if (jsonObject.has("chunkSetter")) {
                    setChunkSetter(ChunkSetterFactory.create(jsonObject.getString("chunkSetter")));
                }
                // Builds a new list with one tokenizer per array entry in order; maxPositionCount
                // is read only in this branch, defaulting to 0.
                if (jsonObject.has("tokenizers")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("tokenizers");
                    ArrayList<IRemoteTokenizer> tokenizers = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        tokenizers.add(RemoteTokenizerFactory.create(jsonArray.getString(i)));
                    }
                    setSearched(tokenizers);
                    setMaxPositionCount(jsonObject.optInt("maxPositionCount", 0));
                }
            } catch (JSONException | ParseException e) {
                // Only JSON and parse errors are wrapped here; any other exception from the
                // factories passes through unchanged.
                throw new ConfigException(e);
            }
        }

        /**
         * 构建向量字段对象
         *
         * @return 向量字段对象
         * @throws ConfigException 配置异常
         */
        public VectorFieldConfig build() throws ConfigException {
            // Parsing comes first so that check validates the merged result of setters and JSON.
            parseJsonConfig();
            check();
            return new VectorFieldConfig(this);
        }

        /**
         * Throws on the first rule broken; name and type are tested first, which is what lets the
         * later lower-casing of the name and the switch on mType run without a null test.
         */
        public void check() throws ConfigException {
            // 字段名和字段类型不能为空
            if (TextUtils.isEmpty(mName) || mType == null) {
                throw new ConfigException("field name or data type is empty");
            }
            // The prefix test ignores case, so "DMP_title" is rejected while "titledmp" passes.
            if (mName.toLowerCase().startsWith("dmp")) {
                throw new ConfigException(
                        "field name [" + mName + "] should not be start with:dmp");
            }
            if (IndexProtocol.CONFIG_RESERVED_VECTOR_FIELDS.contains(mName)) {
                throw new ConfigException("field name [" + mName + "] should not be reserved names:"
                        + IndexProtocol.CONFIG_RESERVED_FIELDS);
            }
            // 默认值字段类型对比(默认值可为空)
            if (!checkDataType(mDefaultValue, true)) {
                throw new ConfigException(
                        "default doc value type:" + mDefaultValue.getClass() + ", required:"
                                + mType.getName());
            }

            if (!mStored) {
                throw new ConfigException("stored");
            }

            // With no tokenizers the count must be at most zero, so 3 is rejected and 0 or -1
            // pass; with tokenizers it must be at least zero, so -1 is rejected and 0 passes. Only
            // 0 satisfies both cases.
            if (CollectionUtils.isEmpty(mTokenizers)) { // 没有语义切片
                if (mMaxPositionCount > 0) {
                    throw new ConfigException(
                            "MaxPositionCount is valid only if tokenizers is not empty");
                }
            } else { // 使用语义切片
                if (mMaxPositionCount < 0) { // 使用语义切片时，maxPositionCount<0是非法的
                    throw new ConfigException(
                            "MaxPositionCount should be >= 0, current:" + mMaxPositionCount);
                }
            }

            // Text splitting needs text: any tokenizer requires DATA_TYPE_STRING or
            // DATA_TYPE_ENUM_STRING, so an int field with tokenizers fails here even if every
            // earlier rule passed.
            if (!CollectionUtils.isEmpty(mTokenizers)
                    && (!DataType.DATA_TYPE_STRING.equals(mType)
                    && !DataType.DATA_TYPE_ENUM_STRING.equals(mType))) {
                throw new ConfigException("data type should be string or enum_string if tokenizers"
                        + " is not empty");
            }
        }
    }
}
