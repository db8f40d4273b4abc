/*
 * Declares the logging contract: one-time setup with a Context, switches for output and upload,
 * flushing and uploading of stored logs, and five severity levels, each with an overload that adds
 * a boolean flag passed through to the implementation.
 */
package com.oplus.drs.base.log;

import android.content.Context;

public interface ILogService {

    void init(Context context);

    void setEnableLog(boolean enable);

    void setEnableUpload(boolean enable);

    void checkUploadLog();

    void uploadLog();

    boolean isSupportHLog();

    void flush(boolean sync);

    void v(String key, String value);

    void v(String key, String value, boolean forceLog);

    void d(String key, String value);

    void d(String key, String value, boolean forceLog);

    void i(String key, String value);

    void i(String key, String value, boolean forceLog);

    void w(String key, String value);

    void w(String key, String value, boolean forceLog);

    void e(String key, String value);

    void e(String key, String value, boolean forceLog);

}
