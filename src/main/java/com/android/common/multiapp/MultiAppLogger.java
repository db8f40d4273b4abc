package com.android.common.multiapp;

public class MultiAppLogger {
}
