/*
 * Keeps a set of named string and number variables in memory and stores them as an XML file
 * stamped with the last-modified time of the lockstyle config file. checkLoadOrDelete clears the
 * map and parses the file. If the stored stamp matches the current one, it loads each Variable
 * element through put; otherwise it deletes the file. putString and putNumber update the map, save
 * writes the root tag, a fresh stamp and the variables, and updateIndexedVariables copies the map
 * into a Variables object. Because the file is stamped at save time, any later change to the
 * lockstyle file invalidates it on the next load.
 */
package com.oplus.fancyicon.util;

import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.fancyicon.content.res.ThemeConstants;
import com.oplus.fancyicon.data.Variables;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * sample:
<Config>
    <lockstyleTimeStamp time="xxx"/>
    <Variables>
        <Variable name="__CONS0" value="0" type="number"/>
    </Variables>
</Config>*/
public class ConfigFile {

    /**
     * These element names are used both to parse and to write the file, so changing one makes
     * files written before the change unreadable.
     */
    private static final String TAG_ROOT = "Config";
    private static final String TAG_LOCKSTYLE_TIME_STAMP = "lockstyleTimeStamp";
    private static final String TAG_VARIABLES = "Variables";
    private static final String TAG_VARIABLE = "Variable";

    private static final String LOG_TAG = "ConfigFile";
    private static final boolean DEBUG = false;
    private String mFilePath;
    /**
     * Keyed by variable name. put, loading, writing and updateIndexedVariables all synchronize on
     * this map itself.
     */
    private HashMap<String, Variable> mVariables = new HashMap<>();

    /**
     * Octal mode passed to chmod after each save: read-write for the owner, read-only for group
     * and others.
     */
    private static final int PERMISSION = 0644;

    public interface OnLoadElementListener {
        public void onLoadElement(Element e);
    }



    public ConfigFile(String path) {
        mFilePath = path;
    }

    /**
     * Forwards to put and drops its changed flag. loadVariables uses it to fill the map.
     */
    public static void putVariable(ConfigFile file, String name, String value, String type) {
        file.put(name, value, type);
    }

    private void deleteConfigFile() {
        File f = new File(mFilePath);
        if (f.exists()) {
            if (!f.delete()) {
                Log.e(LOG_TAG, "deleteConfigFile fail!");
            }
        }
    }

    /**
     * Calls the listener for each child of the list element that is an element named name. Text
     * and other node kinds, such as whitespace between tags, are skipped. Nothing happens when the
     * list element is absent.
     */
    private void loadList(Element e, String parentName, String name, OnLoadElementListener l) {
        Element eList = Utils.getChild(e, parentName);
        if (eList != null) {
            NodeList nodeList = eList.getChildNodes();
            int count = nodeList.getLength();
            for (int i = 0; i < count; i++) {
                Node n = nodeList.item(i);
                short type = n.getNodeType();
                if (type == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
                    l.onLoadElement((Element) n);
                }
            }
        }
    }

    /**
     * Returns null when the element is absent. obtainLockstyleTimeStamp never returns null, so
     * such a file never matches and gets deleted.
     */
    private String loadLockstyleTimeStamp(Element e) {
        // read timeStamp
        Element eChild = Utils.getChild(e, TAG_LOCKSTYLE_TIME_STAMP);
        if (eChild != null) {
            return eChild.getAttribute("time");
        }
        return null;
    }

    private void loadVariables(final Element e) {
        loadList(e, TAG_VARIABLES, TAG_VARIABLE, new OnLoadElementListener() {
            @Override
            public void onLoadElement(Element e2) {
                putVariable(ConfigFile.this, e2.getAttribute("name"),
                                    e2.getAttribute("value"),
                                    e2.getAttribute("type"));
            }
        });
    }

    /**
     * Returns the last-modified time in milliseconds as a decimal string, or "0" when the file
     * does not exist.
     */
    private String obtainLockstyleTimeStamp() {
        long time = 0L;
        File f = new File(ThemeConstants.CONFIG_LOCKSTYLE_PATH);
        if (f.exists()) {
            time = f.lastModified();
        }
        return Long.toString(time);
    }

    /**
     * Returns true only if something changed. Names or types that are empty, and any type other
     * than "string" or "number", are ignored. Example: with a stored as number "1", put("a", "1",
     * "number") returns false, and put("a", "2", "number") returns true and stores "2".
     */
    private boolean put(String name, String value, String type) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
            return false;
        }
        boolean isNew = false;
        if (TextUtils.equals("string", type) || TextUtils.equals("number", type)) {
            synchronized (mVariables) {
                Variable v = mVariables.get(name);
                if (v == null) {
                    isNew = true;
                    v = new Variable();
                    v.mName = name;
                    mVariables.put(name, v);
                }
                if (!TextUtils.equals(v.mType, type)) {
                    isNew = true;
                    v.mType = type;
                }

                if (!TextUtils.equals(v.mValue, value)) {
                    isNew = true;
                    v.mValue = value;
                }
            }
        }
        return isNew;
    }

    /**
     * Returns 0 on success, or the errno of the first call that failed. chown runs only if uid or
     * gid is zero or more, so save, which passes -1 for both, changes only the mode.
     */
    public static int setPermissions(String file, int mode, int uid, int gid) {
        try {
            Os.chmod(file, mode);
        } catch (ErrnoException e) {
            Log.w(LOG_TAG, "Failed to chmod(" + file + "): " + e);
            return e.errno;
        }
        if (uid >= 0 || gid >= 0) {
            try {
                Os.chown(file, uid, gid);
            } catch (ErrnoException e) {
                Log.w(LOG_TAG, "Failed to chown(" + file + "): " + e);
                return e.errno;
            }
        }
        return 0;
    }

    /**
     * Example: name "Config" gives "<Config>\n" when end is false and "</Config>\n" when it is
     * true.
     */
    private void writeTag(StringBuilder sb, String name, boolean end) throws IOException{
        sb.append("<");
        if (end) {
            sb.append("/");
        }
        sb.append(name);
        sb.append(">\n");
    }

    private void writeTag(StringBuilder sb, String name, String[] attributes, String[] values) throws IOException{
        writeTag(sb, name, attributes, values, false);
    }

    /**
     * Writes a self-closing tag such as <Variable name="x" type="number" value="1"/>. With
     * isImportant set, attributes whose value is empty are left out.
     */
    private void writeTag(StringBuilder sb, String name, String[] attributes, String[] values, boolean isImportant) throws IOException{
        sb.append("<");
        sb.append(name);
        for(int i = 0; i < attributes.length ; i++) {
            if (!isImportant || !TextUtils.isEmpty(values[i])) {
                sb.append(" ");
                sb.append(attributes[i]);
                sb.append("=\"");
                sb.append(escapeAttr(values[i]));
                sb.append("\"");
            }
        }
        sb.append("/>\n");
    }

    /**
     * The ampersand is replaced first, so the entities added by the later replacements are not
     * escaped again. Example: a&"b becomes a&amp;&quot;b.
     */
    private static String escapeAttr(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /**
     * HashMap iteration order is unspecified, so the order of Variable elements can change between
     * saves. The values array is reused for each entry because writeTag consumes it at once.
     */
    private void writeVariables(StringBuilder sb) throws IOException{
        synchronized (mVariables) {
            if (mVariables.size() == 0) {
                return;
            }
            writeTag(sb, TAG_VARIABLES, false);
            String[] attrs =  new String[] {"name", "type", "value"};
            String[] values = new String[3];
            for (Variable v : mVariables.values()) {
                values[0] = v.mName;
                values[1] = v.mType;
                values[2] = v.mValue;
                writeTag(sb, TAG_VARIABLE, attrs, values);
            }
            writeTag(sb, TAG_VARIABLES, true);
        }
    }

    /**
     * The map is cleared before reading, so a missing or unparsable file leaves it empty. Parse
     * and IO errors are only logged. A root element other than Config loads nothing and leaves the
     * file in place.
     */
    public void checkLoadOrDelete(){
        synchronized (mVariables) {
            mVariables.clear();
        }
        InputStream is = null;
        try {
            File f = new File(mFilePath);
            if (!f.exists()) {
                return;
            }
            is = new FileInputStream(f);
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            Element e = doc.getDocumentElement();
            if (e != null && e.getNodeName().equals(TAG_ROOT)) {
                String luaTimeStamp = obtainLockstyleTimeStamp();
                String timeStamp = loadLockstyleTimeStamp(e);
                // Example: the file was saved with time "1000" and the lockstyle file's mtime is
                // now 2000. The strings differ, so the file is deleted and nothing is loaded.
                if (!luaTimeStamp.equals(timeStamp)) {
                    deleteConfigFile();
                } else {
                    loadVariables(e);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "checkLoadOrDelete error :" + e.getMessage());
        } finally {
            Utils.closeQuietly(is);
        }
    }

    /**
     * Stores the number in the string form that Utils.doubleToString produces, and returns put's
     * changed flag.
     */
    public boolean putNumber(String name, double value) {
        String newValue = Utils.doubleToString(value);
        return putNumber(name, newValue);
    }

    public boolean putNumber(String name, String value) {
        return put(name, value, "number");
    }

    public boolean putString(String name, String value) {
        return put(name, value, "string");
    }

    /**
     * Returns true without writing when the map is empty, so an existing file stays as it is. It
     * returns false if the directory or file cannot be created, or on an IO error.
     */
    public boolean save() {
        OutputStream os = null;

        LogUtil.d("ConfigFile", "save size = " + mVariables.size());
        synchronized (mVariables) {
            if (mVariables.size() <= 0) {
                return true;
            }
        }

        try {
            String content;
            StringBuilder sb = new StringBuilder();
            writeTag(sb, TAG_ROOT, false);

            // The stamp is taken now, so checkLoadOrDelete will accept this file only while the
            // lockstyle file's modification time stays the same.
            writeTag(sb, TAG_LOCKSTYLE_TIME_STAMP, new String[] {"time",}, new String[] {
                    obtainLockstyleTimeStamp()
            });

            writeVariables(sb);

            writeTag(sb, TAG_ROOT, true);
            content = sb.toString();

            File f = new File(mFilePath);

            if (!f.exists()) {
                File fParent = f.getParentFile();
                if (fParent != null && !fParent.exists()) {
                    if (!fParent.mkdirs()) {
                        Log.e(LOG_TAG, "save mkdirs error");
                        return false;
                    }
                }
                if (!f.createNewFile()) {
                    Log.e(LOG_TAG, "save createNewFile error");
                    return false;
                }
            }

            if (f.exists()) {
                // FileOutputStream truncates the existing file, so the new content replaces it
                // entirely. The content is encoded as UTF-8.
                os = new FileOutputStream(f);
                byte[] bytes = content.getBytes("utf-8");
                os.write(bytes);
            }

            setPermissions(mFilePath, PERMISSION, -1, -1);

            return true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "save error : " + e.getMessage());
        } finally {
            Utils.closeQuietly(os);
        }
        return false;
    }

    /**
     * Only entries typed "string" or "number" are copied. A number value that Double.parseDouble
     * rejects is logged and skipped, and the remaining entries are still copied.
     */
    public void updateIndexedVariables(Variables vs) {
        synchronized (mVariables) {
            if (mVariables.size() > 0) {
                for (Variable v : mVariables.values()) {
                    if (TextUtils.equals(v.mType, "string")) {
                        Utils.putVariableString(v.mName, vs, v.mValue);
                    } else if (TextUtils.equals(v.mType, "number")) {
                        try {
                            double value = Double.parseDouble(v.mValue);
                            Utils.putVariableNumber(v.mName, vs, value);
                        } catch (NumberFormatException e) {
                            Log.e(LOG_TAG, "updateIndexedVariables error :" + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    public static class Variable {
        public String mName;
        public String mValue;
        public String mType;
    }
}
