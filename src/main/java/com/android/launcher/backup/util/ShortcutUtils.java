package com.android.launcher.backup.util;

public class ShortcutUtils {
}
