package com.android.launcher.backup.util;

import android.text.TextUtils;

import com.oplus.backup.sdk.common.utils.BRLog;
import com.oplus.backup.sdk.component.plugin.AbstractPlugin;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Tars and untars the launcher data directory through the backup plugin's file descriptors,
 * skipping the paths in BLACK_FILE.
 */
public class TarToolUtils {
    private static final String BASE_DIR = "";
    private static final String[] BLACK_FILE = {"com.android.launcher/databases/badge.db", "com.android.launcher/app_dex_opt", "com.android.launcher/app_local_plugins", "com.android.launcher/app_dex_opt_null", "com.android.launcher/cache", "com.android.launcher/shared_prefs", "com.android.launcher/files", "com.android.launcher/code_cache"};
    private static final int BUFFER = 32768;
    public static final String EXT = ".tar";
    private static final String TAG = ("BR-Launcher_" + TarToolUtils.class.getSimpleName());
    private static String sCompressDir = "data/data/com.android.launcher";

    public static void archive(AbstractPlugin restorePlugin, String srcPath, String destPath) throws IOException {
        // Entry names are built from this static prefix, so concurrent archive calls with
        // different sources would interfere.
        sCompressDir = srcPath;
        archive(restorePlugin, new File(srcPath), destPath);
    }

    public static void deArchive(AbstractPlugin restorePlugin, String srcPath, String destPath) throws IOException {
        deArchive(restorePlugin, new File(srcPath), destPath);
    }

    private static void deArchive(AbstractPlugin restorePlugin, File srcFile, String destPath) throws IOException {
        deArchive(restorePlugin, srcFile, new File(destPath));
    }

    private static void archive(AbstractPlugin restorePlugin, File srcFile, String destPath) throws IOException {
        archive(restorePlugin, srcFile, new File(destPath).getAbsoluteFile());
    }

    private static void deArchive(AbstractPlugin restorePlugin, File srcFile, File destFile) throws IOException {
        LogUtils.d(TAG, "deArchive srcFile = " + BRLog.getModifiedFile(srcFile) + " destFile = " + BRLog.getModifiedFile(destFile));
        FileInputStream fins = null;
        TarArchiveInputStream in = null;
        try {
            fins = new FileInputStream(restorePlugin.getFileDescriptor(srcFile.getAbsolutePath()));
            in = new TarArchiveInputStream(fins);
            deArchive(destFile, in);
        } finally {
            IOUtils.closeSilently(fins);
            IOUtils.closeSilently(in);
        }
    }

    private static void deArchive(File destFile, TarArchiveInputStream tins) throws IOException {
        // Entry names already start with the source directory prefix, so they are resolved under
        // destFile instead of being taken as written.
        File baseDir = new File(destFile.getPath() + File.separator);
        while (true) {
            TarArchiveEntry tarEntry = tins.getNextTarEntry();
            if (tarEntry != null) {
                File destFile2 = new File(destFile.getPath() + File.separator + tarEntry.getName());
                // Entries whose canonical path leaves the destination, for example through "../"
                // segments, are skipped rather than written.
                if (!isInsideDir(baseDir, destFile2)) {
                    LogUtils.w(TAG, "deArchive skip entry outside dest dir. destFile = " + BRLog.getModifiedFile(destFile2));
                    continue;
                }
                // The black list is matched against the full destination path with contains, so a
                // listed fragment anywhere in the path excludes the entry.
                if (!isBlackFile(destFile2.getPath())) {
                    // Parent directories have to exist before the file or directory itself can be
                    // created.
                    fileProber(destFile2);
                    if (tarEntry.isDirectory()) {
                        if (!destFile2.mkdirs()) {
                            LogUtils.w(TAG, "deArchiveFile delete failed. dirFile = " + BRLog.getModifiedFile(destFile2));
                        }
                    } else {
                        // tins is positioned at this entry's data, so the entry has to be read
                        // here before the next getNextTarEntry call.
                        deArchiveFile(destFile2, tins, tarEntry.getMode());
                    }
                }
            } else {
                return;
            }
        }
    }

    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(basePath)) {
            return true;
        }
        // The separator is added so that a sibling such as "/data/appX" does not match a base of
        // "/data/app".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    private static void deArchiveFile(File destFile, TarArchiveInputStream tins, int mode) {
        byte[] buf = new byte[32768];
        BufferedOutputStream bouts = null;
        try {
            // The output file is opened before the .oat check, so a .oat entry is still created on
            // disk and is then deleted.
            bouts = new BufferedOutputStream(new FileOutputStream(destFile));
            // Compiled .oat files are not restored
            if (destFile.getName().endsWith(".oat")) {
                if (!destFile.delete()) {
                    LogUtils.w(TAG, "deArchiveFile delete failed. destFile = " + BRLog.getModifiedFile(destFile));
                }
                LogUtils.d(TAG, "deArchiveFile - oat file delete it and return");
                return;
            }
            while (true) {
                int len = tins.read(buf, 0, 32768);
                if (len != -1) {
                    bouts.write(buf, 0, len);
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "deArchiveFile destFile" + BRLog.getModifiedFile(destFile) + " e = " + e);
            if (!destFile.delete()) {
                LogUtils.w(TAG, "deArchiveFile delete failed. destFile = " + BRLog.getModifiedFile(destFile));
            }
        } finally {
            IOUtils.closeSilently(bouts);
        }
    }

    private static void archive(AbstractPlugin restorePlugin, File srcFile, File destFile) throws IOException {
        // A null plugin makes the call return without creating the archive or throwing.
        if (restorePlugin == null) {
            LogUtils.i(TAG, "archive restorePlugin is null ");
            return;
        }
        LogUtils.d(TAG, "archive srcFile = " + BRLog.getModifiedFile(srcFile) + " destFile = " + BRLog.getModifiedFile(destFile));
        FileOutputStream fouts = null;
        TarArchiveOutputStream out = null;
        try {
            fouts = new FileOutputStream(restorePlugin.getFileDescriptor(destFile.getAbsolutePath()));
            out = new TarArchiveOutputStream(fouts);
            // Only the children of srcFile are archived, never the directory entry itself.
            File[] files = srcFile.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    archive(file, out, BASE_DIR);
                }
            }
            out.flush();
        } finally {
            IOUtils.closeSilently(out);
            IOUtils.closeSilently(fouts);
        }
    }

    private static void archive(File srcFile, TarArchiveOutputStream out, String basePath) throws IOException {
        if (srcFile != null && !isBlackFile(srcFile.getPath())) {
            if (srcFile.isDirectory()) {
                archiveDir(srcFile, out, basePath);
            } else {
                archiveFile(srcFile, out, basePath);
            }
        }
    }

    private static boolean isBlackFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            for (String blackPath : BLACK_FILE) {
                if (filePath.contains(blackPath) || filePath.equalsIgnoreCase(blackPath)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void archiveDir(File dirFile, TarArchiveOutputStream out, String basePath) throws IOException {
        File[] files = dirFile.listFiles();
        // Empty directories are not written into the archive at all, so they will not exist after
        // restore.
        if (files == null || files.length == 0) {
            LogUtils.i(TAG, "archiveDir dir is null");
            return;
        }
        // The name uses only this directory's own name under sCompressDir, not basePath, so
        // directories nested deeper are recorded one level below the prefix, while their files
        // keep the full path.
        TarArchiveEntry te = new TarArchiveEntry(sCompressDir + File.separator + dirFile.getName() + File.separator);
        te.setMode(getMode(dirFile.toString()));
        out.putArchiveEntry(te);
        out.closeArchiveEntry();
        for (File file : files) {
            archive(file, out, basePath + dirFile.getName() + File.separator);
        }
    }

    private static int getMode(String filePath) {
        // Every entry is stored with mode 0.
        return 0;
    }

    private static void archiveFile(File file, TarArchiveOutputStream out, String dir) {
        if (file != null && !isBlackFile(file.getPath())) {
            FileInputStream fins = null;
            BufferedInputStream bins = null;
            try {
                fins = new FileInputStream(file);
                bins = new BufferedInputStream(fins);
                TarArchiveEntry te = new TarArchiveEntry(sCompressDir + File.separator + dir + file.getName());
                te.setSize(file.length());
                te.setMode(getMode(file.getPath()));
                // Value 2 selects POSIX long file mode, so names longer than the classic
                // 100-character tar limit are kept.
                out.setLongFileMode(2);
                out.putArchiveEntry(te);
                byte[] buf = new byte[32768];
                while (true) {
                    int len = bins.read(buf, 0, 32768);
                    if (len != -1) {
                        out.write(buf, 0, len);
                    } else {
                        // The entry is closed only once the whole file has been copied. If an
                        // exception is thrown part way, the entry is left open on the shared
                        // stream.
                        out.closeArchiveEntry();
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "archiveFile error. file = " + BRLog.getModifiedFile(file) + " e = " + e);
            } finally {
                IOUtils.closeSilently(fins);
                IOUtils.closeSilently(bins);
            }
        }
    }

    /**
     * Walks up the tree from the top existing ancestor down, creating each missing parent
     * directory of the given file but not the file itself.
     */
    private static void fileProber(File dirFile) {
        File parentFile = dirFile.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            fileProber(parentFile);
            if (!parentFile.mkdir()) {
                LogUtils.w(TAG, "fileProber mkdir failed. parentFile = " + BRLog.getModifiedFile(parentFile));
            }
        }
    }
}
