/*
 * Loads bitmaps decoded from local files into ImageViews off the main thread, caches them, and
 * shares one background task among all views that ask for the same key. loadBitmap first checks a
 * per-instance hard map and then the static soft-reference cache, both by local path. On a miss,
 * forceDownload either joins the view to the running task registered in the static key-to-task map
 * or starts a new BitmapDownloaderTask. Each waiting view shows a placeholder drawable that weakly
 * carries its key and task, so a later request for that view can find and leave its previous task.
 * A finished task unregisters itself, caches the bitmap under the local path and applies it to
 * every live view, or applies the default drawable if decoding failed.
 */
package com.android.launcher.togglebar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.android.launcher3.R;
import com.oplus.basecommon.util.BitmapUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageDownloader {
    private static final int HARD_CACHE_CAPACITY = 0;
    private static final float LOAD_FACTOR = 0.75f;
    /**
     * Shared by every instance; values are soft references the collector may clear under memory
     * pressure, and getBitmapFromCache drops a cleared entry on its next lookup.
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<>(10);
    private static final String TAG = "ImageDownloader";
    private final Context mContext;
    private Drawable mDefaultDrawable;
    private int mDefaultResId;
    /**
     * Per-instance map from local path to bitmap, built in createHardBitmapCache; reads and writes
     * synchronize on the map itself.
     */
    private HashMap<String, Bitmap> mHardBitmapCache;
    private boolean mIsAnim = true;
    private final boolean mIsStoped = false;
    private boolean mIsThumb = false;
    private static final int FADE_IN_TIME = 50;
    private static final int DOWNLOADED_COLOR = 0xFFE8E8E8;
    /**
     * Keyed by the request key (bitmap URL, or local path when no URL is given) with at most one
     * task per key, so concurrent requests for one image share a single decode; a task removes its
     * entry when it posts a result or is cancelled.
     */
    private static final Map<String, BitmapDownloaderTask> mUrlTastMap = new ConcurrentHashMap();

    public ImageDownloader(Context context) {
        Drawable drawable = null;
        this.mDefaultDrawable = null;
        this.mDefaultResId = -1;
        // The application context is kept, so tasks holding this instance do not hold the caller's
        // Context.
        this.mContext = context.getApplicationContext();
        this.mDefaultResId = R.color.popup_background_color;
        // If loading the default runs out of memory, a collection is requested and
        // mDefaultDrawable stays null; forceDownload then uses a DownloadedColorDrawable
        // placeholder, and loadBitmap skips its early default for a null path.
        try {
            drawable = this.mContext.getDrawable(this.mDefaultResId);
        } catch (OutOfMemoryError unused) {
            System.gc();
        }
        this.mDefaultDrawable = drawable;
        createHardBitmapCache();
    }

    /**
     * Decodes one key's file in the background and fans the result out to every view attached
     * before it finishes; views are held weakly so a pending task does not keep a discarded view
     * alive.
     */
    public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private String mCachePath;
        private final List<WeakReference<ImageView>> mImageViewList;
        private final int mHeight;
        public String mUrl;
        private final int mWidth;

        public BitmapDownloaderTask(int width, int height) {
            ArrayList arrayList = new ArrayList();
            this.mImageViewList = arrayList;
            this.mWidth = width;
            this.mHeight = height;
        }

        /**
         * Matches by referent identity; with isRemoved the matching slot is removed and the method
         * returns at once, so shifted indices are never read.
         */
        private boolean contains(ImageView view, boolean isRemoved) {
            int size = this.mImageViewList.size();
            for (int i = 0; i < size; i++) {
                ImageView imageView = this.mImageViewList.get(i).get();
                if (imageView == view) {
                    if (isRemoved) {
                        this.mImageViewList.remove(i);
                    }
                    return true;
                }
            }
            return false;
        }

        /**
         * Goes through setImageBitmap so the fade setting applies, skips collected views, then
         * clears the list so a finished task holds no views.
         */
        private void setAllImageBitmap(Bitmap bitmap) {
            int size = this.mImageViewList.size();
            for (int i = 0; i < size; i++) {
                ImageView imageView = this.mImageViewList.get(i).get();
                if (imageView != null) {
                    ImageDownloader.applyImageBitmap(ImageDownloader.this, ImageDownloader.getContext(ImageDownloader.this), imageView, bitmap);
                }
            }
            this.mImageViewList.clear();
        }

        /**
         * Each view's failure is caught and logged on its own, so one bad view does not stop the
         * others from being reset.
         */
        private void setImageDefaultDrawable() {
            int size = this.mImageViewList.size();
            for (int i = 0; i < size; i++) {
                try {
                    ImageView imageView = this.mImageViewList.get(i).get();
                    if (imageView != null && ImageDownloader.getDefaultDrawable(ImageDownloader.this) != null) {
                        imageView.setImageDrawable(ImageDownloader.getDefaultDrawable(ImageDownloader.this));
                    }
                } catch (Exception e) {
                    androidx.fragment.app.ErrorAndDebugLog.logError("setImageDefaultDrawable e =", ImageDownloader.TAG, e);
                }
            }
            this.mImageViewList.clear();
        }

        public void addImageView(ImageView imageView) {
            // Null and duplicate views are ignored, so a view requested twice for one key is
            // updated once.
            if (imageView != null && !contains(imageView, false)) {
                WeakReference<ImageView> weakReference = new WeakReference<>(imageView);
                this.mImageViewList.add(weakReference);
            }
        }

        public void removeImageView(ImageView imageView) {
            contains(imageView, true);
        }

        @Override
        public Bitmap doInBackground(String... params) {
            // 10 is Process.THREAD_PRIORITY_BACKGROUND, which keeps decoding below UI priority.
            android.os.Process.setThreadPriority(10);
            // forceDownload passes (key, local path): the key names the task in the map, and the
            // path is decoded and later used as the cache key.
            this.mUrl = params[0];
            this.mCachePath = params[1];
            if (isCancelled()) {
                return null;
            }
            return ImageDownloader.downloadBitmapOf(ImageDownloader.this, this.mUrl, this.mCachePath, this.mWidth, this.mHeight);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // Both cancel callbacks unregister the key so a later request starts a fresh task
            // rather than joining this one; mUrl is still null if cancellation came before
            // doInBackground ran.
            if (ImageDownloader.getUrlTaskMap() != null && this.mUrl != null) {
                ImageDownloader.getUrlTaskMap().remove(this.mUrl);
            }
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (ImageDownloader.getUrlTaskMap() != null) {
                ImageDownloader.getUrlTaskMap().remove(this.mUrl);
            }
            // A cancelled result is handled like a failed decode, so the views fall back to the
            // default drawable.
            if (isCancelled()) {
                bitmap = null;
            }
            if (bitmap != null) {
                // Cached under the local path, the key loadBitmap looks up, not under the task
                // key.
                ImageDownloader.putBitmapToCache(ImageDownloader.this, this.mCachePath, bitmap);
                setAllImageBitmap(bitmap);
                return;
            }
            setImageDefaultDrawable();
        }

        @Override
        public void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            if (ImageDownloader.getUrlTaskMap() != null && this.mUrl != null) {
                ImageDownloader.getUrlTaskMap().remove(this.mUrl);
            }
        }
    }

    /**
     * Placeholder shown while a decode is pending; getBitmapUrl and getTask read the weak key and
     * task back, and the drawable does not keep the task alive.
     */
    public static class DownloadedBitmapDrawable extends BitmapDrawable {
        private final WeakReference<String> mUrlReference;
        private final WeakReference<BitmapDownloaderTask> mTaskReference;

        public DownloadedBitmapDrawable(Resources res, Bitmap bitmap, String bitmapURL, BitmapDownloaderTask task) {
            super(res, bitmap);
            this.mUrlReference = new WeakReference<>(bitmapURL);
            this.mTaskReference = new WeakReference<>(task);
        }

        public String getBitmapUrl() {
            return this.mUrlReference.get();
        }

        public BitmapDownloaderTask getTask() {
            return this.mTaskReference.get();
        }
    }

    /**
     * Placeholder used when mDefaultDrawable is null, filled with DOWNLOADED_COLOR and carrying
     * the same weak key and task.
     */
    public static class DownloadedColorDrawable extends ColorDrawable {
        private final WeakReference<String> mUrlReference;
        private final WeakReference<BitmapDownloaderTask> mTaskReference;

        public DownloadedColorDrawable(String bitmapURL, BitmapDownloaderTask task) {
            super(ImageDownloader.DOWNLOADED_COLOR);
            this.mUrlReference = new WeakReference<>(bitmapURL);
            this.mTaskReference = new WeakReference<>(task);
        }

        public String getBitmapUrl() {
            return this.mUrlReference.get();
        }

        public BitmapDownloaderTask getTask() {
            return this.mTaskReference.get();
        }
    }

    /**
     * Static bridges like this one let the inner task reach the outer instance's fields and
     * private methods.
     */
    public static Context getContext(ImageDownloader imageDownloader) {
        return imageDownloader.mContext;
    }

    private void addBitmapToCache(String bitmapURL, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (this.mHardBitmapCache) {
                this.mHardBitmapCache.put(bitmapURL, bitmap);
            }
            // In thumbnail mode the bitmap is not put straight into the shared soft cache.
            if (!this.mIsThumb) {
                sSoftBitmapCache.put(bitmapURL, new SoftReference<>(bitmap));
            }
        }
    }

    public static Drawable getDefaultDrawable(ImageDownloader imageDownloader) {
        return imageDownloader.mDefaultDrawable;
    }

    public static void putBitmapToCache(ImageDownloader imageDownloader, String bitmapUrl, Bitmap bitmapDrawable) {
        imageDownloader.addBitmapToCache(bitmapUrl, bitmapDrawable);
    }

    /**
     * Cancels the in-flight task for this key, if any, because loadBitmap already has the bitmap
     * from cache; the view argument is unused and the result is always true.
     */
    private static boolean cancelPotentialDownload(String url, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTaskFormUrl;
        Map urlTaskMap;
        if (url != null && (urlTaskMap = mUrlTastMap) != null && (bitmapDownloaderTaskFormUrl = (BitmapDownloaderTask) urlTaskMap.get(url)) != null) {
            bitmapDownloaderTaskFormUrl.cancel(true);
        }
        return true;
    }

    private void clearCache() {
        for (int i = 0; i < this.mHardBitmapCache.size(); i++) {
            BitmapUtils.INSTANCE.recycleBitmap(this.mHardBitmapCache.get(i));
        }
        this.mHardBitmapCache.clear();
    }

    /**
     * Affects every instance: forgets all registered tasks without cancelling them, recycles each
     * soft-cached bitmap still reachable, then empties the cache.
     */
    public static void clearSoftCache() {
        Map map = mUrlTastMap;
        if (map != null) {
            map.clear();
        }
        for (SoftReference<Bitmap> softReference : sSoftBitmapCache.values()) {
            if (softReference != null) {
                BitmapUtils.INSTANCE.recycleBitmap(softReference.get());
            }
        }
        sSoftBitmapCache.clear();
    }

    private void createHardBitmapCache() {
        // accessOrder is false, so order follows insertion; getBitmapFromCache removes and re-puts
        // a hit to move it to the newest end.
        this.mHardBitmapCache = new LinkedHashMap<String, Bitmap>(0, 0.75f, false) {
            // Evicted entries move to the shared soft-reference cache.
            @Override
            public boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                // Runs after each put, so with any entry present the eldest goes. Example: after
                // the first put size() is 1, so that entry is moved out and removed at once.
                if (size() <= 0) {
                    return false;
                }
                ImageDownloader.getSoftBitmapCache().put(eldest.getKey(), new SoftReference(eldest.getValue()));
                return true;
            }
        };
    }

    public static Bitmap downloadBitmapOf(ImageDownloader imageDownloader, String url, String file, int width, int height) {
        return imageDownloader.downloadBitmap(url, file, width, height);
    }

    private Bitmap downloadBitmap(String url, String file, int width, int height) {
        // BitmapUtils decodes at the requested width and height; if that gives null, the file at
        // the path is deleted when it exists.
        Bitmap decodeFile = BitmapUtils.INSTANCE.decodeFile(this.mContext, file, width, height);
        if (decodeFile == null) {
            File cacheFile = new File(file);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        }
        return decodeFile;
    }

    public static void applyImageBitmap(ImageDownloader imageDownloader, Context context, ImageView imageView, Bitmap bitmap) {
        imageDownloader.setImageBitmap(context, imageView, bitmap);
    }

    public static Map getUrlTaskMap() {
        return mUrlTastMap;
    }

    private void forceDownload(String bitmapUrl, String url, int width, int height, ImageView imageView) {
        BitmapDownloaderTask newTask;
        Map urlTaskMap;
        // A null local path means nothing to decode, so the view keeps what it shows.
        if (url == null) {
            return;
        }
        // The key is the URL when given, else the local path; loadBitmap builds its cancel key the
        // same way.
        String cacheKey = bitmapUrl == null ? url : bitmapUrl;
        String currentUrl = getBitmapUrl(imageView);
        boolean isNewTask = true;
        // A view still waiting on a different key is detached from that task, so the old result is
        // not applied over the new request.
        if (currentUrl != null && !currentUrl.equals(cacheKey) && (urlTaskMap = getUrlTaskMap()) != null) {
            BitmapDownloaderTask bitmapDownloaderTask = (BitmapDownloaderTask) urlTaskMap.get(currentUrl);
            if (bitmapDownloaderTask != null) {
                bitmapDownloaderTask.removeImageView(imageView);
            }
        }
        Map taskMap = getUrlTaskMap();
        if (taskMap != null) {
            newTask = (BitmapDownloaderTask) taskMap.get(cacheKey);
        } else {
            newTask = null;
        }
        // A live task for this key is joined: the view gets no new placeholder and the task is not
        // executed again.
        if (newTask != null && !newTask.isCancelled()) {
            isNewTask = false;
        } else {
            BitmapDownloaderTask task = getTask(imageView);
            if (task != null) {
                // Only a task held by this view's placeholder is cancelled, and only when no other
                // view still waits on it, which stops work for the view's previous request.
                task.removeImageView(imageView);
                if (task.mImageViewList.isEmpty()) {
                    task.cancel(true);
                }
            }
            newTask = new BitmapDownloaderTask(width, height);
            if (taskMap != null) {
                taskMap.put(cacheKey, newTask);
            }
        }
        if (newTask != null) {
            newTask.addImageView(imageView);
        }
        if (isNewTask) {
            try {
                // The placeholder records key and task before execute, so the next request for
                // this view can find them.
                if (this.mDefaultDrawable != null) {
                    imageView.setImageDrawable(new DownloadedBitmapDrawable(this.mContext.getResources(), BitmapFactory.decodeResource(this.mContext.getResources(), this.mDefaultResId), cacheKey, newTask));
                } else {
                    imageView.setImageDrawable(new DownloadedColorDrawable(cacheKey, newTask));
                }
                // Passes (key, local path) to match doInBackground's params[0] and params[1].
                newTask.execute(cacheKey, url);
            } catch (Exception e) {
                androidx.fragment.app.ErrorAndDebugLog.logError("forceDownload e = ", TAG, e);
            }
        }
    }

    public static ConcurrentHashMap getSoftBitmapCache() {
        return sSoftBitmapCache;
    }

    private Bitmap getBitmapFromCache(String url) {
        Bitmap bitmap;
        if (url == null) {
            return null;
        }
        // A hit is removed and re-put to mark it newest; the soft cache is read only on a miss.
        synchronized (this.mHardBitmapCache) {
            bitmap = this.mHardBitmapCache.get(url);
            if (bitmap != null) {
                this.mHardBitmapCache.remove(url);
                this.mHardBitmapCache.put(url, bitmap);
                return bitmap;
            }
        }
        ConcurrentHashMap<String, SoftReference<Bitmap>> concurrentHashMap = sSoftBitmapCache;
        SoftReference<Bitmap> softReference = concurrentHashMap.get(url);
        if (softReference != null) {
            bitmap = softReference.get();
            // A cleared soft reference is removed from the map, and null is returned.
            if (bitmap == null) {
                concurrentHashMap.remove(url);
            }
        }
        return bitmap;
    }

    /**
     * Gives a key only while the view shows one of the two placeholder types; a final bitmap or
     * any other drawable gives null.
     */
    private String getBitmapUrl(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedColorDrawable) {
                return ((DownloadedColorDrawable) drawable).getBitmapUrl();
            }
            if (drawable instanceof DownloadedBitmapDrawable) {
                return ((DownloadedBitmapDrawable) drawable).getBitmapUrl();
            }
        }
        return null;
    }

    private BitmapDownloaderTask getTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedColorDrawable) {
                return ((DownloadedColorDrawable) drawable).getTask();
            }
            if (drawable instanceof DownloadedBitmapDrawable) {
                return ((DownloadedBitmapDrawable) drawable).getTask();
            }
        }
        return null;
    }

    /**
     * Afterwards placeholders fall back to DownloadedColorDrawable, and a null local path no
     * longer shows a default.
     */
    public void clearAll() {
        clearCache();
        this.mDefaultDrawable = null;
    }

    public void loadBitmap(String bitmapURL, String localPath, int width, int height, ImageView imageView) {
        Drawable drawable;
        // With no local path, the default is shown at once. With no default either,
        // getBitmapFromCache(null) returns null and forceDownload returns on the null path, so the
        // view is left unchanged.
        if (localPath == null && (drawable = this.mDefaultDrawable) != null && imageView != null) {
            imageView.setImageDrawable(drawable);
            return;
        }
        Bitmap bitmapFromCache = getBitmapFromCache(localPath);
        if (bitmapFromCache == null) {
            forceDownload(bitmapURL, localPath, width, height, imageView);
        } else {
            String taskUrl = bitmapURL;
            if (bitmapURL == null) {
                taskUrl = localPath;
            }
            // A cached bitmap makes any pending decode for the same key unneeded, so that task is
            // cancelled.
            cancelPotentialDownload(taskUrl, imageView);
            if (imageView != null) {
                // Cache hits are set directly, without the fade setImageBitmap may add.
                imageView.setImageBitmap(bitmapFromCache);
            }
        }
    }

    public void setIsAnim(boolean isAnim) {
        this.mIsAnim = isAnim;
    }

    public void setIsThumb(boolean isThumb) {
        this.mIsThumb = isThumb;
    }

    private void setImageBitmap(Context context, ImageView imageView, Bitmap bitmap) {
        // A null or recycled bitmap is ignored, so the placeholder stays.
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                if (this.mIsAnim) {
                    // Fades from transparent to the bitmap over 50 ms when animation is on.
                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{new ColorDrawable(0), new BitmapDrawable(context.getResources(), bitmap)});
                    imageView.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(50);
                    return;
                }
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                androidx.fragment.app.ErrorAndDebugLog.logError("setImageBitmap e =", TAG, e);
            }
        }
    }
}
