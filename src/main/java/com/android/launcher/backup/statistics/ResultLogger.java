package com.android.launcher.backup.statistics;

public class ResultLogger {
}
