package com.android.launcher.settings;

public class c {
}
