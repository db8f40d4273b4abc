package com.android.common.util;

public class ExceptionLogger2 {
}
