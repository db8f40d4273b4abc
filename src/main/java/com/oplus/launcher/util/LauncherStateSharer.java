package com.oplus.launcher.util;

public class LauncherStateSharer {
}
