/*
 * Finds fancy-icon resources for morph icons by searching an ordered list of zip providers, and
 * chooses and parses the manifest XML that matches the icon's span. bindZipProvider rebuilds that
 * list with the given provider first and morph providers bound back to this loader after it.
 * getManifestRoot records which provider held the manifest, and getInputStreamInner searches that
 * provider before the rest, so resources come first from the manifest's own archive. The provider
 * list and the remembered manifest provider are the shared state, and clearing resets both.
 */
package com.oplus.fancyicon.morphicon;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.BuilderLogHelpers;

import com.oplus.fancyicon.IconZipFileProvider;
import com.oplus.fancyicon.content.res.loader.FancyDrawableResourceLoader;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class MorphFancyDrawableResourceLoader extends FancyDrawableResourceLoader {
    private static final String LOG_TAG = "MorphIcon_FancyResLoader";
    protected static final String MORPH_MANIFEST_FILE_NAME_FORMATTER = "manifest_%dx%d.xml";
    /**
     * Every lookup searches the providers in insertion order; the synchronized wrapper serializes
     * each single add, clear or forEach call.
     */
    private final List<IconZipFileProvider> mIconZipFileProviders;
    private String mIconName;
    /**
     * Provider whose archive held the last manifest found; null until getManifestRoot finds one,
     * and reset on rebind or clear.
     */
    private IconZipFileProvider mManifestSourceProvider;
    private final FancyIconFormat mIconFormat;

    public MorphFancyDrawableResourceLoader(String folder, FancyIconFormat iconFormat) {
        super(folder);
        this.mIconZipFileProviders = Collections.synchronizedList(new ArrayList());
        this.mManifestSourceProvider = null;
        this.mIconFormat = iconFormat;
        // Starts as the folder name and is used as the directory under fancy_icons/ when manifest
        // paths are built.
        this.mIconName = folder;
    }

    /**
     * Hands each provider's zip to the inherited clear(ZipFile) before emptying the list, so no
     * archive is dropped without going through it.
     */
    private synchronized void clearInner() {
        this.mIconZipFileProviders.forEach(provider -> clear(provider.getZipFile()));
        this.mIconZipFileProviders.clear();
        this.mManifestSourceProvider = null;
    }

    @Override
    public synchronized void bindZipProvider(IconZipFileProvider iconZipFileProvider, Context context) {
        // Drops the providers from any earlier bind, so repeated binds don't stack duplicates.
        clearInner();
        this.mManifestSourceProvider = null;
        super.bindZipProvider(iconZipFileProvider, context);
        // The caller's provider goes first, so its archive wins over the morph providers for any
        // path both contain.
        this.mIconZipFileProviders.add(iconZipFileProvider);
        // Next come one morph provider with a null second argument and then one each for 640, 480
        // and 320, making five providers in this order.
        IconZipFileProvider iconZipFileProvider2 = new MorphIconZipFileProvider(2, null);
        iconZipFileProvider2.bindResource(this, context);
        this.mIconZipFileProviders.add(iconZipFileProvider2);
        for (int dpi : new int[]{640, 480, 320}) {
            IconZipFileProvider iconZipFileProvider3 = new MorphIconZipFileProvider(2, Integer.valueOf(dpi));
            iconZipFileProvider3.bindResource(this, context);
            this.mIconZipFileProviders.add(iconZipFileProvider3);
        }
    }

    @Override
    public void clear() {
        // The parent's state is cleared first, then the provider list and the manifest source.
        super.clear();
        clearInner();
    }

    @Override
    public synchronized InputStream getInputStreamInner(String path, long[] size) {
        InputStream inputStreamFromZipFile;
        // Looks in the manifest's archive first; if that archive lacks the path, the search falls
        // through to the full list, which still holds that provider, so it is searched a second
        // time.
        IconZipFileProvider iconZipFileProvider = this.mManifestSourceProvider;
        ZipFile zipFile = iconZipFileProvider != null ? iconZipFileProvider.getZipFile() : null;
        if (zipFile != null) {
            inputStreamFromZipFile = getInputStreamFromZipFile(zipFile, path, size);
            if (inputStreamFromZipFile != null) {
                LogUtil.v(LOG_TAG, "Found fancy path:" + path + " in manifest source file:" + zipFile.getName());
                return inputStreamFromZipFile;
            }
        } else {
            inputStreamFromZipFile = null;
        }
        // The first provider whose non-null zip holds the path wins; null is returned if none
        // does.
        for (IconZipFileProvider provider : this.mIconZipFileProviders) {
            ZipFile providerZipFile = provider.getZipFile();
            if (providerZipFile != null && (inputStreamFromZipFile = getInputStreamFromZipFile(providerZipFile, path, size)) != null) {
                LogUtil.v(LOG_TAG, "Found fancy path:" + path + " in file:" + providerZipFile.getName());
                break;
            }
        }
        return inputStreamFromZipFile;
    }

    @Override
    public String getManifestFileName(Context context) {
        // Span 4x2, for example, gives manifest_4x2.xml; Locale.US keeps the digits ASCII whatever
        // the device locale is.
        return String.format(Locale.US, MORPH_MANIFEST_FILE_NAME_FORMATTER, Integer.valueOf(this.mIconFormat.getSpanX()), Integer.valueOf(this.mIconFormat.getSpanY()));
    }

    @Override
    public Element getManifestRoot(Context context) {
        // Reset here so a failed lookup never leaves getInputStreamInner preferring the archive of
        // an earlier manifest.
        this.mManifestSourceProvider = null;
        String manifestFileName = null;
        // Tries the language-plus-country name first, then the language-only name, then the plain
        // name; a suffixed name is kept only if resourceExists finds it.
        if (!TextUtils.isEmpty(this.mLanguageCountrySuffix)) {
            String addFileNameSuffix = Utils.addFileNameSuffix(getManifestFileName(context), this.mLanguageCountrySuffix);
            if (!resourceExists(addFileNameSuffix)) {
                addFileNameSuffix = null;
            }
            manifestFileName = addFileNameSuffix;
        }
        if (TextUtils.isEmpty(manifestFileName) && !TextUtils.isEmpty(this.mLanguageSuffix)) {
            String addFileNameSuffix2 = Utils.addFileNameSuffix(getManifestFileName(context), this.mLanguageSuffix);
            if (!resourceExists(addFileNameSuffix2)) {
                addFileNameSuffix2 = null;
            }
            manifestFileName = addFileNameSuffix2;
        }
        if (TextUtils.isEmpty(manifestFileName)) {
            manifestFileName = getManifestFileName(context);
        }
        String manifestPath = BuilderLogHelpers.a(new StringBuilder("fancy_icons/"), this.mIconName, "/", manifestFileName);
        String resolutionSuffix = Utils.getResolutionSuffix(context);
        InputStream inputStream = null;
        try {
            // Prefer a manifest in the resolution-specific folder.
            if (!TextUtils.isEmpty(resolutionSuffix)) {
                String resolutionManifestPath = "fancy_icons/" + this.mIconName + "/" + resolutionSuffix + File.separator + manifestFileName;
                // Uses the same provider order as bindZipProvider: the first archive that holds
                // the resolution-specific manifest becomes the manifest source.
                for (IconZipFileProvider iconZipFileProvider : this.mIconZipFileProviders) {
                    ZipFile zipFile = iconZipFileProvider.getZipFile();
                    if (zipFile != null) {
                        InputStream inputStreamFromZipFile = getInputStreamFromZipFile(zipFile, resolutionManifestPath, null);
                        if (inputStreamFromZipFile != null) {
                            this.mManifestSourceProvider = iconZipFileProvider;
                            inputStream = inputStreamFromZipFile;
                            LogUtil.i(LOG_TAG, "Found manifest:" + resolutionManifestPath + " in file:" + zipFile.getName());
                            break;
                        }
                    }
                }
            }
            // Falls back to the manifest directly under the icon folder when there is no
            // resolution suffix or no archive has that variant.
            if (inputStream == null) {
                for (IconZipFileProvider provider : this.mIconZipFileProviders) {
                    ZipFile providerZipFile = provider.getZipFile();
                    if (providerZipFile != null) {
                        inputStream = getInputStreamFromZipFile(providerZipFile, manifestPath, null);
                        if (inputStream != null) {
                            this.mManifestSourceProvider = provider;
                            LogUtil.i(LOG_TAG, "Found manifest:" + manifestPath + " in file:" + providerZipFile.getName());
                            break;
                        }
                    }
                }
            }
            if (inputStream != null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setExpandEntityReferences(false);
                // Returns the document's root element; the finally block below still closes the
                // stream afterwards.
                return factory.newDocumentBuilder().parse(inputStream).getDocumentElement();
            }
            return null;
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getManifestRoot error: " + e);
            return null;
        } catch (OutOfMemoryError e) {
            LogUtil.e(LOG_TAG, "getManifestRoot OutOfMemoryError: " + e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public synchronized boolean resourceExistsInner(String path) {
        boolean resourceExistsInZipFile;
        // Returns false when the list is empty or every provider's zip is null; otherwise it stops
        // at the first archive that contains the path.
        Iterator<IconZipFileProvider> it = this.mIconZipFileProviders.iterator();
        resourceExistsInZipFile = false;
        while (it.hasNext()) {
            ZipFile zipFile = it.next().getZipFile();
            if (zipFile != null) {
                resourceExistsInZipFile = resourceExistsInZipFile(zipFile, path);
                if (resourceExistsInZipFile) {
                    break;
                }
            }
        }
        return resourceExistsInZipFile;
    }
}
