package com.heytap.browser;

public class DailyStatsReporter {
}
