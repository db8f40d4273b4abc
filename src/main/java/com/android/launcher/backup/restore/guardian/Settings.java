package com.android.launcher.backup.restore.guardian;

public class Settings {
}
