package com.oplus.util;

public class OplusPlatformLevelUtils {
}
