/*
 * Packs index documents and identifications into Bundles for a remote service, in batches bounded
 * by an estimated byte size. A caller first asks getDocCountInBatch or getIdCountInBatch how many
 * items, starting at an offset, fit under the 1677721-byte limit. It then passes that same offset,
 * with the count as total, to putDocuments or putIdentifications. Size estimation checks each
 * value against its field's configured DataType. Packing lays out each field as one array of
 * length total keyed by the field name, plus a list under name + "_null" holding the positions
 * whose value is null.
 */
package com.oplus.dmp.sdk.index.utils;

import android.os.Bundle;
import android.util.Log;

import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.common.utils.StringUtils;
import com.oplus.dmp.sdk.index.Document;
import com.oplus.dmp.sdk.index.IndexException;
import com.oplus.dmp.sdk.index.config.DataType;
import com.oplus.dmp.sdk.index.config.FieldConfig;
import com.oplus.dmp.sdk.index.config.IndexConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The helper class to simplify passing data to remote service.
 *
 * @hide
 */
public class DataHelper {
    private static final String TAG = "DataHelper";

    /**
     * Get document count that can be sent to remote service.
     */
    public static <T> int getDocCountInBatch(IndexConfig indexConfig,
            List<Document<T>> documents, int offset) throws IndexException {
        // Running sum of estimated sizes; after a break it also includes the document that did not
        // fit, so the logged size can exceed the limit.
        int valuesMaximumByteSize = 0;
        int count = 0;

        // Starts at offset, so an empty list or an offset at or past the end returns 0 without any
        // check.
        for (int i = offset; i < documents.size(); i++) {
            Document<T> document = documents.get(i);
            int valuesSize = getValuesSize(document, indexConfig);

            // 1677721 bytes is the batch size limit
            if (valuesSize > 1677721) {
                // A single document over the limit could not fit even in a batch of its own, so it
                // fails here rather than being left out of the count.
                throw new IndexException(
                        "The values size of the Document is too large, size: " + valuesSize);
            }

            valuesMaximumByteSize += valuesSize;
            // Example: sizes 1,000,000 then 800,000 reach a sum of 1,800,000 on the second
            // document, which is over the limit, so the loop stops with count 1 and the second
            // document starts the next batch.
            if (valuesMaximumByteSize > 1677721) {
                break;
            }

            // The count only grows after the document is known to fit, so it never includes the
            // document that crossed the limit.
            count++;
        }

        Log.d(TAG, "getDocCountInBatch, count: " + count
                + ", valuesSize: " + valuesMaximumByteSize);

        return count;
    }

    /**
     * Get id count that can be sent to remote service.
     */
    public static int getIdCountInBatch(List<?> identification,
            int offset) throws IndexException {
        int idByteSize = 0;
        int count = 0;

        for (int i = offset; i < identification.size(); i++) {
            // Each id is measured by its toString() text, the same form that putIdentifications
            // stores.
            int idMaximumByteSize = StringUtils.getMaximumByteSize(identification.get(i).toString());

            // Same single-item rule as for documents: an id that cannot fit alone throws instead
            // of being skipped.
            if (idMaximumByteSize > 1677721) {
                throw new IndexException("The identification size is too large, size: "
                        + idMaximumByteSize);
            }

            idByteSize += idMaximumByteSize;
            // Same cut-off as for documents: the id that pushes the sum over the limit is not
            // counted and is left for the next batch.
            if (idByteSize > 1677721) {
                break;
            }

            count++;
        }

        Log.d(TAG, "getIdCountInBatch, count: " + count
                + ", valuesSize: " + idByteSize);

        return count;
    }

    /**
     * Estimates the byte size of one non-null value after checking that its Java class matches the
     * configured DataType; a mismatch throws with the field name. Fixed-width types count the
     * primitive's byte width, strings use StringUtils.getMaximumByteSize, and byte arrays count
     * their length.
     */
    private static int getValueSize(DataType dataType, Object value, String name)
            throws IndexException {
        switch (dataType) {
            case DATA_TYPE_STRING:
            case DATA_TYPE_ENUM_STRING:
                if (!(value instanceof String)) {
                    throw new IndexException("Value type is not match the config, name: " + name);
                }
                return StringUtils.getMaximumByteSize(value.toString());
            case DATA_TYPE_INT:
                if (!(value instanceof Integer)) {
                    throw new IndexException("Value type is not match the config, name: " + name);
                }
                return Integer.BYTES;
            case DATA_TYPE_LONG:
                if (!(value instanceof Long)) {
                    throw new IndexException("Value type is not match the config, name: " + name);
                }
                return Long.BYTES;
            case DATA_TYPE_BYTE:
                if (!(value instanceof Byte)) {
                    throw new IndexException("Value type is not match the config, name: " + name);
                }
                return Byte.BYTES;
            case DATA_TYPE_BOOL:
                if (!(value instanceof Boolean)) {
                    throw new IndexException("Value type is not match the config, name: " + name);
                }
                // Booleans are counted as one byte, the width of Byte.BYTES.
                return Byte.BYTES;
            case DATA_TYPE_SHORT:
                if (!(value instanceof Short)) {
                    throw new IndexException("Value type is not match the config, name: " + name);
                }
                return Short.BYTES;
            case DATA_TYPE_FLOAT:
                if (!(value instanceof Float)) {
                    throw new IndexException("Value type is not match the config, name: " + name);
                }
                return Float.BYTES;
            case DATA_TYPE_DOUBLE:
                if (!(value instanceof Double)) {
                    throw new IndexException("Value type is not match the config, name: " + name);
                }
                return Double.BYTES;
            case DATA_TYPE_BYTES:
                if (!(value instanceof byte[])) {
                    throw new IndexException("Value type is not match the config, name: " + name);
                }
                return ((byte[]) value).length;
            // Any DataType not handled above cannot be sized, so it fails rather than counting as
            // zero bytes.
            default:
                throw new IndexException("Unsupported data type: " + dataType
                        + ", name: " + name);
        }
    }

    /**
     * 计算单个 document 传递的最大数据量
     */
    private static int getValuesSize(Document<?> document, IndexConfig indexConfig)
            throws IndexException {
        int valuesMaximumByteSize = 0;

        // Walks the document's own fields, not the config's, so a field in the document that is
        // missing from the config throws, while a config field the document lacks adds nothing.
        for (Map.Entry<String, Object> entry : document.getFieldsEntrySet()) {
            String fieldName = entry.getKey();
            Object value = entry.getValue();

            DataType dataType = indexConfig.getFieldDataType(fieldName);
            FieldConfig fieldConfig = indexConfig.getFieldConfig(fieldName);
            if (dataType == null || fieldConfig == null) {
                throw new IndexException("DataType or fieldConfig of " + fieldName + " is null!");
            }

            // A null value gets no type check; it only has to be allowed by its field config.
            if (value == null) {
                // 处理不同属性类型字段不允许为空
                if (!fieldConfig.isNullable()) {
                    throw new IndexException("Value of " + fieldName + " can not be null!");
                }

                // 单个 field 传递数据量 + OTHERS(4)
                valuesMaximumByteSize += Integer.BYTES;

                continue;
            }

            // Example: a document with a null nullable field and an INT field sums 4 + 4 = 8
            // bytes.
            valuesMaximumByteSize += getValueSize(dataType, value, fieldName);
        }

        return valuesMaximumByteSize;
    }

    /**
     * On the first non-null value for a field, creates and stores a boolean array of length total
     * under the key; later calls fetch that array and set their slot. Slots of documents whose
     * value was null keep false.
     */
    private static void putBoolean(Bundle bundle, String key, int total, int position,
            boolean value) {
        boolean[] booleans = bundle.getBooleanArray(key);

        if (booleans == null) {
            booleans = new boolean[total];
            bundle.putBooleanArray(key, booleans);
        }

        booleans[position] = value;
    }

    /**
     * Same lazy per-field array as putBoolean, for byte values; slots left unset stay 0.
     */
    private static void putByte(Bundle bundle, String key, int total, int position,
            byte value) {
        byte[] bytes = bundle.getByteArray(key);

        if (bytes == null) {
            bytes = new byte[total];
            bundle.putByteArray(key, bytes);
        }

        bytes[position] = value;
    }

    /**
     * byte[] values have no array-of-arrays Bundle type, so they are kept in an Object[] stored as
     * a Serializable and read back with a cast; slots of null values stay null.
     */
    private static void putBytes(Bundle bundle, String key, int total, int position,
            byte[] value) {
        Object[] doubles = (Object[]) bundle.getSerializable(key);

        if (doubles == null) {
            doubles = new Object[total];
            bundle.putSerializable(key, doubles);
        }

        doubles[position] = value;
    }

    /**
     * Put documents into bundle.
     *
     * @param indexConfig document config.
     * @param documents document data.
     * @param offset total offset.
     * @param total document total.
     * @param <T> document identification type
     */
    public static <T> Bundle putDocuments(IndexConfig indexConfig,
            List<Document<T>> documents, int offset, int total)
            throws IndexException {
        Log.d(TAG, "putDocuments, count: " + total + ", offset: " + offset);

        Bundle bundle = new Bundle();

        // position is the index inside this batch, from 0 to total-1, and is what every array slot
        // and null list uses; the source document is at position + offset, so offset + total must
        // not exceed the list size.
        for (int position = 0; position < total; position++) {
            Document<T> document = documents.get(position + offset);

            // Fields come from the config, not the document, so every configured field gets either
            // an array slot or a null-position entry for each document.
            Iterator<FieldConfig> fieldsIterator = indexConfig.getFieldConfigs().iterator();
            while (fieldsIterator.hasNext()) {
                FieldConfig fieldConfig = fieldsIterator.next();

                String name = fieldConfig.getName();

                // 处理不同属性类型字段不允许为空
                if (document.getObject(name) == null) {

                    if (!fieldConfig.isNullable()) {
                        throw new IndexException("Value of " + name + " can not be null!");
                    }

                    // null 数据类型写入的是 field key 在 bundle 的位置
                    DataHelper.putNullPosition(bundle, name, position);
                    continue;
                }

                // The configured type alone picks the typed getter and the array kind; unlike
                // getValueSize, no class check is made here.
                DataType dataType = fieldConfig.getType();
                switch (dataType) {
                    case DATA_TYPE_STRING:
                    case DATA_TYPE_ENUM_STRING:
                        putString(bundle, name, total, position, document.getString(name));
                        break;
                    case DATA_TYPE_INT:
                        putInt(bundle, name, total, position, document.getInt(name));
                        break;
                    case DATA_TYPE_LONG:
                        putLong(bundle, name, total, position, document.getLong(name));
                        break;
                    case DATA_TYPE_BYTE:
                        putByte(bundle, name, total, position, document.getByte(name));
                        break;
                    case DATA_TYPE_BOOL:
                        putBoolean(bundle, name, total, position,
                                document.getBoolean(name));
                        break;
                    case DATA_TYPE_SHORT:
                        putShort(bundle, name, total, position, document.getShort(name));
                        break;
                    case DATA_TYPE_FLOAT:
                        putFloat(bundle, name, total, position, document.getFloat(name));
                        break;
                    case DATA_TYPE_DOUBLE:
                        putDouble(bundle, name, total, position, document.getDouble(name));
                        break;
                    case DATA_TYPE_BYTES:
                        putBytes(bundle, name, total, position, document.getBytes(name));
                        break;
                    default:
                        throw new IndexException("Unsupported data type: " + dataType
                                + ", name: " + name);
                }
            }

        }
        // Example: total 2 and an INT field age whose value is null in the second document give
        // age = [v, 0] and age_null = [1].
        return bundle;
    }

    /**
     * Lazy per-field double array as in putBoolean; slots of null values stay 0.0.
     */
    private static void putDouble(Bundle bundle, String key, int total, int position,
            double value) {
        double[] doubles = bundle.getDoubleArray(key);

        if (doubles == null) {
            doubles = new double[total];
            bundle.putDoubleArray(key, doubles);
        }

        doubles[position] = value;
    }

    /**
     * Lazy per-field float array as in putBoolean; slots of null values stay 0.0f.
     */
    private static void putFloat(Bundle bundle, String key, int total, int position, float value) {
        float[] floats = bundle.getFloatArray(key);

        if (floats == null) {
            floats = new float[total];
            bundle.putFloatArray(key, floats);
        }

        floats[position] = value;
    }

    /**
     * Store ids to bundle.
     *
     * @param identification ids
     * @param offset         offset
     * @param total          total
     */
    public static Bundle putIdentifications(
            List<?> identification, int offset, int total) {
        Log.d(TAG, "putIdentifications, count: " + total + ", offset: " + offset);
        Bundle bundle = new Bundle();
        // Example: offset 10 and total 3 store the toString() text of ids 10, 11 and 12 at slots
        // 0, 1 and 2 of the String array under the key identification.
        for (int i = 0; i < total; i++) {
            Object id = identification.get(i + offset);
            DataHelper.putString(bundle, "identification", total, i,
                    id.toString());
        }

        return bundle;
    }

    /**
     * Lazy per-field int array as in putBoolean; slots of null values stay 0.
     */
    private static void putInt(Bundle bundle, String key, int total, int position, int value) {
        int[] ints = bundle.getIntArray(key);

        if (ints == null) {
            ints = new int[total];
            bundle.putIntArray(key, ints);
        }

        ints[position] = value;
    }

    /**
     * Lazy per-field long array as in putBoolean; slots of null values stay 0L.
     */
    private static void putLong(Bundle bundle, String key, int total, int position, long value) {
        long[] longs = bundle.getLongArray(key);

        if (longs == null) {
            longs = new long[total];
            bundle.putLongArray(key, longs);
        }

        longs[position] = value;
    }

    /**
     * 记录 field key 空值的 document 位置
     */
    private static void putNullPosition(Bundle bundle, String key, int position) {
        // Example: field title gives the key title_null; because putDocuments visits positions in
        // increasing order, each list stays in ascending order.
        String nullKey = key + "_null";

        ArrayList<Integer> positions = bundle.getIntegerArrayList(nullKey);

        if (positions == null) {
            positions = new ArrayList<>();
            bundle.putIntegerArrayList(nullKey, positions);
        }

        positions.add(position);

        Logger.d(TAG, "putNullPosition key[" + nullKey + "], positions: " + positions);
    }

    /**
     * Lazy per-field short array as in putBoolean; slots of null values stay 0.
     */
    private static void putShort(Bundle bundle, String key, int total, int position,
            short value) {
        short[] shorts = bundle.getShortArray(key);

        if (shorts == null) {
            shorts = new short[total];
            bundle.putShortArray(key, shorts);
        }

        shorts[position] = value;
    }

    /**
     * Lazy per-field String array as in putBoolean, also used for identifications; slots of null
     * values stay null.
     */
    private static void putString(Bundle bundle, String key, int total, int position,
            String value) {
        String[] strings = bundle.getStringArray(key);

        if (strings == null) {
            strings = new String[total];
            bundle.putStringArray(key, strings);
        }

        strings[position] = value;
    }
}
