package com.android.keyguardservice;

public class LogBooleanHelper {
    public LogBooleanHelper(Object p0, int p1) {
    }

}
