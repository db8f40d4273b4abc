/*
 * Stores and reads a flat list of strings as XML, one element per entry carrying the value in an
 * "att" attribute. writeDataToFile writes each non-null entry as a "p" element under a root "gs"
 * element. The readers pull-parse a file or stream and collect the "att" value of every start tag
 * whose name equals the given tag, so passing "p" reads back what the writer stored. The
 * getListFromFile overloads build a File and go through readFromFileLocked(File) to
 * readFromFileLocked(InputStream), which log failures and return an empty or partial list instead
 * of throwing. readDataByXML parses the same way but lets parser and IO exceptions reach the
 * caller, while initFile and isExist prepare or check the target file.
 */
package com.oplus.quickstep.utils;

import androidx.fragment.app.LineAndLogHelper;

import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class OplusFileUtil {
    private static final String TAG = "OplusFileUtil";

    /**
     * Resolves child inside the parent directory, then takes the same route as the File overload,
     * so a missing file yields an empty list rather than an exception.
     */
    public static List<String> getListFromFile(String parent, String child, String startTag) {
        return getListFromFile(new File(parent, child), startTag);
    }

    /**
     * Returns null when the directory chain cannot be created or createNewFile reports false; an
     * existing file is returned untouched, so any old content stays until writeDataToFile
     * overwrites it.
     */
    public static File initFile(String path, String fileName) throws IOException {
        File dir = new File(path);
        // mkdirs is only attempted when the directory is missing, so an existing directory never
        // causes a null result.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(path, fileName);
        if (file.exists()) {
            return file;
        }
        if (!file.createNewFile()) {
            return null;
        }
        return file;
    }

    public static boolean isExist(String path, String name) {
        return new File(path, name).exists();
    }

    /**
     * Unlike readFromFileLocked(InputStream), parse and IO errors propagate to the caller; a null
     * startTag matches no tag, so the result is then empty, and matching tags without "att" are
     * skipped.
     */
    public static List<String> readDataByXML(InputStream stream, String startTag) throws XmlPullParserException, IOException {
        List<String> list = new ArrayList<>();
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        // A null encoding lets the parser take the encoding from the document itself.
        parser.setInput(stream, null);
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (startTag != null && startTag.equals(tag)) {
                    String att = parser.getAttributeValue(null, "att");
                    if (att != null) {
                        list.add(att);
                    }
                }
            }
            // The loop ends only at END_DOCUMENT, so every matching tag in the stream is collected
            // before returning.
            if (event == XmlPullParser.END_DOCUMENT) {
                return list;
            }
        }
    }

    /**
     * A missing or unopenable file is logged and gives an empty list; parse errors are handled
     * inside the stream overload.
     */
    public static List<String> readFromFileLocked(File file, String startTag) {
        FileInputStream inputStream = null;
        List<String> list = new ArrayList<>();
        try {
            try {
                inputStream = new FileInputStream(file);
                list = readFromFileLocked(inputStream, startTag);
            } catch (FileNotFoundException e) {
                LogUtils.d(TAG, "failed FileNotFound " + e);
            }
        } finally {
            // Runs in finally so an opened stream is closed whether parsing succeeds or not.
            IOUtils.closeSilently(inputStream);
        }
        return list;
    }

    /**
     * FileOutputStream without append truncates the file, so the whole list replaces the old
     * content; a null file does nothing. For ["a", null, "b"] the output holds two "p" elements
     * under "gs", with att values "a" and "b".
     */
    public static void writeDataToFile(File file, List<String> list) {
        if (file == null) {
            return;
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(outputStream, "UTF-8");
            serializer.startDocument(null, Boolean.TRUE);
            serializer.startTag(null, "gs");
            // A null list still produces a valid document with an empty "gs" root, so readers get
            // an empty list back.
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    String entry = list.get(i);
                    if (entry != null) {
                        serializer.startTag(null, "p");
                        serializer.attribute(null, "att", entry);
                        serializer.endTag(null, "p");
                    }
                }
            } else {
                LogUtils.d(TAG, "writeDataToFile, list == null");
            }
            serializer.endTag(null, "gs");
            serializer.endDocument();
            // Flushing pushes buffered serializer output into the stream before it is closed in
            // finally.
            serializer.flush();
        } catch (Exception e) {
            // Since the file was truncated when opened, a failure here can leave it empty or
            // half-written.
            LogUtils.d(TAG, "failed write file " + e);
        } finally {
            IOUtils.closeSilently(outputStream);
        }
    }

    public static List<String> getListFromFile(File file, String startTag) {
        return readFromFileLocked(file, startTag);
    }

    public static List<String> getListFromFile(String filePath, String startTag) {
        return readFromFileLocked(new File(filePath), startTag);
    }

    /**
     * A null stream gives an empty list. On a parse error the entries collected up to that point
     * are returned, so a document cut off after two "p" entries still yields those two values.
     */
    public static List<String> readFromFileLocked(InputStream stream, String startTag) {
        int event;
        List<String> list = new ArrayList<>();
        if (stream == null) {
            LogUtils.d(TAG, "readFromFileLocked: stream == null");
            return list;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(stream, null);
            do {
                event = parser.next();
                String attributeValue;
                // The null check on startTag comes before equals, so a null tag simply matches
                // nothing instead of throwing.
                if (event == XmlPullParser.START_TAG && startTag != null && startTag.equals(parser.getName())) {
                    attributeValue = parser.getAttributeValue(null, "att");
                    if (attributeValue != null) {
                        list.add(attributeValue);
                    }
                }
            } while (event != XmlPullParser.END_DOCUMENT);
        } catch (NullPointerException | NumberFormatException | XmlPullParserException | IndexOutOfBoundsException e) {
            LineAndLogHelper.logWarning("failed parsing ", TAG, e);
        } catch (IOException e2) {
            LogUtils.d(TAG, "failed IOException " + e2);
        }
        return list;
    }
}
