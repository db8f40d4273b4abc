/*
 * Builds, in memory, a launcher-layout XML string that shows a desktop layout. One XmlSerializer
 * writes into one StringWriter, and both live for the whole object. Callers must first call
 * startHeaderLayoutVisualizationInfoTag, which binds the serializer to the writer and opens the
 * favorites root. They then call addOneItemData once per item, then endHeaderLayoutInfoTag to
 * close the root and flush, and finally read the text with getXmlInputString. addOneItemData picks
 * a tag by its flag, writes the title as an XML comment and the placement as attributes, and nests
 * container children found in the full item list by matching container to the parent's id.
 */
package com.android.launcher.backup.backrestore.layoutvisualization;

import android.content.Intent;
import android.util.Xml;

import androidx.compose.runtime.JoinAndIntPairAppender;
import androidx.fragment.app.LineAndLogHelper;

import com.android.launcher.backup.backrestore.backup.LayoutXMLComposer;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.oplus.basecommon.log.LogUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * 该类将桌面布局生成可视化的 XML。
 */
public class LayoutVisualizationXMLComposer {

    /**
     * Log tag shared by every debug and warning line in this class.
     */
    private static final String TAG = "BR-Launcher_LayoutVisualizationXMLComposer";

    /**
     * Shared serializer that every method writes through; its output is bound only in
     * startHeaderLayoutVisualizationInfoTag, so every other write depends on that call having run
     * first.
     */
    private final XmlSerializer mSerializer;
    /**
     * Sink for all serialized text; getXmlInputString reads it and closeData closes it, and
     * closing a StringWriter leaves its buffer readable.
     */
    private final StringWriter mStringWriter;

    /**
     * Name and value of the attribute placed on the root favorites tag, declaring the launcher
     * prefix that every attribute key below carries.
     */
    private final static String DEFAULT_WORKSPACE_HEADER_XMLNS = "xmlns:launcher";
    private final static String DEFAULT_WORKSPACE_HEADER_URL = "http://schemas.android.com/apk/res-auto/com.android.launcher3";

    /**
     * Qualified attribute names, passed to the serializer as whole names with an empty namespace
     * rather than as namespace plus local name.
     */
    private static final String DEFAULT_WORKSPACE_FOR_TITLE = "launcher:title";
    private static final String DEFAULT_WORKSPACE_FOR_CONTAINER = "launcher:container";
    private static final String DEFAULT_WORKSPACE_FOR_SCREEN = "launcher:screen";
    /**
     * curSpanX and curSpanY always carry the item's own span, while the plain spanX and spanY keys
     * may be clamped to 1 in the favorite, folder, container and stack branches.
     */
    private static final String DEFAULT_WORKSPACE_FOR_CUR_SPANX = "launcher:curSpanX";
    private static final String DEFAULT_WORKSPACE_FOR_CUR_SPANY = "launcher:curSpanY";

    private static final String DEFAULT_WORKSPACE_FOR_X = "launcher:x";
    private static final String DEFAULT_WORKSPACE_FOR_Y = "launcher:y";

    private final static String DEFAULT_WORKSPACE_FOR_PACKAGENAME = "launcher:packageName";
    private final static String DEFAULT_WORKSPACE_FOR_CLASSNAME = "launcher:className";

    private static final String DEFAULT_WORKSPACE_FOR_OPTIONS = "launcher:options";

    private static final String DEFAULT_WORKSPACE_FOR_RANK = "launcher:rank";

    private static final String DEFAULT_WORKSPACE_FOR_SPANX = "launcher:spanX";
    private static final String DEFAULT_WORKSPACE_FOR_SPANY = "launcher:spanY";

    private static final String DEFAULT_WORKSPACE_FOR_FOLDERTITLE = "launcher:folderTitle";

    private static final String DEFAULT_WORKSPACE_FOR_CARDTYPE = "launcher:cardType";
    private static final String DEFAULT_WORKSPACE_FOR_USER_ID = "launcher:userId";
    private static final String DEFAULT_WORKSPACE_FOR_SHORT_CUT_ID = "launcher:shortcutId";

    /**
     * Indent written before each top-level item's comment and tag, one level under the root.
     */
    private static final String SUPER_TAG_INDENT = "    ";
    /**
     * Indent for line breaks inside a top-level item and before its nested children; also the
     * indent passed for top-level attributes.
     */
    private static final String SUB_TAG_INDENT = "        ";

    /**
     * Attribute indent for children nested in a folder, container or stack, one level deeper than
     * SUB_TAG_INDENT.
     */
    private static final String FOLDER_SUB_TAG_INDENT = "            ";

    public LayoutVisualizationXMLComposer() {
        // Serializer and writer are created unconnected; they are joined only when the start
        // method calls setOutput.
        mSerializer = Xml.newSerializer();
        mStringWriter = new StringWriter();
    }

    /**
     * Starts the document and the favorites tag.
     */
    public boolean startHeaderLayoutVisualizationInfoTag() {
        // Stays false unless every write below succeeds; any exception is logged as a warning and
        // leaves it false.
        boolean succeed = false;
        try {
            mSerializer.setOutput(mStringWriter);
            // UTF-8 with standalone false; the separator written next puts the root tag on its own
            // line.
            mSerializer.startDocument("UTF-8", false);
            mSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            mSerializer.startTag("", "favorites");
            // A null indent passes the key through unchanged, so the root gets a plain attribute
            // with this name.
            setAttribute(null, DEFAULT_WORKSPACE_HEADER_XMLNS, DEFAULT_WORKSPACE_HEADER_URL);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "startHeaderLayoutVisualizationInfoTag -- startTag = favorites");
            }
            // Set only after the root tag and its attribute are both written, so true means the
            // document is open and ready for items.
            succeed = true;
        } catch (Exception e) {
            LineAndLogHelper.logWarning("startHeaderLayoutVisualizationInfoTag error, e: ", TAG, e);
        }
        return succeed;
    }

    /**
     * End the layout information of this layout.
     */
    public boolean endHeaderLayoutInfoTag() {
        // Same success pattern as the start method: false on any exception, after a warning.
        boolean succeeded = false;
        try {
            // End the favorites tag
            mSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            // This end tag must match the favorites tag opened by the start method, so it relies
            // on every item tag having been closed.
            mSerializer.endTag("", "favorites");
            mSerializer.endDocument();
            // Runs only after endDocument succeeds; IO errors inside closeData are logged there
            // and do not turn this result to false.
            closeData();
            succeeded = true;
        } catch (Exception e) {
            LineAndLogHelper.logWarning("endHeaderLayoutInfoTag error, e = ", TAG, e);
        }
        return succeeded;
    }

    /**
     * Returns the composed XML.
     *
     * @return the XML written so far
     */
    public String getXmlInputString() {
        // Can be read at any time, but before endHeaderLayoutInfoTag the text lacks the closing
        // root tag and may miss output the serializer has not flushed yet.
        return mStringWriter.toString();
    }

    /**
     * Set attributes for tags.
     */
    private void setAttribute(String indent, String key, String value) throws IOException {
        // A null key writes no attribute at all and a null value is written as an empty string.
        // With an indent, the name handed to the serializer is the result of
        // JoinAndIntPairAppender.join on "\r\n", the indent and the key; without one it is the
        // bare key.
        if (key != null) {
            mSerializer.attribute("", indent != null ? JoinAndIntPairAppender.join("\r\n", indent,
                            key) : key, value == null ? "" : value);
        }
    }

    /**
     * Type conversion: integer numbers are converted to strings.
     */
    private static String toString(int val) {
        // Overloads let int and long getters share one toString call form when building attribute
        // values.
        return Integer.toString(val);
    }

    /**
     * Type conversion: integer numbers are converted to strings.
     */
    private static String toString(long val) {
        return Long.toString(val);
    }

    private void closeData() {
        try {
            // Flush comes before close so that any text still held by the serializer reaches the
            // writer; IOException is only logged.
            mSerializer.flush();
            mStringWriter.close();
        } catch (IOException e) {
            LogUtils.d(TAG, "closeData error, e = " + e);
        }
    }

    /**
     * Writes a line break followed by the given indent.
     */
    private void addNewlineAndIndent(String indent) throws Exception {
        // Lays out the output between elements; a null indent writes only the line separator.
        mSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
        mSerializer.text(indent == null ? "" : indent);
    }

    /**
     * Adds the XML of one item to the layout.
     */
    public boolean addOneItemData(final int isTypeCollectFlag,
                                  final BackupRestoreContract.BackupItemInfo itemInfo,
                                  final ArrayList<BackupRestoreContract.BackupItemInfo> items) {
        // Null items and items whose userId is above 0 return false before anything is written, so
        // they leave no partial output; userId 0 or below goes on.
        if (itemInfo == null) {
            LogUtils.d(TAG, "generateOneItemRecord failed: itemInfo = null");
            return false;
        } else if (itemInfo.getUserId() > 0) {
            LogUtils.d(TAG, "generateOneItemRecord failed: Is multi-user --> UserId：" + itemInfo.getUserId());
            return false;
        }
        // The flag selects the tag to write; values 1, 4, 3, 5, 8 and 7 have branches and any
        // other value falls through to return false without writing. Each branch writes only when
        // container is negative; an item whose container is 0 or more writes nothing yet returns
        // true, because it is written inside its parent's branch by the scan over items.
        switch (isTypeCollectFlag) {
            case 1:
                try {
                    if (itemInfo.getContainer() < 0) {
                        // Order is break, title comment, break, tag, so each item's title appears
                        // as an XML comment on the line above its element.
                        addNewlineAndIndent(SUPER_TAG_INDENT);
                        mSerializer.comment(itemInfo.getTitle());
                        addNewlineAndIndent(SUPER_TAG_INDENT);
                        mSerializer.startTag("", "favorite");
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CLASSNAME, itemInfo.getClassName());
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_PACKAGENAME, itemInfo.getPackageName());
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN,
                                toString(itemInfo.getScreenId()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CUR_SPANX,
                                toString(itemInfo.getSpanX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CUR_SPANY,
                                toString(itemInfo.getSpanY()));
                        // Example: a 2x1 item writes curSpanX 2 and curSpanY 1 but spanX 1 and
                        // spanY 1; a 1x1 item writes its own 1 and 1, so spanX and spanY never
                        // exceed 1 here.
                        boolean isHaveSpan = itemInfo.getSpanX() > 1
                                || itemInfo.getSpanY() > 1;
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANX,
                                isHaveSpan ? toString(1)
                                        : toString(itemInfo.getSpanX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANY,
                                isHaveSpan ? toString(1)
                                        : toString(itemInfo.getSpanY()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X,
                                toString(itemInfo.getCellX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y,
                                toString(itemInfo.getCellY()));
                        // The container attribute is written only when container equals -101;
                        // other negative containers produce no container attribute.
                        if (itemInfo.getContainer() == -101) {
                            setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CONTAINER,
                                    toString(itemInfo.getContainer()));
                        }
                        // The data is done. End the tag.
                        mSerializer.endTag("", "favorite");
                        LogUtils.d(TAG, "generateOneItemInfo -- itemType: favorite, itemInfo is " + itemInfo);
                    }
                } catch (Exception e) {
                    // Returns false, but whatever was serialized before the failure stays in the
                    // writer, possibly leaving an unclosed element in the shared document.
                    LogUtils.d(TAG, "addOneItemRecord, add one favorite error, e: " + e, e);
                    return false;
                }
                return true;
            case 4:
                try {
                    if (itemInfo.getContainer() < 0) {
                        addNewlineAndIndent(SUPER_TAG_INDENT);
                        mSerializer.comment(itemInfo.getTitle());
                        addNewlineAndIndent(SUPER_TAG_INDENT);
                        // The appwidget element writes spanX and spanY unchanged, with no curSpan
                        // or container attributes.
                        mSerializer.startTag("", "appwidget");
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CLASSNAME, itemInfo.getClassName());
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_PACKAGENAME, itemInfo.getPackageName());
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN,
                                toString(itemInfo.getScreenId()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANX,
                                toString(itemInfo.getSpanX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANY,
                                toString(itemInfo.getSpanY()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X,
                                toString(itemInfo.getCellX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y,
                                toString(itemInfo.getCellY()));
                        // The data is done. End the tag.
                        mSerializer.endTag("", "appwidget");
                        LogUtils.d(TAG, "generateOneItemInfo -- itemType: widget, itemInfo is " + itemInfo);
                    }
                } catch (Exception e) {
                    LogUtils.d(TAG, "addOneItemRecord, add one widget error, e: " + e, e);
                    return false;
                }
                return true;
            case 3:
                try {
                    if (itemInfo.getContainer() < 0) {
                        // Removes every U+00A0 non-breaking space from the title, and the result
                        // is used for both the comment and folderTitle; a null title throws here
                        // and the branch returns false.
                        final String folderName = itemInfo.getTitle().replaceAll("\\u00A0", "");
                        addNewlineAndIndent(SUPER_TAG_INDENT);
                        mSerializer.comment(folderName);
                        addNewlineAndIndent(SUPER_TAG_INDENT);
                        mSerializer.startTag("", "folder");
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_FOLDERTITLE, folderName);
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN,
                                toString(itemInfo.getScreenId()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CUR_SPANX,
                                toString(itemInfo.getSpanX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CUR_SPANY,
                                toString(itemInfo.getSpanY()));
                        // Unlike the favorite branch, the clamp depends on the spans differing: a
                        // 2x2 folder writes spanX 2 and spanY 2, while a 2x1 folder writes 1 and
                        // 1.
                        boolean isHaveSpan = itemInfo.getSpanX() != itemInfo.getSpanY();
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANX,
                                isHaveSpan ? toString(1)
                                        : toString(itemInfo.getSpanX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANY,
                                isHaveSpan ? toString(1)
                                        : toString(itemInfo.getSpanY()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X,
                                toString(itemInfo.getCellX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y,
                                toString(itemInfo.getCellY()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_OPTIONS,
                                toString(itemInfo.getOptions()));
                        // Write the items inside the folder
                        addNewlineAndIndent(SUB_TAG_INDENT);
                        // Linear scan of the whole list for each parent: children are entries
                        // whose container is 0 or more and equals this item's id, and their order
                        // follows the list. A null list throws and the branch returns false.
                        for (BackupRestoreContract.BackupItemInfo item : items) {
                            if (item.getContainer() >= 0
                                    && item.getContainer() == itemInfo.getId()) {
                                mSerializer.comment(item.getTitle());
                                addNewlineAndIndent(SUB_TAG_INDENT);
                                mSerializer.startTag("", "favorite");
                                // Folder children get only class, package, screen and cell
                                // attributes, at the deeper indent, with no span or rank.
                                setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CLASSNAME, item.getClassName());
                                setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_PACKAGENAME, item.getPackageName());
                                setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN,
                                        toString(item.getScreenId()));
                                setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X,
                                        toString(item.getCellX()));
                                setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y,
                                        toString(item.getCellY()));
                                // The data is done. End the tag.
                                mSerializer.endTag("", "favorite");
                                // Each child ends with a break at SUB_TAG_INDENT, which places the
                                // next child's comment and the closing folder tag.
                                addNewlineAndIndent(SUB_TAG_INDENT);
                            }
                        }
                        // All items of the folder have been recorded.
                        // End the folder tag and continue.
                        mSerializer.endTag("", "folder");
                        LogUtils.d(TAG, "generateOneItemInfo -- itemType: folder, itemInfo is " + itemInfo);
                    }
                } catch (Exception e) {
                    LogUtils.d(TAG, "addOneItemRecord, add one folder error, e: " + e, e);
                    return false;
                }
                return true;
            case 5:
                try {
                    if (itemInfo.getContainer() < 0) {
                        addNewlineAndIndent(SUPER_TAG_INDENT);
                        mSerializer.comment(itemInfo.getTitle());
                        addNewlineAndIndent(SUPER_TAG_INDENT);
                        // The card element adds cardType and writes its spans unchanged, with no
                        // curSpan attributes.
                        mSerializer.startTag("", "card");
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CLASSNAME, itemInfo.getClassName());
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_PACKAGENAME, itemInfo.getPackageName());
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CARDTYPE,
                                toString(itemInfo.getCardType()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN,
                                toString(itemInfo.getScreenId()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANX,
                                toString(itemInfo.getSpanX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANY,
                                toString(itemInfo.getSpanY()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X,
                                toString(itemInfo.getCellX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y,
                                toString(itemInfo.getCellY()));
                        // The data is done. End the tag.
                        mSerializer.endTag("", "card");
                        LogUtils.d(TAG, "generateOneItemInfo -- itemType: card, itemInfo is " + itemInfo);
                    }
                } catch (Exception e) {
                    LogUtils.d(TAG, "addOneItemRecord, add one url card error, e: " + e, e);
                    return false;
                }
                return true;
            case 8:
                try {
                    if (itemInfo.getContainer() < 0) {
                        // Same non-breaking-space stripping as the folder branch; the stripped
                        // title becomes the container's title attribute.
                        final String folderName = itemInfo.getTitle().replaceAll("\\u00A0", "");
                        addNewlineAndIndent(SUPER_TAG_INDENT);
                        mSerializer.comment(folderName);
                        addNewlineAndIndent(SUPER_TAG_INDENT);
                        // this is shortcuts_container
                        mSerializer.startTag("", "shortcuts_container");
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_TITLE, folderName);
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN,
                                toString(itemInfo.getScreenId()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CUR_SPANX,
                                toString(itemInfo.getSpanX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CUR_SPANY,
                                toString(itemInfo.getSpanY()));
                        // Same clamp rule as folders: equal spans are written as they are, and
                        // unequal spans both become 1.
                        boolean isHaveSpan = itemInfo.getSpanX() != itemInfo.getSpanY();
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANX,
                                isHaveSpan ? toString(1)
                                        : toString(itemInfo.getSpanX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANY,
                                isHaveSpan ? toString(1)
                                        : toString(itemInfo.getSpanY()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X,
                                toString(itemInfo.getCellX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y,
                                toString(itemInfo.getCellY()));
                        // Write the apps and shortcuts inside the container
                        addNewlineAndIndent(SUB_TAG_INDENT);
                        // Same parent-id scan; a child of itemType 0 becomes a favorite with rank,
                        // and itemType 1 becomes a shortcut. Any other type leaves only its
                        // comment and one line break.
                        for (BackupRestoreContract.BackupItemInfo item : items) {
                            if (item.getContainer() >= 0
                                    && item.getContainer() == itemInfo.getId()) {
                                mSerializer.comment(item.getTitle());
                                addNewlineAndIndent(SUB_TAG_INDENT);
                                if (item.getItemType() == 0) {
                                    mSerializer.startTag("", "favorite");
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CLASSNAME, item.getClassName());
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_PACKAGENAME, item.getPackageName());
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN, toString(item.getScreenId()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X, toString(item.getCellX()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y, toString(item.getCellY()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_RANK, toString(item.getRank()));
                                    mSerializer.endTag("", "favorite");
                                    addNewlineAndIndent(SUB_TAG_INDENT);
                                } else if (item.getItemType() == 1) {
                                    // Shortcut children write the package from getShortcutInfo
                                    // instead of getPackageName, plus their title, rank, userId
                                    // and options.
                                    mSerializer.startTag("", "shortcut");
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X, toString(item.getCellX()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y, toString(item.getCellY()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN, toString(item.getScreenId()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_PACKAGENAME,
                                            item.getShortcutInfo().getPackage());
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_TITLE, item.getTitle());
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_RANK, toString(item.getRank()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_USER_ID, toString(item.getUserId()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SHORT_CUT_ID,
                                            Intent.parseUri(item.getIntent(), 0).getStringExtra("shortcut_id"));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_OPTIONS, toString(item.getOptions()));
                                    mSerializer.endTag("", "shortcut");
                                    addNewlineAndIndent(SUB_TAG_INDENT);
                                }
                            }
                        }
                        //  The folder tag ends.
                        mSerializer.endTag("", "shortcuts_container");
                        LogUtils.d(TAG, "generateOneItemInfo -- itemType: folder, itemInfo is " + itemInfo);
                    }
                } catch (Exception e) {
                    LogUtils.d(TAG, "addOneItemRecord, add one folder error, e: " + e, e);
                    return false;
                }
                return true;
            case 7:
                try {
                    if (itemInfo.getContainer() < 0) {
                        // The stack title is used as is, without the non-breaking-space stripping
                        // applied to folders.
                        final String cardName = itemInfo.getTitle();
                        addNewlineAndIndent(SUPER_TAG_INDENT);
                        mSerializer.comment(cardName);
                        addNewlineAndIndent(SUPER_TAG_INDENT);
                        mSerializer.startTag("", "stack");
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_TITLE, cardName);
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN, toString(itemInfo.getScreenId()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANX, toString(itemInfo.getSpanX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANY, toString(itemInfo.getSpanY()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X, toString(itemInfo.getCellX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y, toString(itemInfo.getCellY()));

                        addNewlineAndIndent(SUB_TAG_INDENT);
                        // Stack children are matched by the same parent-id test and dispatched on
                        // itemType 0, 3, 5, 100 or 225; every match, of whatever type, ends with
                        // one line break.
                        for (BackupRestoreContract.BackupItemInfo item : items) {
                            if (item.getContainer() >= 0
                                    && item.getContainer() == itemInfo.getId()) {
                                mSerializer.comment(item.getTitle());
                                addNewlineAndIndent(SUB_TAG_INDENT);

                                if (item.getItemType() == 0) {
                                    mSerializer.startTag("", "favorite");
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CLASSNAME, item.getClassName());
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_PACKAGENAME, item.getPackageName());
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN, toString(item.getScreenId()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CUR_SPANX, toString(item.getSpanX()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CUR_SPANY, toString(item.getSpanY()));
                                    // The span is taken from the stack itself
                                    boolean isHaveSpan = itemInfo.getSpanX() > 1
                                            || itemInfo.getSpanY() > 1;
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANX,
                                            isHaveSpan ? toString(1)
                                                    : toString(itemInfo.getSpanX()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANY,
                                            isHaveSpan ? toString(1)
                                                    : toString(itemInfo.getSpanY()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X, toString(item.getCellX()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y, toString(item.getCellY()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_RANK, toString(item.getRank()));
                                    mSerializer.endTag("", "favorite");
                                } else if (item.getItemType() == 3) {
                                    // A nested folder strips non-breaking spaces from its own
                                    // title, not from the stack's.
                                    final String folderName = item.getTitle().replaceAll("\\u00A0", "");
                                    mSerializer.startTag("", "folder");
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_FOLDERTITLE, folderName);
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN, toString(item.getScreenId()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CUR_SPANX, toString(item.getSpanX()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CUR_SPANY, toString(item.getSpanY()));
                                    // The span is taken from the stack itself
                                    boolean isHaveSpan = itemInfo.getSpanX() != itemInfo.getSpanY();
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANX,
                                            isHaveSpan ? toString(1)
                                                    : toString(itemInfo.getSpanX()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANY,
                                            isHaveSpan ? toString(1)
                                                    : toString(itemInfo.getSpanY()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X, toString(item.getCellX()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y, toString(item.getCellY()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_RANK, toString(item.getRank()));
                                    mSerializer.endTag("", "folder");
                                } else if (item.getItemType() == 5) {
                                    mSerializer.startTag("", "appwidget");
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CLASSNAME, item.getClassName());
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_PACKAGENAME, item.getPackageName());
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN, toString(item.getScreenId()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANX, toString(item.getSpanX()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANY, toString(item.getSpanY()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X, toString(item.getCellX()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y, toString(item.getCellY()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_RANK, toString(item.getRank()));
                                    mSerializer.endTag("", "appwidget");
                                } else if (item.getItemType() == 100) {
                                    mSerializer.startTag("", "card");
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CLASSNAME, item.getClassName());
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_PACKAGENAME, item.getPackageName());
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CARDTYPE, toString(item.getCardType()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN, toString(item.getScreenId()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANX, toString(item.getSpanX()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANY, toString(item.getSpanY()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X, toString(item.getCellX()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y, toString(item.getCellY()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_RANK, toString(item.getRank()));
                                    mSerializer.endTag("", "card");
                                } else if (item.getItemType() == 225) {
                                    // this is shortcuts_container
                                    mSerializer.startTag("", "shortcuts_container");
                                    // The title attribute here is the stack's cardName, not the
                                    // child's title, while the span clamp compares the child's own
                                    // spanX and spanY.
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_TITLE, cardName);
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN, toString(item.getScreenId()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CUR_SPANX, toString(item.getSpanX()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CUR_SPANY, toString(item.getSpanY()));
                                    boolean isHaveSpan = item.getSpanX() != item.getSpanY();
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANX,
                                            isHaveSpan ? toString(1)
                                                    : toString(item.getSpanX()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANY,
                                            isHaveSpan ? toString(1)
                                                    : toString(item.getSpanY()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X, toString(item.getCellX()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y, toString(item.getCellY()));
                                    setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_RANK, toString(item.getRank()));
                                    mSerializer.endTag("", "shortcuts_container");
                                }
                                addNewlineAndIndent(SUB_TAG_INDENT);
                            }
                        }
                        // Closes the stack after the scan; when no child matched, the element
                        // holds only its attributes and a line break, and the branch still returns
                        // true.
                        mSerializer.endTag("", "stack");
                        LogUtils.d(TAG, "generateOneItemInfo -- itemType: stack, itemInfo is " + itemInfo);
                    }
                } catch (Exception e) {
                    LogUtils.d(TAG, "addOneItemRecord, add one stack error, e: " + e, e);
                    return false;
                }
                return true;
        }
        // Reached only for flag values that have no branch above.
        return false;
    }

}
