package com.oplus.util;

public class OplusCommonConfig {
}
