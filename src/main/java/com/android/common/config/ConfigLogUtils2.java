package com.android.common.config;

public class ConfigLogUtils2 {
}
