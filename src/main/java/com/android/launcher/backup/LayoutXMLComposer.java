/*
 * Builds a launcher layout backup as indented XML text in memory, using one XmlSerializer that
 * writes into one StringWriter owned by each instance. Callers drive it in order: startCompose
 * binds the writer and opens the LAYOUT root with version attributes. The mode-parameter and
 * drawer-setting methods each add a complete element. Each section is then opened by a type code,
 * filled with screen or item records, and closed by the same code. endCompose closes the root and
 * finishes the document, after which getXmlInputString returns the text. Serializer exceptions in
 * the public methods are caught, logged and turned into a false return.
 */
package com.android.launcher.backup;

import android.util.Xml;

import com.android.common.config.FeatureOption;
import com.android.common.debug.LogUtils;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

import com.android.common.util.ExceptionLogger;
import logutil.ErrorLogFormatter;

public class LayoutXMLComposer {
    /**
     * Indent for record elements, written after a line break so each record sits two spaces deeper
     * than its section tag, which uses SUPER_TAG_INDENT.
     */
    private static final String SUB_TAG_INDENT = "    ";
    private static final String SUPER_TAG_INDENT = "  ";
    private static final String TAG = "LayoutXMLComposer";
    /**
     * Attribute names matching those startCompose writes on the LAYOUT root.
     */
    public static final String LAYOUT_DB_VERSION = "dbVersion";
    public static final String LAYOUT_IS_EXP = "isExpVersion";
    public static final String LAYOUT_MIN_DOWNGRADE_VERSION = "minDowngradeVersion";
    /**
     * Line break text taken from the running system's line.separator property; all whitespace in
     * the output is written as character content, not by serializer formatting.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Same value that startCompose writes literally as the minDowngradeVersion attribute.
     */
    public static final int XML_MIN_DOWNGRADE_VERSION = 28;
    /**
     * Each instance owns one serializer and one writer, so one instance builds one document. The
     * two are connected only when startCompose calls setOutput, so no other write may come before
     * that call.
     */
    private final XmlSerializer mSerializer = Xml.newSerializer();
    private final StringWriter mStringWriter = new StringWriter();

    /**
     * Writes a line break and then the given indent as text, so the tag written next begins its
     * own indented line. Exceptions pass to the caller, which catches them.
     */
    private void addNewlineAndIndent(String indent) throws Exception {
        this.mSerializer.text(LINE_SEPARATOR);
        this.mSerializer.text(indent);
    }

    /**
     * Writes one empty element for a layout item, choosing its name and attribute set from type: 1
     * application, 2 shortcut, 3 folder, 4 widget, 5 card, 6 url_shortcut. Any other type writes
     * nothing and returns false. On a serializer exception the case logs and breaks out of the
     * switch, so the method also returns false, and whatever was already written stays in the
     * output.
     */
    public boolean addOneItemRecord(int type, BackupRestoreContract.BackupItemInfo item) {
        switch (type) {
            case 1:
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT);
                    this.mSerializer.startTag("", "application");
                    // Numeric fields go through the private toString overloads; string fields such
                    // as title are passed as they are.
                    this.mSerializer.attribute("", "_id", toString(item.getId()));
                    this.mSerializer.attribute("", "title", item.getTitle());
                    this.mSerializer.attribute("", "packageName", item.getPackageName());
                    this.mSerializer.attribute("", "className", item.getClassName());
                    this.mSerializer.attribute("", "container", toString(item.getContainer()));
                    // screenId carries the item's old screen id while screen carries its current
                    // one, so both ids appear in the record.
                    this.mSerializer.attribute("", "screenId", toString(item.getOldScreenId()));
                    this.mSerializer.attribute("", "screen", toString(item.getScreenId()));
                    this.mSerializer.attribute("", "cellX", toString(item.getCellX()));
                    this.mSerializer.attribute("", "cellY", toString(item.getCellY()));
                    this.mSerializer.attribute("", "rank", toString(item.getRank()));
                    this.mSerializer.attribute("", "user_id", toString(item.getUserId()));
                    this.mSerializer.attribute("", "intent", item.getIntent());
                    this.mSerializer.attribute("", "restored", toString(item.getStatus()));
                    this.mSerializer.attribute("", "profileId", toString(item.getProfileId()));
                    this.mSerializer.endTag("", "application");
                    return true;
                } catch (Exception e) {
                    LogUtils.e(TAG, "addOneItemRecord, add one application error, e: " + e);
                    e.printStackTrace();
                    break;
                }
            case 2:
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT);
                    this.mSerializer.startTag("", "shortcut");
                    this.mSerializer.attribute("", "_id", toString(item.getId()));
                    this.mSerializer.attribute("", "intent", item.getIntent());
                    this.mSerializer.attribute("", "title", item.getTitle());
                    this.mSerializer.attribute("", "packageName", item.getPackageName());
                    this.mSerializer.attribute("", "container", toString(item.getContainer()));
                    this.mSerializer.attribute("", "screenId", toString(item.getOldScreenId()));
                    this.mSerializer.attribute("", "screen", toString(item.getScreenId()));
                    this.mSerializer.attribute("", "cellX", toString(item.getCellX()));
                    this.mSerializer.attribute("", "cellY", toString(item.getCellY()));
                    this.mSerializer.attribute("", "rank", toString(item.getRank()));
                    this.mSerializer.attribute("", "user_id", toString(item.getUserId()));
                    this.mSerializer.attribute("", "restored", toString(item.getStatus()));
                    this.mSerializer.attribute("", "profileId", toString(item.getProfileId()));
                    this.mSerializer.endTag("", "shortcut");
                    return true;
                } catch (Exception e) {
                    LogUtils.e(TAG, "addOneItemRecord, add one shortcut error, e: " + e);
                    e.printStackTrace();
                    break;
                }
            case 3:
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT);
                    this.mSerializer.startTag("", "folder");
                    this.mSerializer.attribute("", "_id", toString(item.getId()));
                    this.mSerializer.attribute("", "title", item.getTitle());
                    this.mSerializer.attribute("", "container", toString(item.getContainer()));
                    this.mSerializer.attribute("", "screenId", toString(item.getOldScreenId()));
                    this.mSerializer.attribute("", "screen", toString(item.getScreenId()));
                    this.mSerializer.attribute("", "cellX", toString(item.getCellX()));
                    this.mSerializer.attribute("", "cellY", toString(item.getCellY()));
                    // Folders, widgets and cards record spanX and spanY. Applications, shortcuts
                    // and URL shortcuts do not, and write rank instead.
                    this.mSerializer.attribute("", "spanX", toString(item.getSpanX()));
                    this.mSerializer.attribute("", "spanY", toString(item.getSpanY()));
                    this.mSerializer.attribute("", "recommendId", toString(item.getRecommendId()));
                    this.mSerializer.endTag("", "folder");
                    return true;
                } catch (Exception e) {
                    LogUtils.e(TAG, "addOneItemRecord, add one folder error, e: " + e);
                    e.printStackTrace();
                    break;
                }
            case 4:
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT);
                    this.mSerializer.startTag("", "widget");
                    this.mSerializer.attribute("", "_id", toString(item.getId()));
                    this.mSerializer.attribute("", "intent", item.getIntent());
                    this.mSerializer.attribute("", "packageName", item.getPackageName());
                    this.mSerializer.attribute("", "className", item.getClassName());
                    this.mSerializer.attribute("", "container", toString(item.getContainer()));
                    this.mSerializer.attribute("", "screenId", toString(item.getOldScreenId()));
                    this.mSerializer.attribute("", "screen", toString(item.getScreenId()));
                    this.mSerializer.attribute("", "cellX", toString(item.getCellX()));
                    this.mSerializer.attribute("", "cellY", toString(item.getCellY()));
                    this.mSerializer.attribute("", "spanX", toString(item.getSpanX()));
                    this.mSerializer.attribute("", "spanY", toString(item.getSpanY()));
                    // Widget and card records are the only ones that carry appWidgetId and
                    // appWidgetProvider.
                    this.mSerializer.attribute("", "appWidgetId", toString(item.getAppWidgetId()));
                    this.mSerializer.attribute("", "restored", toString(item.getStatus()));
                    this.mSerializer.attribute("", "appWidgetProvider", item.getAppWidgetProvider());
                    this.mSerializer.endTag("", "widget");
                    return true;
                } catch (Exception e) {
                    LogUtils.e(TAG, "addOneItemRecord, add one widget error, e: " + e);
                    e.printStackTrace();
                    break;
                }
            case 5:
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT);
                    this.mSerializer.startTag("", "card");
                    this.mSerializer.attribute("", "_id", toString(item.getId()));
                    this.mSerializer.attribute("", "title", item.getTitle());
                    this.mSerializer.attribute("", "container", toString(item.getContainer()));
                    this.mSerializer.attribute("", "screenId", toString(item.getOldScreenId()));
                    this.mSerializer.attribute("", "screen", toString(item.getScreenId()));
                    this.mSerializer.attribute("", "cellX", toString(item.getCellX()));
                    this.mSerializer.attribute("", "cellY", toString(item.getCellY()));
                    this.mSerializer.attribute("", "spanX", toString(item.getSpanX()));
                    this.mSerializer.attribute("", "spanY", toString(item.getSpanY()));
                    this.mSerializer.attribute("", "user_id", toString(item.getUserId()));
                    // card_type appears only on card records.
                    this.mSerializer.attribute("", "card_type", toString(item.getCardType()));
                    this.mSerializer.attribute("", "appWidgetId", toString(item.getAppWidgetId()));
                    this.mSerializer.attribute("", "appWidgetProvider", item.getAppWidgetProvider());
                    this.mSerializer.endTag("", "card");
                    return true;
                } catch (Exception e) {
                    LogUtils.e(TAG, "addOneItemRecord, add one url shorcut error, e: " + e);
                    e.printStackTrace();
                    break;
                }
            case 6:
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT);
                    this.mSerializer.startTag("", "url_shortcut");
                    this.mSerializer.attribute("", "_id", toString(item.getId()));
                    this.mSerializer.attribute("", "intent", item.getIntent());
                    this.mSerializer.attribute("", "title", item.getTitle());
                    this.mSerializer.attribute("", "packageName", item.getPackageName());
                    this.mSerializer.attribute("", "container", toString(item.getContainer()));
                    this.mSerializer.attribute("", "screenId", toString(item.getOldScreenId()));
                    this.mSerializer.attribute("", "screen", toString(item.getScreenId()));
                    this.mSerializer.attribute("", "cellX", toString(item.getCellX()));
                    this.mSerializer.attribute("", "cellY", toString(item.getCellY()));
                    this.mSerializer.attribute("", "rank", toString(item.getRank()));
                    this.mSerializer.attribute("", "iconType", toString(item.getIconType()));
                    // Icon package and resource are written only when iconType is 0. For any other
                    // iconType the element carries iconType alone, so a reader cannot expect these
                    // two attributes.
                    if (item.getIconType() == 0) {
                        this.mSerializer.attribute("", "iconPackage", item.getIconPackage());
                        this.mSerializer.attribute("", "iconResource", item.getIconResource());
                    }
                    this.mSerializer.attribute("", "user_id", toString(item.getUserId()));
                    this.mSerializer.attribute("", "restored", toString(item.getStatus()));
                    this.mSerializer.attribute("", "profileId", toString(item.getProfileId()));
                    this.mSerializer.endTag("", "url_shortcut");
                    return true;
                } catch (Exception e) {
                    LogUtils.e(TAG, "addOneItemRecord, add one url shorcut error, e: " + e);
                    e.printStackTrace();
                    break;
                }
            default:
                break;
        }
        return false;
    }

    /**
     * Writes one screen element at record indent. It pairs an old screen, given by _id, screenId
     * and screenNum, with its new id and rank, and returns false after logging if the serializer
     * fails.
     */
    public boolean addOneScreenRecord(BackupRestoreContract.ScreenInfo info) {
        try {
            addNewlineAndIndent(SUB_TAG_INDENT);
            this.mSerializer.startTag("", "screen");
            this.mSerializer.attribute("", "_id", toString(info.mOldId));
            this.mSerializer.attribute("", "screenId", toString(info.mOldScreenId));
            this.mSerializer.attribute("", "screenNum", toString(info.mOldScreenNum));
            this.mSerializer.attribute("", "new_id", toString(info.mNewId));
            this.mSerializer.attribute("", "screenRank", toString(info.mNewScreenRank));
            this.mSerializer.endTag("", "screen");
            return true;
        } catch (Exception e) {
            ExceptionLogger.logError("addOneScreenRecord error, e: ", e, TAG);
            return false;
        }
    }

    /**
     * Writes a final line break, closes the LAYOUT root left open by startCompose, and ends the
     * document. Under the XmlSerializer contract endDocument also closes any tags still open and
     * flushes output, so the writer holds the full text only after this succeeds.
     */
    public boolean endCompose() {
        try {
            this.mSerializer.text(LINE_SEPARATOR);
            this.mSerializer.endTag("", "LAYOUT");
            this.mSerializer.endDocument();
            return true;
        } catch (Exception e) {
            ErrorLogFormatter.logError("endCompose error, e = ", e, TAG);
            return false;
        }
    }

    /**
     * Closes the section element for type, using the same code table as
     * startOneTypeLayoutRecordTag. The line break and two-space indent are written before the
     * switch, so a type outside 0 to 6 still writes that whitespace and returns true without
     * closing anything. The serializer expects an end tag to match the innermost open element, so
     * sections must be closed with the code they were opened with, in reverse order of opening.
     */
    public boolean endOneTypeLayoutRecordTag(int type) {
        try {
            addNewlineAndIndent(SUPER_TAG_INDENT);
            switch (type) {
                case 0:
                    this.mSerializer.endTag("", "SCREENS");
                    break;
                case 1:
                    this.mSerializer.endTag("", "APPLICATIONS");
                    break;
                case 2:
                    this.mSerializer.endTag("", "SHORTCUTS");
                    break;
                case 3:
                    this.mSerializer.endTag("", "FOLDERS");
                    break;
                case 4:
                    this.mSerializer.endTag("", "WIDGETS");
                    break;
                case 5:
                    this.mSerializer.endTag("", "CARD");
                    break;
                case 6:
                    this.mSerializer.endTag("", "URL_SHORTCUTS");
                    break;
            }
            return true;
        } catch (Exception e) {
            ExceptionLogger.logError("endOneTypeLayoutRecordTag error, e: ", e, TAG);
            return false;
        }
    }

    /**
     * Returns everything the writer has received so far. Call it after endCompose, which flushes
     * the serializer, to get the complete document.
     */
    public String getXmlInputString() {
        return this.mStringWriter.toString();
    }

    /**
     * Must be the first call. It binds the serializer to the writer, writes the XML declaration
     * with UTF-8 encoding and standalone set to false, and opens the LAYOUT root. The root stays
     * open and carries dbVersion 50, minDowngradeVersion 28 and FeatureOption.isExp written as
     * true or false.
     */
    public boolean startCompose() {
        try {
            this.mSerializer.setOutput(this.mStringWriter);
            this.mSerializer.startDocument("UTF-8", Boolean.FALSE);
            // This line break puts the root tag on its own line after the declaration.
            this.mSerializer.text(LINE_SEPARATOR);
            this.mSerializer.startTag("", "LAYOUT");
            this.mSerializer.attribute("", "dbVersion", toString(50));
            this.mSerializer.attribute("", "minDowngradeVersion", toString(28));
            this.mSerializer.attribute("", "isExpVersion", toString(FeatureOption.isExp));
            return true;
        } catch (Exception e) {
            ExceptionLogger.logError("startCompose error, e: ", e, TAG);
            return false;
        }
    }

    /**
     * Writes a complete DRAWER_MODE_SETTING element holding two boolean flags. The element is
     * opened and closed in this one call, so no end method pairs with it. A null setting writes
     * nothing and returns false. The element is preceded by a line break but no indent.
     */
    public boolean startDrawerModeSettingTag(BackupRestoreContract.DrawerModeSetting info) {
        if (info == null) {
            return false;
        }
        try {
            this.mSerializer.text(LINE_SEPARATOR);
            this.mSerializer.startTag("", "DRAWER_MODE_SETTING");
            this.mSerializer.attribute("", "add_app_to_workspace", toString(info.mAddAppToWorkSpace));
            this.mSerializer.attribute("", "show_indicate_app", toString(info.mShowIndicateApp));
            this.mSerializer.endTag("", "DRAWER_MODE_SETTING");
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "startModeParameterTag " + e.getMessage());
            return false;
        }
    }

    /**
     * Writes a complete MODE_PARAMETERS element with the grid size, opened and closed in one call.
     * A null parameter writes nothing and returns false.
     */
    public boolean startModeParameterTag(BackupRestoreContract.LayoutParameter info) {
        if (info == null) {
            return false;
        }
        // The helper receives the current counts and a zero-filled array, and whatever it leaves
        // in the two arrays is what gets written. Because it runs outside the try block, an
        // exception from it is not caught here.
        int[] newCellCountXY = {info.mCellXCount, info.mCellYCount};
        int[] oldCellCountXY = new int[2];
        LayoutBackupHelper.checkCellCountCompatibility(newCellCountXY, oldCellCountXY);
        try {
            this.mSerializer.text(LINE_SEPARATOR);
            this.mSerializer.startTag("", "MODE_PARAMETERS");
            this.mSerializer.attribute("", "cellCountX", toString(newCellCountXY[0]));
            this.mSerializer.attribute("", "cellCountY", toString(newCellCountXY[1]));
            // Each _OS8 attribute is written only when its slot is above zero. For example, if the
            // helper leaves {0, 5}, only cellCountY_OS8="5" appears, and if it leaves both zero,
            // neither does.
            if (oldCellCountXY[0] > 0) {
                this.mSerializer.attribute("", "cellCountX_OS8", toString(oldCellCountXY[0]));
            }
            if (oldCellCountXY[1] > 0) {
                this.mSerializer.attribute("", "cellCountY_OS8", toString(oldCellCountXY[1]));
            }
            this.mSerializer.endTag("", "MODE_PARAMETERS");
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "startModeParameterTag " + e.getMessage());
            return false;
        }
    }

    /**
     * Opens the section element for type: 0 SCREENS, 1 APPLICATIONS, 2 SHORTCUTS, 3 FOLDERS, 4
     * WIDGETS, 5 CARD, 6 URL_SHORTCUTS, with codes 1 to 6 matching the item codes of
     * addOneItemRecord. The section stays open until endOneTypeLayoutRecordTag is called with the
     * same code. An unknown type writes only the line break and indent and still returns true.
     */
    public boolean startOneTypeLayoutRecordTag(int type) {
        try {
            addNewlineAndIndent(SUPER_TAG_INDENT);
            switch (type) {
                case 0:
                    this.mSerializer.startTag("", "SCREENS");
                    break;
                case 1:
                    this.mSerializer.startTag("", "APPLICATIONS");
                    break;
                case 2:
                    this.mSerializer.startTag("", "SHORTCUTS");
                    break;
                case 3:
                    this.mSerializer.startTag("", "FOLDERS");
                    break;
                case 4:
                    this.mSerializer.startTag("", "WIDGETS");
                    break;
                case 5:
                    this.mSerializer.startTag("", "CARD");
                    break;
                case 6:
                    this.mSerializer.startTag("", "URL_SHORTCUTS");
                    break;
            }
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "startOneTypeLayoutRecordTag, type = " + type + " error, e: " + e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * These overloads write int and long values in decimal through Integer and Long, and booleans
     * as true or false. Which overload runs follows the declared type of each getter or field
     * passed in.
     */
    private static String toString(int value) {
        return Integer.toString(value);
    }

    private static String toString(long value) {
        return Long.toString(value);
    }

    private static String toString(boolean value) {
        return Boolean.toString(value);
    }
}
