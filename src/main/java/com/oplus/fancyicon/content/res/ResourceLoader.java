/*
 * Looks up theme resources inside one zip, mResourcesZipFile, which subclasses open and assign.
 * Every read answers null instead of throwing when the zip, the entry or the data is missing. The
 * locale suffixes set by setLocal make getManifestRoot and getFile try a localized copy first and
 * fall back to the plain one. Streams returned by getInputStream belong to the caller, while
 * getManifestRoot, getFile and getBitmapInfo close the streams they open.
 */
package com.oplus.fancyicon.content.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.MemoryFile;
import android.text.TextUtils;

import com.oplus.fancyicon.content.res.loader.ResourceManager;
import com.oplus.fancyicon.util.Utils;

import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the resources of one theme path from the resources zip that a subclass binds.
 */
public class ResourceLoader {
    protected final String mThemePath;
    /**
     * Null until a subclass assigns it; while null, every lookup answers null or false.
     */
    protected ZipFile mResourcesZipFile;
    protected String mLanguageSuffix;
    protected String mLanguageCountrySuffix;

    public ResourceLoader(String themePath) {
        mThemePath = themePath;
    }

    /**
     * Does nothing here; a hook for subclasses.
     */
    public void init(String name) {
    }

    /**
     * Drops the reference without closing the zip; clear(ZipFile) is the method that closes.
     */
    public void clear() {
        mResourcesZipFile = null;
    }

    /** Closes one resources zip; the loader forgets it when it is its own. */
    protected void clear(ZipFile zipFile) {
        if (zipFile == null) {
            return;
        }
        if (zipFile == mResourcesZipFile) {
            mResourcesZipFile = null;
        }
        Utils.closeQuietly(zipFile);
    }

    /**
     * fileLength, when given, receives the entry's size in its first slot.
     */
    public InputStream getInputStream(String path, long[] fileLength) {
        return getInputStreamInner(path, fileLength);
    }

    public InputStream getInputStreamInner(String path, long[] size) {
        return mResourcesZipFile == null ? null : getInputStreamFromZipFile(mResourcesZipFile, path, size);
    }

    protected InputStream getInputStreamFromZipFile(ZipFile zipFile, String path, long[] size) {
        try {
            ZipEntry entry = zipFile.getEntry(path);
            if (entry == null) {
                return null;
            }
            if (size != null && size.length > 0) {
                // ZipEntry.getSize gives -1 when the zip does not record the size.
                size[0] = entry.getSize();
            }
            return zipFile.getInputStream(entry);
        } catch (Exception e) {
            // Any failure, such as an I/O error while opening the entry, is reported the same way
            // as a missing resource.
            return null;
        }
    }

    public boolean resourceExists(String filePath) {
        return resourceExistsInner(filePath);
    }

    public boolean resourceExistsInner(String path) {
        return mResourcesZipFile != null && resourceExistsInZipFile(mResourcesZipFile, path);
    }

    protected boolean resourceExistsInZipFile(ZipFile zipFile, String path) {
        try {
            return zipFile.getEntry(path) != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return mThemePath;
    }

    /** Language ("zh") and language_country ("zh_CN") suffixes tried before the plain files. */
    public void setLocal(Locale locale) {
        if (locale == null) {
            mLanguageSuffix = null;
            mLanguageCountrySuffix = null;
            return;
        }
        mLanguageSuffix = locale.getLanguage();
        // Example: Locale zh_CN gives "zh" and "zh_CN"; a locale without a country, such as plain
        // "fr", gives "fr" and no country suffix.
        mLanguageCountrySuffix = TextUtils.isEmpty(locale.getCountry())
                ? null : locale.getLanguage() + "_" + locale.getCountry();
    }

    public String getPathForLanguage(String path, String language) {
        return Utils.addFileNameSuffix(path, language);
    }

    public InputStream getInputStream(String path) {
        return getInputStream(path, null);
    }

    public String getManifestFileName(Context context) {
        return "manifest.xml";
    }

    /** The root element of the manifest, preferring a localized copy; null if none parses. */
    public Element getManifestRoot(Context context) {
        String name = getManifestFileName(context);
        String path = null;
        // Order of preference is the language_country copy, then the language copy, then the plain
        // name; each localized candidate is checked with resourceExists before it is used.
        if (!TextUtils.isEmpty(mLanguageCountrySuffix) && resourceExists(getPathForLanguage(name, mLanguageCountrySuffix))) {
            path = getPathForLanguage(name, mLanguageCountrySuffix);
        } else if (!TextUtils.isEmpty(mLanguageSuffix) && resourceExists(getPathForLanguage(name, mLanguageSuffix))) {
            path = getPathForLanguage(name, mLanguageSuffix);
        }
        InputStream is = getInputStream(path != null ? path : name);
        if (is == null) {
            return null;
        }
        try {
            javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            // Entity references stay as nodes in the tree instead of being replaced by their text.
            factory.setExpandEntityReferences(false);
            return factory.newDocumentBuilder().parse(is).getDocumentElement();
        } catch (Exception e) {
            // Parse errors and parser setup errors give null, the same as a missing manifest.
            return null;
        } finally {
            Utils.closeQuietly(is);
        }
    }

    /** The file copied into shared memory, from folder-lang_country, folder-lang or folder. */
    public MemoryFile getFile(String path, String folder) {
        InputStream is = null;
        // Example with folder "images" and suffixes zh and zh_CN: tries images-zh_CN/path, then
        // images-zh/path, then images/path, and stops at the first that opens.
        if (!TextUtils.isEmpty(mLanguageCountrySuffix)) {
            is = getInputStream(folder + "-" + mLanguageCountrySuffix + "/" + path);
        }
        if (is == null && !TextUtils.isEmpty(mLanguageSuffix)) {
            is = getInputStream(folder + "-" + mLanguageSuffix + "/" + path);
        }
        if (is == null) {
            is = getInputStream(folder + "/" + path);
        }
        if (is == null) {
            return null;
        }
        try {
            // The whole entry is read into memory first because the MemoryFile must be created
            // with its final length.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            byte[] bytes = out.toByteArray();
            MemoryFile file = new MemoryFile(path, bytes.length);
            file.writeBytes(bytes, 0, 0, bytes.length);
            return file;
        } catch (IOException e) {
            // Creating or writing the MemoryFile can also throw IOException; in every such case
            // the caller gets null and the stream is still closed.
            return null;
        } finally {
            Utils.closeQuietly(is);
        }
    }

    /** The decoded image with its nine-patch padding, or null. */
    public ResourceManager.BitmapInfo getBitmapInfo(String path, BitmapFactory.Options options) {
        InputStream is = getInputStream(path);
        if (is == null) {
            return null;
        }
        try {
            // decodeStream fills this with the nine-patch padding when the image carries one.
            Rect padding = new Rect();
            Bitmap bitmap = BitmapFactory.decodeStream(is, padding, options);
            // A stream that does not decode to an image gives null rather than a BitmapInfo
            // without a bitmap.
            return bitmap == null ? null : new ResourceManager.BitmapInfo(bitmap, padding);
        } finally {
            Utils.closeQuietly(is);
        }
    }
}
