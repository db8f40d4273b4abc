/*
 * Runs each added request on a fixed thread pool. add returns a fresh id at once, and a worker
 * then streams the URL into the destination file. Every progress, success or failure call goes
 * through a main-looper Handler, so listeners run on the main thread. Requests share only the
 * pool, the id counter and that Handler.
 */
package com.tortafen.ads.utils.DownloadManager;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads files on a few threads; each request gets an id, and its listener is told on the
 * main thread of its progress, completion or failure (after its retries).
 */
public class ThinDownloadManager {

    private final ExecutorService mExecutor;
    /**
     * Ids start at 1 and are unique within one manager. The counter is atomic because add may be
     * called from several threads.
     */
    private final AtomicInteger mNextId = new AtomicInteger(1);
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public ThinDownloadManager(int threadPoolSize) {
        mExecutor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public int add(final DownloadRequest request) {
        final int id = mNextId.getAndIncrement();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                // With maxRetries 1 the loop makes attempts 0 and 1, so two tries. The first
                // success posts completion and returns.
                for (int attempt = 0; attempt <= request.mRetryPolicy.maxRetries; attempt++) {
                    try {
                        download(id, request);
                        post(request, id, -1, 0, 0, null);
                        return;
                    } catch (IOException e) {
                        error = e;
                    }
                }
                // Reached only when every attempt threw. It passes error code 1 and the last
                // exception's text to onDownloadFailed.
                post(request, id, 1, 0, 0, String.valueOf(error));
            }
        });
        return id;
    }

    private void download(int id, DownloadRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.mUri.toString()).openConnection();
        connection.setConnectTimeout(request.mRetryPolicy.timeoutMs);
        connection.setReadTimeout(request.mRetryPolicy.timeoutMs);
        // Each attempt opens the destination again, so a retry rewrites the file from the start
        // instead of appending to it.
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(request.mDestinationUri.getPath())) {
            // This is -1 when the server sends no length, and post then reports 0 percent.
            long total = connection.getContentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                // One progress call for each chunk of up to 8192 bytes, and each call is queued on
                // the main thread separately.
                post(request, id, 0, total, done, null);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** state -1: complete; 0: progress; else failed with that error code. */
    private void post(final DownloadRequest request, final int id, final int state, final long total, final long done, final String message) {
        if (request.mListener == null) {
            return;
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (state == -1) {
                    request.mListener.onDownloadComplete(id);
                } else if (state == 0) {
                    // Example: 4096 of 16384 bytes gives 4096*100/16384 = 25. Multiplying first,
                    // in long, keeps the fraction from being lost.
                    request.mListener.onProgress(id, total, done, total > 0 ? (int) (done * 100 / total) : 0);
                } else {
                    request.mListener.onDownloadFailed(id, state, message);
                }
            }
        });
    }
}
