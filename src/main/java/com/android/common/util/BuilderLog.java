package com.android.common.util;

public class BuilderLog {
}
