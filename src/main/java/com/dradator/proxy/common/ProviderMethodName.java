/*
 * Lists the operation names a proxy provider call can carry. For every constant, the value string
 * holds the same text as the constant's own identifier, so value and name() agree.
 */
package com.dradator.proxy.common;

public enum ProviderMethodName {
    INVOKE_METHOD("INVOKE_METHOD")
    ,GET_RESOURCE("GET_RESOURCE")
    ,EXCEPTION_HANDLE("EXCEPTION_HANDLE")
    ,TEST_LOG_OBSERVER("TEST_LOG_OBSERVER")
    ,GENERIC_SHARED_PREF("GENERIC_SHARED_PREF")
    ,GENERIC_PROVIDER("GENERIC_PROVIDER")
    ,INIT_PROXY("INIT_PROXY")
    ,GET_JAR_STATUS("GET_JAR_STATUS")
    ,INJECT_DEX("INJECT_DEX")
    ,POST_DEX_FILE("POST_DEX_FILE")
    ,TEST_DEBUG("TEST_DEBUG");
    public final String value;

    private ProviderMethodName(String value){
        this.value = value;
    }

}
