package com.android.common.util;

public class LogFormatter2 {
    public LogFormatter2() {
    }

}
