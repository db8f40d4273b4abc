package com.android.launcher.backup.cloudsync;

public class Settings {
}
