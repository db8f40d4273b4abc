package com.android.common.config;

public class ErrorLog {
}
