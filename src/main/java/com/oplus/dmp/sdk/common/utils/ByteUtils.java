package com.oplus.dmp.sdk.common.utils;

public class ByteUtils {
}
