package com.android.common.util;

public class IntLogger {
}
