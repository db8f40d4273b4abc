package com.oplus.fancyicon.content.res;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the resources of one theme path from the resources zip that a subclass binds.
 */
public class ResourceLoader {
    protected final String mThemePath;
    protected ZipFile mResourcesZipFile;

    public ResourceLoader(String themePath) {
        mThemePath = themePath;
    }

    public void init(String name) {
    }

    public void clear() {
        mResourcesZipFile = null;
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
                size[0] = entry.getSize();
            }
            return zipFile.getInputStream(entry);
        } catch (Exception e) {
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
}
