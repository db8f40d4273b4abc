/*
 * Describes one index field and converts it to and from JSON: its name, data type, nullability,
 * default value, storage flags, tokenizers, parsers and optional vector settings. A Builder
 * collects values from setters or from a JSON string. build() applies the JSON first, then
 * validates the combined values in check(), and only then copies the builder's state into a
 * FieldConfig. toJsonString() writes the same keys that parseJsonConfig() reads, so a serialized
 * config can be fed back through setJsonConfig(). After construction only the vector settings can
 * change, through customVectorFieldConfig and the three new*Vector methods.
 */
package com.oplus.dmp.sdk.index.config;

import android.text.TextUtils;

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
 * Field配置类
 */

public class FieldConfig {
  private final String mName;

  private final DataType mType;

  private final boolean mNullable;

  private final Object mDefaultValue;

  private final boolean mStored;

  private final boolean mStoreDocValue;

  private final int mMaxPositionCount;

  /**
   * The tokenizer and parser lists are the builder's list objects and are not copied, so later
   * changes to the caller's list show up here.
   */
  private List<IRemoteTokenizer> mTokenizers;

  private List<Parser> mParsers;

  /**
   * Not final, because the vector setters below replace it after construction.
   */
  private VectorFieldConfig mVectorFieldConfig;

  /**
   * Copies every builder value through the builder's static accessors. It does no validation
   * itself, so a builder passed straight to this constructor skips the checks that build() runs.
   */
  public FieldConfig(Builder builder) {
    mName = Builder.getName2(builder);
    mType = Builder.getType2(builder);
    mNullable = Builder.isNullable2(builder);
    mDefaultValue = Builder.getDefaultValue2(builder);
    mStored = Builder.isStored2(builder);
    mVectorFieldConfig = Builder.getVectorFieldConfig2(builder);
    mStoreDocValue = Builder.isStoreDocValue2(builder);
    mMaxPositionCount = Builder.getMaxPositionCount2(builder);
    mTokenizers = Builder.getTokenizers2(builder);
    mParsers = Builder.getParsers2(builder);
  }

  /**
   * 自定义向量配置
   *
   * @param config 自定义向量配置
   * @return FieldConfig
   */
  public FieldConfig customVectorFieldConfig(VectorFieldConfig config) {
    // Replaces the vector settings without the checks build() applies, including the rule that
    // only stored fields keep a vector config.
    mVectorFieldConfig = config;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FieldConfig that = (FieldConfig) o;
    // Vector configs are compared with ==, while the tokenizer and parser lists are compared
    // through CollectionUtils.equals.
    return mStored == that.mStored
            && mVectorFieldConfig == that.mVectorFieldConfig
            && mStoreDocValue == that.mStoreDocValue
            && mNullable == that.mNullable
            && Objects.equals(mDefaultValue, that.mDefaultValue)
            && Objects.equals(mName, that.mName)
            && mType == that.mType
            && mMaxPositionCount == that.mMaxPositionCount
            && CollectionUtils.equals(mTokenizers, that.mTokenizers)
            && CollectionUtils.equals(mParsers, that.mParsers);
  }

  public Object getDefaultValue() {
    return mDefaultValue;
  }

  public int getMaxPositionCount() {
    return mMaxPositionCount;
  }

  public String getName() {
    return mName;
  }

  public List<Parser> getParsers() {
    return mParsers;
  }

  public List<IRemoteTokenizer> getTokenizers() {
    return mTokenizers;
  }

  public DataType getType() {
    return mType;
  }

  public VectorFieldConfig getVectorFieldConfig() {
    return mVectorFieldConfig;
  }

  @Override
  public int hashCode() {
    return Objects.hash(
            mName,
            mType,
            mNullable,
            mDefaultValue,
            mStored,
            mVectorFieldConfig,
            mStoreDocValue,
            mMaxPositionCount,
            mTokenizers,
            mParsers);
  }

  public boolean isNullable() {
    return mNullable;
  }

  /**
   * A field counts as searchable only when it has at least one tokenizer; parsers alone do not
   * count.
   */
  public boolean isSearched() {
    return !CollectionUtils.isEmpty(mTokenizers);
  }

  public boolean isStoreDocValue() {
    return mStoreDocValue;
  }

  public boolean isStored() {
    return mStored;
  }

  public boolean isVectorField() {
    // A non-null config alone is not enough; it must also report itself as a chunk vector or a
    // document vector.
    return mVectorFieldConfig != null
            && (mVectorFieldConfig.checkIsChunkVector() || mVectorFieldConfig.checkIsDocVector());
  }

  /**
   * Chunk向量类型构造
   *
   * @return FieldConfig
   * @throws ConfigException 配置异常
   */
  public FieldConfig newChunkVector() throws ConfigException {
    // The new config is derived from this field itself. If that derivation throws ConfigException,
    // the assignment never happens and the previous config stays in place.
    mVectorFieldConfig = VectorFieldConfig.Builder.newChunkVector(this);
    return this;
  }

  /**
   * Doc向量类型构造
   *
   * @return FieldConfig
   * @throws ConfigException 配置异常
   */
  public FieldConfig newDocumentVector() throws ConfigException {
    // Same pattern as newChunkVector, producing a document vector config.
    mVectorFieldConfig = VectorFieldConfig.Builder.newDocumentVector(this);
    return this;
  }

  /**
   * OnlySearch类型构造
   *
   * @return FieldConfig
   * @throws ConfigException 配置异常
   */
  public FieldConfig newOnlySearch() throws ConfigException {
    // Same pattern as newChunkVector, producing the OnlySearch variant.
    mVectorFieldConfig = VectorFieldConfig.Builder.newOnlySearch(this);
    return this;
  }

  /**
   * 将配置转化为Json字符串
   *
   * @return Json字符串
   * @throws JSONException 转化异常
   */
  public String toJsonString() throws JSONException {
    JSONObject root = new JSONObject();
    root.put("name", mName);
    root.put("type", mType.getName());
    root.put("nullable", mNullable);
    // The default is encoded according to the field type, so parseJsonConfig can decode it with
    // the same type.
    root.put("defaultValue", StringUtils.encode(mType, mDefaultValue));
    root.put("stored", mStored);
    if (mVectorFieldConfig != null) {
      // The vector config is nested as a JSON string rather than an object, which matches the
      // getString read in parseJsonConfig.
      root.put("vectorFieldConfig", mVectorFieldConfig.toJsonString());
    }
    root.put("storeDocValue", mStoreDocValue);
    root.put("maxPositionCount", mMaxPositionCount);
    // Tokenizers and parsers are written by name. Parsers are emitted only inside the tokenizer
    // branch, so a config with parsers but no tokenizers serializes without them.
    if (!CollectionUtils.isEmpty(mTokenizers)) {
      JSONArray tokenizers = new JSONArray();
      for (IRemoteTokenizer tokenizer : mTokenizers) {
        tokenizers.put(tokenizer.getName());
      }
      root.put("tokenizers", tokenizers);
      if (!CollectionUtils.isEmpty(mParsers)) {
        JSONArray parsers = new JSONArray();
        for (Parser parser : mParsers) {
          parsers.put(parser.getName());
        }
        root.put("parsers", parsers);
      }
    }
    return root.toString();
  }

  @Override
  public String toString() {
    return "FieldConfig{" +
            "mName=" + mName +
            ", mType=" + mType +
            ", mNullable=" + mNullable +
            ", mDefaultValue[" + (mDefaultValue == null ? null : mDefaultValue.getClass()) + "]=" + mDefaultValue +
            ", mStored=" + mStored +
            ", mVectorFieldConfig=" + mVectorFieldConfig +
            ", mStoreDocValue=" + mStoreDocValue +
            ", mMaxPositionCount=" + mMaxPositionCount +
            ", mTokenizers=" + mTokenizers +
            ", mParsers=" + mParsers +
            '}';
  }

  /**
   * identification字段专用构造器
   */
  public static class IdentificationBuilder extends Builder {
    private static final String TAG = "IdentificationBuilder";

    /** 构造方法 */
    public IdentificationBuilder() {
      // Uses super.setName because this class's own setName ignores every call, which fixes the
      // name to "identification" and marks the field as stored.
      super.setName("identification");
      super.setStored();
    }

    @Override
    public Builder setName(String name) {
      // Any other name is only logged. The builder keeps "identification" in every case, including
      // when parseJsonConfig supplies a different name.
      if (!"identification".equals(name)) {
        Logger.e(TAG, "invalid identification name:" + name);
      }
      return this;
    }
  }

  /**
   * Field配置构造器
   */
  public static class Builder {
    private String mName;

    private DataType mType;

    private boolean mNullable;

    private Object mDefaultValue;

    private boolean mStored;

    private boolean mStoreDocValue;

    private int mMaxPositionCount;

    private List<IRemoteTokenizer> mTokenizers;

    private List<Parser> mParsers;

    private VectorFieldConfig mVectorFieldConfig;

    private String mJsonConfig;

    private int mSupportContentLimit = -1;

    /**
     * Static accessors through which the FieldConfig constructor reads the builder's private
     * state.
     */
    public static boolean isNullable2(Builder builder) {
      return builder.mNullable;
    }

    public static boolean isStoreDocValue2(Builder builder) {
      return builder.mStoreDocValue;
    }

    public static boolean isStored2(Builder builder) {
      return builder.mStored;
    }

    public static Object getDefaultValue2(Builder builder) {
      return builder.mDefaultValue;
    }

    public static int getMaxPositionCount2(Builder builder) {
      return builder.mMaxPositionCount;
    }

    public static String getName2(Builder builder) {
      return builder.mName;
    }

    public static List<Parser> getParsers2(Builder builder) {
      return builder.mParsers;
    }

    public static List<IRemoteTokenizer> getTokenizers2(Builder builder) {
      return builder.mTokenizers;
    }

    public static DataType getType2(Builder builder) {
      return builder.mType;
    }

    public static VectorFieldConfig getVectorFieldConfig2(Builder builder) {
      return builder.mVectorFieldConfig;
    }

    /**
     * Runs after parseJsonConfig, so it validates the merged result of setters and JSON. Besides
     * throwing, it has one side effect at the end: a vector config on a field that is not stored
     * is discarded instead of rejected.
     */
    private void check() throws ConfigException {
      if (TextUtils.isEmpty(mName) || mType == null) {
        throw new ConfigException("field name or data type is empty");
      }
      // This is a case-insensitive prefix test; for example "DmpScore" lowercases to "dmpscore"
      // and is rejected.
      if (mName.toLowerCase().startsWith("dmp")) {
        throw new ConfigException("field name [" + mName + "]"
                + " should not be start with:dmp");
      }
      if (IndexProtocol.CONFIG_RESERVED_FIELDS.contains(mName)) {
        throw new ConfigException("field name [" + mName + "]"
                + " should not be reserved names:" + IndexProtocol.CONFIG_RESERVED_FIELDS);
      }
      // A null default always passes because allowNull is true, whatever mNullable says. A
      // non-null default must match mType exactly, so an Integer 5 for a long field fails.
      if (!checkDataType(mDefaultValue, true)) {
        throw new ConfigException("default doc value type:" + (mDefaultValue.getClass())
                + ", required:" + mType.getName());
      }
      // Every field must be kept in at least one way: stored, kept as a doc value, or tokenized
      // for search.
      if (!mStored && !mStoreDocValue && CollectionUtils.isEmpty(mTokenizers)) {
        throw new ConfigException("stored, storeDocValue and tokenizers are false/empty");
      }
      // Without tokenizers the count must be zero or below; with tokenizers it must be zero or
      // above. So 0 is accepted in both cases.
      if (CollectionUtils.isEmpty(mTokenizers)) {
        if (mMaxPositionCount > 0) {
          throw new ConfigException("MaxPositionCount is valid only if tokenizers is not empty");
        }
      } else {
        if (mMaxPositionCount < 0) {
          throw new ConfigException("MaxPositionCount should be >= 0, current:" + mMaxPositionCount);
        }
      }
      if (CollectionUtils.isEmpty(mTokenizers) && !CollectionUtils.isEmpty(mParsers)) {
        throw new ConfigException("parsers is valid only if tokenizers is not empty");
      }
      // Only string and enum_string fields may have tokenizers.
      if (!CollectionUtils.isEmpty(mTokenizers)
              && !DataType.DATA_TYPE_STRING.equals(mType)
              && !DataType.DATA_TYPE_ENUM_STRING.equals(mType)) {
        throw new ConfigException(
                "data type should be string or enum_string if tokenizers is not empty");
      }
      // An invalid vector config on a stored field is an error. On a field that is not stored, the
      // config is never checked and is simply cleared.
      if (mStored && mVectorFieldConfig != null) {
        if (!mVectorFieldConfig.check()) {
          throw new ConfigException("vector field config is invalid");
        }
      } else {
        mVectorFieldConfig = null;
      }
    }

    /**
     * Matches the boxed class of value against mType: byte[] for bytes and String for both string
     * types. A type not listed in the switch returns false.
     */
    private boolean checkDataType(Object value, boolean allowNull) {
      if (value == null) {
        return allowNull;
      }
      switch (mType) {
        case DATA_TYPE_BOOL:
          return value instanceof Boolean;
        case DATA_TYPE_BYTE:
          return value instanceof Byte;
        case DATA_TYPE_SHORT:
          return value instanceof Short;
        case DATA_TYPE_INT:
          return value instanceof Integer;
        case DATA_TYPE_LONG:
          return value instanceof Long;
        case DATA_TYPE_FLOAT:
          return value instanceof Float;
        case DATA_TYPE_DOUBLE:
          return value instanceof Double;
        case DATA_TYPE_BYTES:
          return value instanceof byte[];
        case DATA_TYPE_STRING:
        case DATA_TYPE_ENUM_STRING:
          return value instanceof String;
        default:
          break;
      }
      return false;
    }

    /**
     * Preset for the checksum field: a non-null, stored long that defaults to 0L, the same type
     * Document writes for its checksum. It is returned unbuilt, so build() still runs check() on
     * it.
     */
    public static Builder getDefaultChecksumFieldConfig() {
      Builder builder = new Builder();
      builder.mName = "checksum";
      builder.mType = DataType.DATA_TYPE_LONG;
      builder.mNullable = false;
      builder.mStored = true;
      builder.mVectorFieldConfig = null;
      builder.mStoreDocValue = false;
      builder.mDefaultValue = 0L;
      builder.mMaxPositionCount = 0;
      builder.mTokenizers = null;
      builder.mParsers = null;
      return builder;
    }

    /**
     * Preset for the identification field, using the caller's type and no default. Like the
     * checksum preset, it assigns fields directly, bypassing any setter overrides, and is returned
     * unbuilt.
     */
    public static Builder getDefaultIdentificationFieldConfig(DataType type) {
      Builder builder = new Builder();
      builder.mName = "identification";
      builder.mType = type;
      builder.mNullable = false;
      builder.mStored = true;
      builder.mVectorFieldConfig = null;
      builder.mStoreDocValue = false;
      builder.mDefaultValue = null;
      builder.mMaxPositionCount = 0;
      builder.mTokenizers = null;
      builder.mParsers = null;
      return builder;
    }

    /**
     * Applies keys from mJsonConfig on top of the values setters already set; an absent or empty
     * string changes nothing. Boolean flags are only ever turned on, so the JSON cannot clear a
     * flag set earlier. The setters are called virtually, so a subclass override such as
     * IdentificationBuilder.setName also applies here.
     */
    private void parseJsonConfig() throws ConfigException {
      if (mJsonConfig == null || mJsonConfig.length() == 0) {
        return;
      }
      try {
        JSONObject root = new JSONObject(mJsonConfig);
        if (root.has("name")) { // 必填项
          setName(root.getString("name"));
        }
        // Stays null when the "type" key is absent, and decode below still receives it; in that
        // case mType keeps whatever setType supplied before.
        DataType type = null; // 必填项
        if (root.has("type")) {
          type = DataType.fromValue(root.getString("type"));
          setType(type);
        }
        if (root.optBoolean("nullable", false)) {
          setNullable();
        }
        // Called unconditionally, so any default set earlier through setDefaultValue is replaced
        // by the decoded JSON result.
        setDefaultValue(StringUtils.decode(type, root.optString("defaultValue", null)));
        if (root.optBoolean("stored", false)) {
          setStored();
        }
        if (root.optBoolean("storeDocValue", false)) {
          setStoreDocValue();
        }
        if (root.has("vectorFieldConfig")) {
          String vectorFieldConfig = root.getString("vectorFieldConfig");
          setVectorFieldConfig(
              new VectorFieldConfig.Builder().setJsonConfig(vectorFieldConfig).build());
        }
        // Tokenizers are rebuilt from their names through RemoteTokenizerFactory. Parsers and
        // maxPositionCount are read only when a tokenizers key exists, mirroring how toJsonString
        // writes them.
        if (root.has("tokenizers")) {
          JSONArray tokenizers = root.getJSONArray("tokenizers");
          List<IRemoteTokenizer> tokenizerList = new ArrayList<>();
          for (int i = 0; i < tokenizers.length(); i++) {
            IRemoteTokenizer tokenizer = RemoteTokenizerFactory
                .create(tokenizers.getString(i));
            tokenizerList.add(tokenizer);
          }
          List<Parser> parserList = new ArrayList<>();
          if (root.has("parsers")) {
            JSONArray parsers = root.getJSONArray("parsers");
            for (int i = 0; i < parsers.length(); i++) {
              Parser parser = Parser.fromValue(parsers.getString(i));
              parserList.add(parser);
            }
          }
          // When the JSON has tokenizers but no parsers, an empty parser list is stored, not null.
          setSearched(tokenizerList, parserList);
          setMaxPositionCount(root.optInt("maxPositionCount", 0));
        }
      } catch (JSONException | ParseException e) {
        // JSON and parse failures are wrapped, so callers only need to handle ConfigException.
        throw new ConfigException(e);
      }
    }

    /**
     * 构造Field
     *
     * @return Field
     * @throws ConfigException 配置异常
     */
    public FieldConfig build() throws ConfigException {
      // If check() throws, no FieldConfig is created, but the builder keeps the values merged from
      // the JSON; a later build() parses and applies the same JSON again.
      parseJsonConfig(); // 必须在check()前面执行
      check();
      return new FieldConfig(this);
    }

    /**
     * 设置默认值
     *
     * @param defaultValue 默认值
     * @return Builder
     */
    public Builder setDefaultValue(Object defaultValue) {
      mDefaultValue = defaultValue;
      return this;
    }

    /**
     * 设置Json配置
     *
     * @param jsonConfig Json配置
     * @return Builder
     */
    public Builder setJsonConfig(String jsonConfig) {
      mJsonConfig = jsonConfig;
      return this;
    }

    /**
     * 设置最大位置计数，仅在设置分词器时有效
     *
     * @param maxPositionCount 最大位置计数
     * @return Builder
     */
    public Builder setMaxPositionCount(int maxPositionCount) {
      // check() accepts a positive value only together with tokenizers.
      this.mMaxPositionCount = maxPositionCount;
      return this;
    }

    /**
     * 设置字段名称
     *
     * @param name 字段名称
     * @return Builder
     */
    public Builder setName(String name) {
      mName = name;
      return this;
    }

    /**
     * 设置字段能够为空
     *
     * @return Builder
     */
    public Builder setNullable() {
      mNullable = true;
      return this;
    }

    /**
     * 设置分词器到字段
     *
     * @param tokenizers 分词器配置对象
     * @return Builder
     */
    public Builder setSearched(List<IRemoteTokenizer> tokenizers) {
      // Passing null replaces any parsers set earlier.
      return setSearched(tokenizers, null);
    }

    /**
     * 根据对应的tokenizers和parsers设置对应的字段
     *
     * @param tokenizers 分词器配置对象
     * @param parsers 分词类型
     * @return Builder
     */
    public Builder setSearched(List<IRemoteTokenizer> tokenizers, List<Parser> parsers) {
      // Both lists are kept as given, without copying; an empty tokenizer list makes the built
      // field non-searchable.
      mTokenizers = tokenizers;
      mParsers = parsers;
      return this;
    }

    /**
     * 设置存储DocValue
     *
     * @return Builder
     */
    public Builder setStoreDocValue() {
      mStoreDocValue = true;
      return this;
    }

    /**
     * 设置字段存储
     *
     * @return Builder
     */
    public Builder setStored() {
      mStored = true;
      return this;
    }

    /**
     * 设置字段数据类型
     *
     * @param type 数据类型
     * @return Builder
     */
    public Builder setType(DataType type) {
      mType = type;
      return this;
    }

    /**
     * 设置字段向量配置
     *
     * @param vectorFieldConfig 向量配置对象
     * @return Builder
     */
    public Builder setVectorFieldConfig(VectorFieldConfig vectorFieldConfig) {
      mVectorFieldConfig = vectorFieldConfig;
      return this;
    }
  }
}
