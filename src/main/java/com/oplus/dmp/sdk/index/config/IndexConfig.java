/*
 * Turns the service's JSON config into an immutable list of FieldConfig objects and back again.
 * Builder.build reads the "fields" array. It hands each element, re-serialized as a string, to
 * FieldConfig.Builder, and converts any JSON error into a ConfigException. Lookups by field name
 * scan the list in order. toJsonString reverses the path by rebuilding each field from its own
 * JSON string.
 */
package com.oplus.dmp.sdk.index.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of an index, as the index service keeps them: {"fields": [field config, ...]}.
 */
public class IndexConfig {
    private static final String KEY_FIELDS = "fields";

    /**
     * This is a read-only view over the list that build() creates. No other code holds that list,
     * so the config cannot change after construction.
     */
    private final List<FieldConfig> mFieldConfigs;

    private IndexConfig(List<FieldConfig> fieldConfigs) {
        mFieldConfigs = Collections.unmodifiableList(fieldConfigs);
    }

    public List<FieldConfig> getFieldConfigs() {
        return mFieldConfigs;
    }

    /**
     * The config of the named field, null when the index has no such field.
     */
    public FieldConfig getFieldConfig(String name) {
        // The scan is linear and the first match wins, so with duplicate names the later fields
        // are never returned. TextUtils.equals treats two nulls as equal, so asking for null finds
        // a field whose name is null.
        for (FieldConfig fieldConfig : mFieldConfigs) {
            if (TextUtils.equals(fieldConfig.getName(), name)) {
                return fieldConfig;
            }
        }
        return null;
    }

    /**
     * The type of the named field, null when the index has no such field.
     */
    public DataType getFieldDataType(String name) {
        FieldConfig fieldConfig = getFieldConfig(name);
        return fieldConfig == null ? null : fieldConfig.getType();
    }

    public String toJsonString() throws JSONException {
        JSONArray fields = new JSONArray();
        for (FieldConfig fieldConfig : mFieldConfigs) {
            // Each field is parsed back from its own JSON string so that it nests as an object,
            // not as a quoted string. A malformed field string surfaces here as a JSONException.
            fields.put(new JSONObject(fieldConfig.toJsonString()));
        }
        return new JSONObject().put(KEY_FIELDS, fields).toString();
    }

    @Override
    public String toString() {
        return "IndexConfig{mFieldConfigs=" + mFieldConfigs + '}';
    }

    /**
     * Builds a config from its JSON form.
     */
    public static class Builder {
        private String mJsonConfig;

        public Builder setJsonConfig(String jsonConfig) {
            mJsonConfig = jsonConfig;
            return this;
        }

        /**
         * @throws ConfigException when the JSON is no config, or one of its fields is invalid
         */
        public IndexConfig build() throws ConfigException {
            // Both null and "" are rejected before any parsing, so JSONObject never sees an empty
            // string.
            if (TextUtils.isEmpty(mJsonConfig)) {
                throw new ConfigException("empty index config");
            }
            List<FieldConfig> fieldConfigs = new ArrayList<>();
            try {
                // getJSONArray throws when "fields" is missing or is not an array. That exception
                // becomes a ConfigException further down. For example, {"fields": []} builds an
                // empty config, while {} fails.
                JSONArray fields = new JSONObject(mJsonConfig).getJSONArray(KEY_FIELDS);
                for (int i = 0; i < fields.length(); i++) {
                    // getJSONObject throws when an element is not an object. A field that
                    // FieldConfig.Builder rejects propagates out of this build unchanged.
                    fieldConfigs.add(new FieldConfig.Builder()
                            .setJsonConfig(fields.getJSONObject(i).toString()).build());
                }
            } catch (JSONException e) {
                throw new ConfigException(e);
            }
            return new IndexConfig(fieldConfigs);
        }
    }
}
