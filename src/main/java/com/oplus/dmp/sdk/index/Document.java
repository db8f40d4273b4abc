package com.oplus.dmp.sdk.index;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 业务文档
 */

public class Document<T> {
  /**
   * All values, including the identification and checksum, live in this one map under their field
   * names, so add or addFields with either name overwrites them.
   */
  private final Map<String, Object> mFields = new HashMap<>();

  /**
   * 构造方法
   */
  public Document() {
    // With no identification given, the map holds a null value under "identification", so
    // getIdentification returns null.
    this(null, 0L);
  }

  /**
   * 构造方法
   *
   * @param identification 业务标识
   */
  public Document(T identification) {
    this(identification, 0L);
  }

  /**
   * 构造方法
   *
   * @param identification 业务标识
   * @param checksum 校验值
   */
  public Document(T identification, long checksum) {
    // Both reserved keys are always present after construction, which is what lets getChecksum
    // unbox without a null check.
    mFields.put("identification", identification);
    mFields.put("checksum", checksum);
  }

  /**
   * 添加boolean型字段及值
   *
   * @param field 字段
   * @param value 值
   * @return 自身对象
   */
  public Document<T> add(String field, boolean value) {
    // A later add with the same field name replaces the earlier value, whatever type the earlier
    // value had.
    mFields.put(field, value);
    return this;
  }

  /**
   * 添加byte型字段及值
   *
   * @param field 字段
   * @param value 值
   * @return 自身对象
   */
  public Document<T> add(String field, byte value) {
    mFields.put(field, value);
    return this;
  }

  /**
   * 添加short型字段及值
   *
   * @param field 字段
   * @param value 值
   * @return 自身对象
   */
  public Document<T> add(String field, short value) {
    mFields.put(field, value);
    return this;
  }

  /**
   * 添加int型字段及值
   *
   * @param field 字段
   * @param value 值
   * @return 自身对象
   */
  public Document<T> add(String field, int value) {
    mFields.put(field, value);
    return this;
  }

  /**
   * 添加long型字段及值
   *
   * @param field 字段
   * @param value 值
   * @return 自身对象
   */
  public Document<T> add(String field, long value) {
    // Only values stored through this overload (or as a Long object) can be read back with
    // getLong; an int added here is boxed as Integer and getLong would throw.
    mFields.put(field, value);
    return this;
  }

  /**
   * 添加float型字段及值
   *
   * @param field 字段
   * @param value 值
   * @return 自身对象
   */
  public Document<T> add(String field, float value) {
    mFields.put(field, value);
    return this;
  }

  /**
   * 添加double型字段及值
   *
   * @param field 字段
   * @param value 值
   * @return 自身对象
   */
  public Document<T> add(String field, double value) {
    mFields.put(field, value);
    return this;
  }

  /**
   * 添加String型字段及值
   *
   * @param field 字段
   * @param value 值
   * @return 自身对象
   */
  public Document<T> add(String field, String value) {
    mFields.put(field, value);
    return this;
  }

  /**
   * 添加byte[]型字段及值
   *
   * @param field 字段
   * @param value 值
   * @return 自身对象
   */
  public Document<T> add(String field, byte[] value) {
    mFields.put(field, value);
    return this;
  }

  /**
   * 添加Object型字段及值
   *
   * @param field 字段
   * @param value 值
   * @return 自身对象
   */
  public Document<T> add(String field, Object value) {
    // Because this overload is chosen only for non-primitive static types, a boxed value is stored
    // as its own wrapper class and is readable by the matching typed getter.
    mFields.put(field, value);
    return this;
  }

  /**
   * 添加文档字段
   *
   * @param fields 文档字段
   * @return 自身对象
   */
  public Document<T> addFields(Map<String, Object> fields) {
    // Entries of the given map overwrite existing fields with equal names, including
    // "identification" and "checksum".
    mFields.putAll(fields);
    return this;
  }

  /**
   * 根据字段获取boolean型字段文档值
   *
   * @param field 字段
   * @param defaultValue 默认值
   * @return 字段文档值
   */
  public boolean getBoolean(String field, boolean defaultValue) {
    try {
      // A missing field and a field of another type both fall back to the default, so the two
      // cases cannot be told apart here.
      return getBoolean(field);
    } catch (IndexException e) {
      return defaultValue;
    }
  }

  /**
   * 根据字段获取byte型字段文档值
   *
   * @param field 字段
   * @param defaultValue 默认值
   * @return 字段文档值
   */
  public byte getByte(String field, byte defaultValue) {
    try {
      return getByte(field);
    } catch (IndexException e) {
      return defaultValue;
    }
  }

  /**
   * 根据字段获取short型字段文档值
   *
   * @param field 字段
   * @param defaultValue 默认值
   * @return 字段文档值
   */
  public short getShort(String field, short defaultValue) {
    try {
      return getShort(field);
    } catch (IndexException e) {
      return defaultValue;
    }
  }

  /**
   * 根据字段获取int型字段文档值
   *
   * @param field 字段
   * @param defaultValue 默认值
   * @return 字段文档值
   */
  public int getInt(String field, int defaultValue) {
    try {
      return getInt(field);
    } catch (IndexException e) {
      return defaultValue;
    }
  }

  /**
   * 根据字段获取long型字段文档值
   *
   * @param field 字段
   * @param defaultValue 默认值
   * @return 字段文档值
   */
  public long getLong(String field, long defaultValue) {
    try {
      return getLong(field);
    } catch (IndexException e) {
      return defaultValue;
    }
  }

  /**
   * 根据字段获取float型字段文档值
   *
   * @param field 字段
   * @param defaultValue 默认值
   * @return 字段文档值
   */
  public float getFloat(String field, float defaultValue) {
    try {
      return getFloat(field);
    } catch (IndexException e) {
      return defaultValue;
    }
  }

  /**
   * 根据字段获取double型字段文档值
   *
   * @param field 字段
   * @param defaultValue 默认值
   * @return 字段文档值
   */
  public double getDouble(String field, double defaultValue) {
    try {
      return getDouble(field);
    } catch (IndexException e) {
      return defaultValue;
    }
  }

  /**
   * 根据字段获取String型字段文档值
   *
   * @param field 字段
   * @param defaultValue 默认值
   * @return 字段文档值
   */
  public String getString(String field, String defaultValue) {
    try {
      return getString(field);
    } catch (IndexException e) {
      return defaultValue;
    }
  }

  /**
   * 根据字段获取boolean型字段文档值
   *
   * @param field 字段
   * @return 字段文档值
   * @throws IndexException 如果该字段不存在或数据类型不匹配
   */
  public boolean getBoolean(String field) throws IndexException {
    Object value = mFields.get(field);
    // instanceof is false for null, so a missing field, a null value and a wrong type all throw
    // the same exception.
    if (value instanceof Boolean) {
      return (boolean) value;
    }
    throw new IndexException("Document data type is wrong");
  }

  /**
   * 根据字段获取byte型字段文档值
   *
   * @param field 字段
   * @return 字段文档值
   * @throws IndexException 如果该字段不存在或数据类型不匹配
   */
  public byte getByte(String field) throws IndexException {
    Object value = mFields.get(field);
    if (value instanceof Byte) {
      return (byte) value;
    }
    throw new IndexException("Document data type is wrong");
  }

  /**
   * 根据字段获取short型字段文档值
   *
   * @param field 字段
   * @return 字段文档值
   * @throws IndexException 如果该字段不存在或数据类型不匹配
   */
  public short getShort(String field) throws IndexException {
    Object value = mFields.get(field);
    if (value instanceof Short) {
      return (short) value;
    }
    throw new IndexException("Document data type is wrong");
  }

  /**
   * 根据字段获取int型字段文档值
   *
   * @param field 字段
   * @return 字段文档值
   * @throws IndexException 如果该字段不存在或数据类型不匹配
   */
  public int getInt(String field) throws IndexException {
    Object value = mFields.get(field);
    // No widening is done: a Short or Long under this field is rejected, not converted.
    if (value instanceof Integer) {
      return (int) value;
    }
    throw new IndexException("Document data type is wrong");
  }

  /**
   * 根据字段获取long型字段文档值
   *
   * @param field 字段
   * @return 字段文档值
   * @throws IndexException 如果该字段不存在或数据类型不匹配
   */
  public long getLong(String field) throws IndexException {
    Object value = mFields.get(field);
    if (value instanceof Long) {
      return (long) value;
    }
    throw new IndexException("Document data type is wrong");
  }

  /**
   * 根据字段获取float型字段文档值
   *
   * @param field 字段
   * @return 字段文档值
   * @throws IndexException 如果该字段不存在或数据类型不匹配
   */
  public float getFloat(String field) throws IndexException {
    Object value = mFields.get(field);
    if (value instanceof Float) {
      return (float) value;
    }
    throw new IndexException("Document data type is wrong");
  }

  /**
   * 根据字段获取double型字段文档值
   *
   * @param field 字段
   * @return 字段文档值
   * @throws IndexException 如果该字段不存在或数据类型不匹配
   */
  public double getDouble(String field) throws IndexException {
    Object value = mFields.get(field);
    if (value instanceof Double) {
      return (double) value;
    }
    throw new IndexException("Document data type is wrong");
  }

  /**
   * 根据字段获取String型字段文档值
   *
   * @param field 字段
   * @return 字段文档值
   * @throws IndexException 如果该字段不存在或数据类型不匹配
   */
  public String getString(String field) throws IndexException {
    Object value = mFields.get(field);
    if (value instanceof String) {
      return (String) value;
    }
    throw new IndexException("Document data type is wrong");
  }

  /**
   * 根据字段获取byte[]型字段文档值
   *
   * @param field 字段
   * @param defaultValue 默认值
   * @return 字段文档值
   */
  public byte[] getBytes(String field, byte[] defaultValue) {
    try {
      return getBytes(field);
    } catch (IndexException e) {
      return defaultValue;
    }
  }

  /**
   * 根据字段获取byte[]型字段文档值
   *
   * @param field 字段
   * @return 字段文档值
   * @throws IndexException 如果该字段不存在或数据类型不匹配
   */
  public byte[] getBytes(String field) throws IndexException {
    Object value = mFields.get(field);
    if (value instanceof byte[]) {
      // The stored array itself is returned, so changes made by the caller show up in this
      // document.
      return (byte[]) value;
    }
    throw new IndexException("Document data type is wrong");
  }

  /**
   * 根据字段获取Object型字段文档值
   *
   * @param field 字段
   * @return 字段文档值
   */
  public Object getObject(String field) {
    return mFields.get(field);
  }

  /**
   * 获取业务标识值
   *
   * @return 业务标识值
   */
  public T getIdentification() {
    // Unchecked cast; if addFields or add put a value of another type under "identification", the
    // failure appears where the caller uses the result.
    return (T) mFields.get("identification");
  }

  public void setIdentification(T identification) {
    mFields.put("identification", identification);
  }

  public void setChecksum(long checksum) {
    mFields.put("checksum", checksum);
  }

  public long getChecksum() {
    // Throws NullPointerException if "checksum" was set to null through add(String, Object) or
    // addFields, and ClassCastException if it holds a non-Long value.
    return (long) mFields.get("checksum");
  }

  public Set<String> getFieldNames() {
    // Live view of the backing map: removing a name here removes the field from the document.
    return mFields.keySet();
  }

  public Set<Map.Entry<String, Object>> getFieldsEntrySet() {
    return mFields.entrySet();
  }

  @Override
  public String toString() {
    // Prints byte[] fields by array identity, not content.
    return "Document" + mFields;
  }
}
