/*
 * Names the three test log observer operations, INIT, QUERY and RELEASE, each with a value equal
 * to its identifier.
 */
package com.dradator.proxy.common.protocol;

public class TestLogObserverProtocol {

    public enum MethodName{

        INIT("INIT"),

        QUERY("QUERY"),

        RELEASE("RELEASE");

        private MethodName(String value){
            this.value = value;
        }

        public final String value;
    }
}
