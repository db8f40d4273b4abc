package com.android.exceptionmonitor

import android.util.AndroidRuntimeException

/**
 * 刷新布局线程错误(非主线程)异常
 */
class RefreshOnWrongThreadException(name: String) : AndroidRuntimeException(name)
