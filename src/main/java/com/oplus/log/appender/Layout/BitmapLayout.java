/*
 * Saves a Bitmap carried as an event's message to a PNG file in a configured directory, and turns
 * the event into a line of text that points to that file. format first checks the message type and
 * lists the directory. When the file count has reached the limit, it calls
 * FileUtil.deleteEarlyFile. It then writes the bitmap, builds a new event whose message holds the
 * returned path, and formats that event with VerticalLayout. A message that is not a Bitmap, or a
 * directory that cannot be resolved, yields null.
 */
package com.oplus.log.appender.Layout;

import android.graphics.Bitmap;

import com.oplus.log.HLog;
import com.oplus.log.collect.LoggingEvent;
import com.oplus.log.util.BaseInfoUtil;
import com.oplus.log.util.FileUtil;

import stringutil.LogMessageBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapLayout extends Layout {
    /**
     * File count that triggers FileUtil.deleteEarlyFile before a write; with a limit of 10, ten
     * existing files cause that call.
     */
    private int mLimitBitmapNumber;
    private String mUrl;

    public BitmapLayout(String url, int limitBitmapNumber) {
        this.mUrl = url;
        this.mLimitBitmapNumber = limitBitmapNumber;
    }

    private File[] getFileList(String path) {
        File directory = FileUtil.getDirectory(path);
        if (directory == null) {
            return null;
        }
        return directory.listFiles();
    }

    private String getMessage(LoggingEvent loggingEvent, String url) {
        if (url == null) {
            return null;
        }
        return getExtra(loggingEvent) + "url:" + url;
    }

    /**
     * Returns the written path on success. On any Throwable it logs and returns a fixed failure
     * text, so getMessage never receives null from here.
     */
    private String writeBitmap(LoggingEvent loggingEvent) {
        Bitmap bitmap = (Bitmap) loggingEvent.getMessage();
        StringBuilder sb = new StringBuilder();
        sb.append(this.mUrl);
        sb.append(File.separator);
        sb.append("opluslog_");
        // Names have one-second resolution, so two bitmaps logged in the same second produce the
        // same path string.
        sb.append(BaseInfoUtil.convertTimeForName(loggingEvent.getTimeStamp(), "yyyy_MM_dd_HH_mm_ss"));
        try {
            File file = FileUtil.getFile(sb.toString());
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, bufferedOutputStream);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            // Recycling happens only after a successful write, so the caller's Bitmap is unusable
            // once format returns a path.
            bitmap.recycle();
            return sb.toString();
        } catch (Throwable th) {
            HLog.e("BitmapLayout", LogMessageBuilder.newBuilder("writeBitmap : ").append(th.toString()).toString());
            return "snapshot save failed!";
        }
    }

    @Override
    public String format(LoggingEvent loggingEvent) {
        if (loggingEvent.getMessage() == null || !(loggingEvent.getMessage() instanceof Bitmap)) {
            return null;
        }
        File[] fileList = getFileList(this.mUrl);
        if (fileList == null) {
            return null;
        }
        if (fileList.length >= this.mLimitBitmapNumber) {
            FileUtil.deleteEarlyFile(fileList);
        }
        String message = getMessage(loggingEvent, writeBitmap(loggingEvent));
        if (message == null) {
            return null;
        }
        // The new event takes the current thread's name rather than the original event's.
        LoggingEvent urlEvent = new LoggingEvent(loggingEvent.getTag(), message, loggingEvent.getPriority(), Thread.currentThread().getName(), null, null);
        VerticalLayout verticalLayout = new VerticalLayout();
        return verticalLayout.format(urlEvent);
    }
}
