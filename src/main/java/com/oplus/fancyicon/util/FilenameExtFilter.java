/*
 * Accepts every directory, plus files whose text after the last dot matches a stored extension,
 * ignoring case in the queried name.
 */
package com.oplus.fancyicon.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class FilenameExtFilter implements FilenameFilter {

    private HashSet<String> mExts = new HashSet<String>();

    public FilenameExtFilter(String[] exts) {
        if (exts != null) {
            mExts.addAll(Arrays.asList(exts));
        }
    }

    @Override
    public boolean accept(File dir, String name) {
        File file = new File(dir + File.separator + name);
        if (file.isDirectory()) {
            return true;
        }
        // Example: with {"png"}, "Icon.PNG" yields "png" and is accepted. A name without a dot,
        // such as "README", is rejected.
        int i = name.lastIndexOf('.');
        if (i != -1) {
            return contains(name.subSequence(i + 1, name.length()).toString()
                    .toLowerCase(Locale.US));
        }
        return false;
    }

    /**
     * Only the queried extension is lower-cased. Stored entries are matched exactly as they were
     * passed to the constructor.
     */
    public boolean contains(String ext) {
        return mExts.contains(ext.toLowerCase(Locale.US));
    }
}
