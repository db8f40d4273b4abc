package com.oplus.util;

public class OplusLooperExecutor {
    public OplusLooperExecutor(Object p0) {
    }

}
