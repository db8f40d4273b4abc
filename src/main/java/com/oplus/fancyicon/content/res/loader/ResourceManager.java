/*
 * Loads, caches and releases bitmaps, nine-patches, mask buffers and localized strings for one
 * ResourceLoader, which does the actual file access. Decoded bitmaps live in an LRU cache sized in
 * bytes, backed by a map of weak references. An entry that the LRU has evicted but that is still
 * held elsewhere can be found again and put back; BitmapInfo removes its own weak entry when it is
 * finalized. Names that failed to load are remembered and never retried. The density setters
 * should be called before loading, since decoding reads them, and clear releases the caches, the
 * mask buffers and the loader together.
 */
package com.oplus.fancyicon.content.res.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.os.MemoryFile;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.oplus.fancyicon.content.res.ResourceLoader;
import com.oplus.fancyicon.data.IndexedStringVariable;
import com.oplus.fancyicon.data.Variables;
import com.oplus.fancyicon.util.LogUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResourceManager {
    /**
     * The limit is in bytes, because sizeOf below returns each bitmap's allocation byte count, so
     * the LRU holds up to 150 MiB of pixel data.
     */
    private static final int CACHE_SIZE = 150*1024*1024;
    private static final String LOG_TAG = "ResourceManager";
    private static final String STRING_FILE_NAME = "strings.xml";
    private static final String STRING_FILE_PATH = "values";
    private static final String STRING_ROOT_TAG = "strings";
    private static final String STRING_TAG = "string";
    protected final LruCache<String, BitmapInfo> mBitmapCache;
    /**
     * A second lookup tier with the same keys as mBitmapCache. Its entries survive LRU eviction
     * for as long as some caller still references the BitmapInfo.
     */
    private final HashMap<String, WeakReference<BitmapInfo>> mWeakRefBitmapCache;
    private String mExtraResourceFolder;
    /**
     * Names whose load returned null. loadBitmapInfo skips them, and clear does not reset this
     * set, so a failed name stays failed for the lifetime of this manager.
     */
    private HashSet<String> mFailedBitmaps;
    private HashMap<String, Bitmap> mMaskBitmaps;
    protected final HashMap<String, NinePatch> mNinePatches = new HashMap<>();
    private final ResourceLoader mResourceLoader;
    private int mResourceDensity;
    private int mTargetDensity;




    public static int translateDensity(int density) {
        return density;
    }

    public ResourceManager(ResourceLoader resourceLoader) {
        mResourceLoader = resourceLoader;
        mBitmapCache = new LruCache<String, BitmapInfo>(CACHE_SIZE) {
            @Override
            public int sizeOf(String key, BitmapInfo bitmapInfo) {
                int bitmapSize = 0;
                // A null entry or a null bitmap counts as zero bytes, so it never pushes other
                // entries out.
                Bitmap bitmap = (null == bitmapInfo) ? null : bitmapInfo.mBitmap;
                if (null != bitmap) {
                    bitmapSize = bitmap.getAllocationByteCount();
                }
                return bitmapSize;
            }
        };
        mWeakRefBitmapCache = new HashMap();
        mFailedBitmaps = new HashSet();
    }
    public void clear() {
        synchronized (mBitmapCache) {

            this.mBitmapCache.evictAll();
        }
        synchronized (mWeakRefBitmapCache) {
            this.mWeakRefBitmapCache.clear();
        }
        // Mask buffers are recycled here because nothing else owns them, so callers must not use a
        // mask bitmap after clear.
        if (this.mMaskBitmaps != null) {
            for (Bitmap bitmap : this.mMaskBitmaps.values()) {
                bitmap.recycle();
            }
            this.mMaskBitmaps.clear();
        }
        this.mNinePatches.clear();
        this.mResourceLoader.clear();
    }
    public Bitmap getBitmap(String imageName) {
        Bitmap bitmap = null;
        // Empty names and line.png are always answered with null, without touching the caches or
        // the loader.
        if (!(TextUtils.isEmpty(imageName) || "line.png".equals(imageName))) {
            BitmapInfo bitmapInfo = getCacheInfo(imageName);
            if (bitmapInfo != null) {
                bitmap = bitmapInfo.mBitmap;
            } else {
                BitmapInfo bitmapInfo2 = loadBitmapInfo(imageName);
                if (bitmapInfo2 != null) {
                    bitmap = bitmapInfo2.mBitmap;
                }
            }
        }
        return bitmap;
    }

    public BitmapInfo getCacheInfo(String imageName) {
        BitmapInfo bitmapInfo;
        synchronized (mBitmapCache) {
            bitmapInfo = mBitmapCache.get(imageName);
        }
        WeakReference<BitmapInfo> ref;
        synchronized (mWeakRefBitmapCache) {
            ref = mWeakRefBitmapCache.get(imageName);
        }
        // A strong hit refreshes the visit time and restores the weak entry if it was missing or
        // already collected, keeping both tiers in step.
        if (bitmapInfo != null) {
            bitmapInfo.mLastVisitTime = SystemClock.elapsedRealtime();
            // Ensure weak reference is updated if strong one is found
            if (ref == null || ref.get() == null) {
                synchronized (mWeakRefBitmapCache) {
                    mWeakRefBitmapCache.put(imageName, new WeakReference<>(bitmapInfo));
                }
            }
        } else if (ref != null) {
            bitmapInfo = ref.get();
            if (bitmapInfo != null) {
                bitmapInfo.mLastVisitTime = SystemClock.elapsedRealtime();
                synchronized (mBitmapCache) {
                    mBitmapCache.put(imageName, bitmapInfo);
                }
            } else {
                synchronized (mBitmapCache) {
                    mBitmapCache.remove(imageName);
                }
            }
        }
        return bitmapInfo;
    }

    public MemoryFile getFile(String path, String folder) {
        return this.mResourceLoader.getFile(path, folder);
    }

    public InputStream getInputStream(String fileName) {
        return this.mResourceLoader.getInputStream(fileName);
    }

    public Element getManifestRoot(Context context) {
        return this.mResourceLoader.getManifestRoot(context);
    }

    public Bitmap getMaskBufferBitmap(int width, int height, String key) {
        if (mMaskBitmaps == null) {
            mMaskBitmaps = new HashMap<>();
        }
        Bitmap buffer = this.mMaskBitmaps.get(key);
        // The buffer only grows. With a cached 100x50 buffer and a request for 80x60, the new one
        // is 100x60. The old bitmap is recycled, so earlier callers must not keep using it.
        if (buffer == null || buffer.getHeight() < height || buffer.getWidth() < width) {
            int w;
            int h;
            int oldWidth = 0;
            int oldHeight = 0;
            if (null != buffer) {
                oldWidth = buffer.getWidth();
                oldHeight = buffer.getHeight();
                buffer.recycle();
            }
            w = Math.max(oldWidth, width);
            h = Math.max(oldHeight, height);

            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            buffer.setDensity(mResourceDensity);
            this.mMaskBitmaps.put(key, buffer);
        }
        return buffer;
    }

    public NinePatch getNinePatch(String spikeName) {
        NinePatch ninePath = this.mNinePatches.get(spikeName);
        checkNinePatchRecycled(ninePath);
        // A missing entry, or one whose bitmap was recycled, is rebuilt from getBitmap. A bitmap
        // without a nine-patch chunk produces no new entry.
        if (checkNinePatchRecycled(ninePath)) {
            this.mNinePatches.remove(spikeName);
            Bitmap bitmap = getBitmap(spikeName);
            if (!(null == bitmap || bitmap.getNinePatchChunk() == null)) {
                ninePath = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
                this.mNinePatches.put(spikeName, ninePath);
            }
        }
        return ninePath;
    }

    public String getPath() {
        return this.mResourceLoader.toString();
    }

    public String getPathForLanguage(String iconPackName, String language) {
        return this.mResourceLoader.getPathForLanguage(iconPackName, language);
    }

    public boolean loadLanguage(Variables variables) {
        // Strings come from values/strings.xml through the loader. A missing file or any parse
        // error yields false, and once the MemoryFile has been obtained it is closed in every
        // case.
        MemoryFile mf = this.mResourceLoader.getFile(STRING_FILE_NAME, "values");
        if (mf == null) {
            LogUtil.v(LOG_TAG, "no available string resources to load.");
            return false;
        }
        boolean result = false;
        try {
            result = setVariables(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(mf.getInputStream()), variables);
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "loadLanguage error: " + e.getMessage());
        } finally {
            mf.close();
        }
        return result;
    }

    public void onRenderThreadStoped(boolean nonRecyclable) {
        // Only a recyclable render session releases its resources when rendering stops.
        if (!nonRecyclable) {
            clear();
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void setExtraResourceDensity(int density) {
        // The log shows the folder value before it is replaced. The last call to this method or to
        // setExtraResourceScreenWidth wins: density 320 gives den320, and a later width of 360
        // replaces it with sw360.
        LogUtil.d(LOG_TAG, "setExtraResourceDensity------mExtraResourceFolder=" + mExtraResourceFolder);
        this.mExtraResourceFolder = "den" + density;
    }

    public void setExtraResourceScreenWidth(int screenWidth) {
        LogUtil.d(LOG_TAG, "setExtraResourceScreenWidth------mExtraResourceFolder=" + mExtraResourceFolder);
        this.mExtraResourceFolder = "sw" + screenWidth;
    }

    public void setResourceDensity(int density) {
        this.mResourceDensity = density;
    }

    public void setTargetDensity(int density) {
        this.mTargetDensity = density;
    }

    /**
     * Update the last visit time of a specific bitmap
     */
    public void updateBitmapLastVisitTime(String iconKey) {
        if (TextUtils.isEmpty(iconKey)) {
            return;
        }
        // This goes through getCacheInfo, which already refreshes the time and may move a
        // weak-only entry back into the LRU. The recycled check stops a recycled bitmap from being
        // marked as recently used.
        BitmapInfo bitmapInfo = getCacheInfo(iconKey);
        if (bitmapInfo != null && !bitmapInfo.mBitmap.isRecycled()) {
            bitmapInfo.mLastVisitTime = SystemClock.elapsedRealtime();
        }
    }

    private boolean checkNinePatchRecycled(NinePatch ninePatch) {
        Bitmap bitmap = null;
        // A null nine-patch counts as recycled, so getNinePatch will try to build one.
        if (ninePatch == null) {
            return true;
        }
        // If getBitmap is missing at runtime and throws NoSuchMethodError, the private mBitmap
        // field is read by reflection instead. If that also fails, the bitmap stays null and the
        // nine-patch is treated as recycled.
        try {
            bitmap = ninePatch.getBitmap();
        } catch (NoSuchMethodError e) {
            try {
                Field field = ninePatch.getClass().getDeclaredField("mBitmap");
                field.setAccessible(true);
                bitmap = (Bitmap) field.get(ninePatch);
            } catch (NoSuchFieldException e2) {
                LogUtil.e(LOG_TAG, "checkNinePatchRecycled NoSuchFieldException: " + e.getMessage());
            } catch (IllegalAccessException e3) {
                LogUtil.e(LOG_TAG, "checkNinePatchRecycled IllegalAccessException: " + e.getMessage());
            } catch (IllegalArgumentException e4) {
                LogUtil.e(LOG_TAG, "checkNinePatchRecycled IllegalArgumentException: " + e.getMessage());
            }
        }
        if (bitmap != null) {
            return bitmap.isRecycled();
        }
        return true;
    }

    private BitmapInfo loadBitmapInfo(String imageName) {
        if (TextUtils.isEmpty(imageName) || mFailedBitmaps.contains(imageName)) {
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Nine-patch images are decoded unscaled so their chunk keeps its pixel positions. Other
        // images are scaled from mResourceDensity to mTargetDensity; for example, 240 to 480
        // doubles each side.
        opt.inScaled = !imageName.endsWith(".9.png");
        opt.inTargetDensity = mTargetDensity;
        opt.inDensity = mResourceDensity;
        BitmapInfo bitmapInfo = this.mResourceLoader.getBitmapInfo(imageName, opt);
        if (bitmapInfo != null) {
            bitmapInfo.mKey = imageName;
            // Giving the entry the shared weak map lets BitmapInfo.finalize remove this key once
            // the entry is collected.
            bitmapInfo.mWeakRefCache = mWeakRefBitmapCache;
            // The bitmap is tagged with the same target density it was decoded for through
            // inTargetDensity.
            bitmapInfo.mBitmap.setDensity(mTargetDensity);
            bitmapInfo.mLastVisitTime = SystemClock.elapsedRealtime();
            synchronized (mBitmapCache) {
                mBitmapCache.put(imageName, bitmapInfo);
            }
            synchronized (mWeakRefBitmapCache) {
                mWeakRefBitmapCache.put(imageName, new WeakReference<>(bitmapInfo));
            }
        } else {
            // Recorded so that later requests for this name return null at once, without asking
            // the loader again.
            mFailedBitmaps.add(imageName);
            LogUtil.e(LOG_TAG, "fail to load image: " + imageName);
        }
        return bitmapInfo;
    }

    private static boolean setVariables(Document document, Variables variables) {
        boolean result = false;
        // Only the first strings element is read. Each string child's name and value attributes
        // are written into variables through IndexedStringVariable, and the result is true even
        // when there are no children.
        NodeList rootNodes = document.getElementsByTagName(STRING_ROOT_TAG);
        if (rootNodes.getLength() > 0) {
            result = true;
            NodeList strings = ((Element) rootNodes.item(0)).getElementsByTagName(STRING_TAG);
            for (int i = 0; i < strings.getLength(); i++) {
                Element stringElement = (Element) strings.item(i);
                new IndexedStringVariable(stringElement.getAttribute("name"), variables).set(stringElement.getAttribute("value"));
            }
        }
        return result;
    }
    /**
     * A cache entry that pairs a bitmap with its padding; loadBitmapInfo fills in mKey and
     * mWeakRefCache.
     */
    public static class BitmapInfo {
        public Bitmap mBitmap;
        public final Rect mPadding;
        public String mKey;
        public long mLastVisitTime;
        public HashMap<String, WeakReference<BitmapInfo>> mWeakRefCache;

        public BitmapInfo(Bitmap bitmap, Rect padding) {
            mBitmap = bitmap;
            mPadding = padding;
        }

        @Override
        public void finalize() throws Throwable {
            synchronized (mWeakRefCache) {
                if (mWeakRefCache != null) {
                    mWeakRefCache.remove(mKey);
                    mWeakRefCache = null;
                }
            }
            super.finalize();
        }
    }
    /**
     * The length-reporting variant, passed straight to the loader. When the loader is a
     * FancyDrawableResourceLoader, the path gets its fancy_icons prefix there.
     */
    public InputStream getInputStream(String path, long[] fileLength) {
        return this.mResourceLoader.getInputStream(path, fileLength);
    }
}
