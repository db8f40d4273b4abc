package com.android.common.config;

public class b_2 {
}
