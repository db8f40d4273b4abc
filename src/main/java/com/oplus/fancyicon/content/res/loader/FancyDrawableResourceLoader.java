/*
 * Reads fancy icon resources from a ZIP obtained from an IconZipFileProvider. Every requested path
 * is placed under fancy_icons/<name>/ before it is handed to the base ResourceLoader. Callers set
 * the name with init, then bind a provider; clear unbinds the provider and drops the ZIP.
 */
package com.oplus.fancyicon.content.res.loader;

import static com.oplus.fancyicon.content.res.ThemeConstants.CONFIG_FANCY_ICON_SUBFOLDER;

import android.content.Context;

import com.oplus.fancyicon.IconZipFileProvider;
import com.oplus.fancyicon.content.res.ResourceLoader;
import com.oplus.fancyicon.util.LogUtil;

import java.io.InputStream;

public class FancyDrawableResourceLoader extends ResourceLoader {
    private static final String TAG = "FancyDrawableResourceLoader";
    private IconZipFileProvider mIconZipFileProvider;
    private String mName;

    public FancyDrawableResourceLoader(String themePath) {
        super(themePath);
    }

    /**
     * Binds a ZIP file provider and obtains the resource ZIP file from it.
     **/
    public void bindZipProvider(IconZipFileProvider provider, Context context) {
        try {
            mIconZipFileProvider = provider;
            // The provider supplies the ZIP that the inherited lookups read from. A null result or
            // any exception leaves mResourcesZipFile null, and such failures are only logged.
            mResourcesZipFile = mIconZipFileProvider.bindResource(this, context);
            if (mResourcesZipFile == null) {
                LogUtil.w(TAG, "bindZipProvider: Failed to bind ZIP file for name: " + mName);
            }
        } catch (Exception e) {
            // 捕获可能的异常，例如 provider 的问题
            LogUtil.e(TAG, "bindZipProvider: Error binding ZIP provider for name: " + mName + ", " + e.getMessage());
            mResourcesZipFile = null;
        }
    }

    @Override
    public void clear() {
        mIconZipFileProvider.unBindResource(this);
        mIconZipFileProvider = null;
        mResourcesZipFile = null;
    }

    @Override
    public InputStream getInputStream(String path, long[] fileLength) {
        // With name clock and path bg.png, the base loader is asked for fancy_icons/clock/bg.png.
        // If init was never called, the prefix reads fancy_icons/null/.
        return super.getInputStream(CONFIG_FANCY_ICON_SUBFOLDER + mName + '/' + path, fileLength);
    }

    @Override
    public void init(String name) {
        mName = name;
    }

    @Override
    public boolean resourceExists(String filePath) {
        return super.resourceExists(CONFIG_FANCY_ICON_SUBFOLDER + mName + '/' + filePath);
    }
}
