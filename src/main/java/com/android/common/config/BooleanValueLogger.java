package com.android.common.config;

public class BooleanValueLogger {
}
