package com.android.launcher.backup;

public class Settings {
}
