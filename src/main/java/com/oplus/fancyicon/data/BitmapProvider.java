/*
 * Supplies bitmaps to fancy-icon screen elements from one of three sources, chosen by a type
 * string: a named resource through the root's resource manager, the bitmap of a VirtualScreen
 * element found by name, or an activity icon looked up from a "package,class" source. Callers set
 * the source with init and then call getBitmap. getBitmap builds the bitmap lazily and rebuilds it
 * only when none is held or the held one has been recycled. Changing the source drops the cached
 * bitmap, so the next getBitmap loads it afresh.
 */
package com.oplus.fancyicon.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.elements.ScreenElement;
import com.oplus.fancyicon.elements.VirtualScreen;

import d1.DebugLogHelper;

public abstract class BitmapProvider {
    private static final String LOG_TAG = "BitmapProvider";


    protected ScreenElementRoot mRoot;
    protected String mSrc;
    protected Bitmap mBitmap;

    public BitmapProvider(ScreenElementRoot root) {
        mRoot = root;
    }

    /**
     * A null or unrecognised type string falls back to ResourceImageProvider, so a non-null
     * provider is always returned.
     */
    public static BitmapProvider create(ScreenElementRoot root, String like) {
        if(TextUtils.equals(like, ResourceImageProvider.TAG_NAME)) {
            return new ResourceImageProvider(root);
        } else if(TextUtils.equals(like, VirtualScreenProvider.TAG_NAME)) {
            return new VirtualScreenProvider(root);
        } else if(TextUtils.equals(like, AppIconProvider.TAG_NAME)) {
            return new AppIconProvider(root);
        } else {
            return new ResourceImageProvider(root);
        }
    }

    public Bitmap getBitmap() {
        if(mBitmap == null || mBitmap.isRecycled()) {
            createBitmap();
        }
        return mBitmap;
    }

    public void init(String source) {
        // Re-initialising with the same source keeps the cached bitmap, while a different source
        // clears it; reset runs in both cases.
        if(!TextUtils.equals(mSrc, source)) {
            setNull();
        }
        mSrc = source;
        reset();
    }

    /**
     * Does nothing here; subclasses may override it, and it runs at the end of every init.
     */
    public void reset() {

    }

    public void setNull() {
        mBitmap = null;
        mSrc = null;
    }

    /**
     * Implementations should assign mBitmap; if it stays null, getBitmap calls this again on its
     * next call.
     */
    public abstract void createBitmap();

    public static class ResourceImageProvider extends BitmapProvider {
        public static final String TAG_NAME = "ResourceImageProvider";

        public ResourceImageProvider(ScreenElementRoot root) {
            super(root);
        }

        @Override
        public void createBitmap() {
            mBitmap = mRoot.getResourceManager().getBitmap(mSrc);
        }
    }

    public static class VirtualScreenProvider extends BitmapProvider {
        public static final String TAG_NAME = "VirtualScreen";
        /**
         * Keeps the last VirtualScreen found; if a later lookup of mSrc finds no VirtualScreen,
         * the earlier one's bitmap is still returned.
         */
        private VirtualScreen mVirtualScreen;

        public VirtualScreenProvider(ScreenElementRoot root) {
            super(root);
        }

        @Override
        public void createBitmap() {
            ScreenElement screenElement = mRoot.findElement(mSrc);
            if(screenElement instanceof VirtualScreen) {
                mVirtualScreen = (VirtualScreen)screenElement;
            }
            mBitmap =  mVirtualScreen != null ? mVirtualScreen.getBitmap() : null;
        }
    }

    public static class AppIconProvider extends BitmapProvider {
        public static final String TAG_NAME = "AppIconProvider";

        public AppIconProvider(ScreenElementRoot root) {
            super(root);
        }

        @Override
        public void createBitmap() {
            if(mSrc != null) {
                // For example, "pkg,pkg.Main" splits into two parts; a source with no comma or
                // with extra commas gives a length other than 2, is only logged, and leaves
                // mBitmap unchanged.
                final String[] pair = mSrc.split(",");
                if(pair.length == 2) {
                    final String pkgName = pair[0];
                    final String clsName = pair[1];
                    final Context context = mRoot.getContext();
                    try {
                        ComponentName component = new ComponentName(pkgName,  clsName);
                        // get appIcon from app
                        Drawable appIcon = context.getPackageManager().getActivityIcon(component);
                        // A BitmapDrawable's own bitmap is used directly; any other drawable is
                        // drawn into a new square ARGB_8888 bitmap sized by the platform
                        // app_icon_size dimension.
                        if (appIcon instanceof BitmapDrawable) {
                            mBitmap = ((BitmapDrawable) appIcon).getBitmap();
                        } else {
                            final int defSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
                            mBitmap = Bitmap.createBitmap(defSize, defSize, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(mBitmap);
                            appIcon.setBounds(0, 0, defSize, defSize);
                            appIcon.draw(canvas);
                            // Detaches the canvas from the bitmap once drawing is done.
                            canvas.setBitmap(null);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A missing package or activity leaves mBitmap as it was, so getBitmap can
                        // return null and will retry on later calls.
                        DebugLogHelper.log(mSrc, LOG_TAG, new StringBuilder("fail to get icon for src of ApplicationIcon type: "));
                    }
                } else {
                    DebugLogHelper.log(mSrc, LOG_TAG, new StringBuilder("invalid src of ApplicationIcon type: "));
                }
            } else {
                DebugLogHelper.log(mSrc, LOG_TAG, new StringBuilder("invalid src of ApplicationIcon type: "));
            }
        }
    }
}
