package com.heytap.browser;

public class LauncherStatistics {
}
