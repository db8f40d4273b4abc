package com.android.common.util;

public class BooleanLogHelper {
}
