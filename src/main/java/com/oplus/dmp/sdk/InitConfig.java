package com.oplus.dmp.sdk;

public class InitConfig {
    public InitConfig(Object p0) {
    }

}
