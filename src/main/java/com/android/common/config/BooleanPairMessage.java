package com.android.common.config;

public class BooleanPairMessage {
}
