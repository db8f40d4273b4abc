package com.android.launcher3.logging;

/** Handles the user event logging. */
public class StatsLogManager {
}
