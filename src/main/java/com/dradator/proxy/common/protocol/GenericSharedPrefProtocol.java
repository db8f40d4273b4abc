/*
 * Names the shared-preference operations: a getAll lookup, plus typed getters and typed putters
 * for String, int, long, float and boolean. Each constant's name field holds its operation text.
 */
package com.dradator.proxy.common.protocol;

/**
 * Generic Shared Pref协议
 */
public class GenericSharedPrefProtocol {

    /**
     * 方法
     */
    public enum MethodName {
        /**
         * 获取所有key
         */
        getAllKey("getAll"),


        /**
         * 获取String类型的value
         */
        getString("getString"),
        /**
         * 获取int类型的value
         */
        getInt("getInt"),
        /**
         * 获取long类型的value
         */
        getLong("getLong"),
        /**
         * 获取float类型的value
         */
        getFloat("getFloat"),
        /**
         * 获取boolean类型的value
         */
        getBoolean("getBoolean"),


        /**
         * 设置String类型的value
         */
        putString("putString"),
        /**
         * 设置int类型的value
         */
        putInt("putInt"),
        /**
         * 设置long类型的value
         */
        putLong("putLong"),
        /**
         * 设置float类型的value
         */
        putFloat("putFloat"),
        /**
         * 设置boolean类型的value
         */
        putBoolean("putBoolean");

        /**
         * Only getAllKey differs from its text: its name field is "getAll". Code matching on the
         * field must therefore use that string, not the constant identifier.
         */
        private MethodName(String name) {
            this.name = name;
        }

        /**
         * 名称
         */
        public final String name;
    }
}
