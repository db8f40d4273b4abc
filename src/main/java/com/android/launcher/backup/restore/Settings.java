package com.android.launcher.backup.restore;

public class Settings {
}
