/*
 * Names the two generic provider operations, call and query; each constant's name field holds
 * exactly its own identifier.
 */
package com.dradator.proxy.common.protocol;

/**
 * Generic Provider协议
 */
public class GenericProviderProtocol {

    /**
     * 方法
     */
    public enum MethodName {
        /**
         * call
         */
        call("call"),
        /**
         * query
         */
        query("query"),;

        private MethodName(String name) {
            this.name = name;
        }

        /**
         * 名称
         */
        public final String name;
    }
}
