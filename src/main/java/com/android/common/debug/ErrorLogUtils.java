package com.android.common.debug;

public class ErrorLogUtils {
}
