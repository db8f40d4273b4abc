package com.android.common.util;

public class q_2 {
}
