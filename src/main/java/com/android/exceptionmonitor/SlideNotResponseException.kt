package com.android.exceptionmonitor

import android.util.AndroidRuntimeException

/**
 * 滑动无响应异常
 */
class SlideNotResponseException(name: String) : AndroidRuntimeException(name)
