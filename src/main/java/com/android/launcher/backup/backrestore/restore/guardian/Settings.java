package com.android.launcher.backup.backrestore.restore.guardian;

public class Settings {
}
