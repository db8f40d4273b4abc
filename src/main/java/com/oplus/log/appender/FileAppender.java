/*
 * Implements the IAppender contract and keeps only the Settings passed to setSettings, returning
 * them from getSettings. The append, flush, exit and upload methods return without doing anything,
 * and the three limit constants are not read here.
 */
package com.oplus.log.appender;

import com.oplus.log.Settings;
import com.oplus.log.collect.LoggingEvent;
import com.oplus.log.uploader.UploadManager;

import java.util.Map;

public class FileAppender implements IAppender{
    /**
     * The product is 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms, which is seven days. It is computed
     * in int arithmetic, stays below Integer.MAX_VALUE, and is then widened to long.
     */
    public static final long LIMIT_FILE_TIME = 1000 * 60 * 60 * 24 * 7;
    public static final int LIMIT_FILE_NUM = 100;
    public static final int LIMIT_LOG_NUMBER = 10;
    private Settings mSettings;

    @Override
    public void setName(String name) {

    }

    @Override
    public void setSettings(Settings settings) {
        // Replaces any earlier value; null is stored as given.
        this.mSettings = settings;
    }

    @Override
    public Settings getSettings() {
        return mSettings;
    }

    @Override
    public void append(LoggingEvent loggingEvent) {

    }

    @Override
    public void appendSync(LoggingEvent loggingEvent) {

    }

    @Override
    public void appenderFlush(boolean printRemainLog) {

    }

    @Override
    public void exit() {

    }

    @Override
    public void checkAndUpload(UploadManager uploadManager, String folder, Map<String, String> extComment) {

    }

    @Override
    public void upload(UploadManager uploadManager, String folder, Map<String, String> dates, long uniqueId, long uid, boolean mutiProcess, String appName) {

    }

    @Override
    public void upload(UploadManager manager, String folder, String date, long min, long max, boolean messageOnly) {

    }
}
