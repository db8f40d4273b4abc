/*
 * Builds one layout document in memory with an XmlSerializer that writes into a StringWriter.
 * startHeaderLayoutVisualizationInfoTag must be called first to bind the output and open the root
 * favorites tag. addOneItemData then appends one element per item, and endHeaderLayoutInfoTag
 * closes the root and the document and flushes the writer, after which getXmlInputString returns
 * the text. Each element is preceded by a comment holding the item's title. Attributes go on
 * separate indented lines because the line break and indent are folded into each attribute name.
 * An instance serves one document, since neither the serializer nor the writer is ever reset.
 */
package com.android.launcher.backup.backup.layoutvisualization;

import android.util.Xml;

import androidx.concurrent.futures.TextConcat;

import c.MessageBuilder;

import com.android.common.debug.LogUtils;
import com.android.launcher.backup.backup.LayoutXMLComposer;
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlSerializer;

import com.android.common.util.ExceptionLogger;

public class LayoutVisualizationXMLComposer {
    private static final String DEFAULT_WORKSPACE_FOR_CARDTYPE = "launcher:cardType";
    private static final String DEFAULT_WORKSPACE_FOR_CLASSNAME = "launcher:className";
    private static final String DEFAULT_WORKSPACE_FOR_CONTAINER = "launcher:container";
    private static final String DEFAULT_WORKSPACE_FOR_FOLDERTITLE = "launcher:folderTitle";
    private static final String DEFAULT_WORKSPACE_FOR_PACKAGENAME = "launcher:packageName";
    private static final String DEFAULT_WORKSPACE_FOR_SCREEN = "launcher:screen";
    private static final String DEFAULT_WORKSPACE_FOR_SPANX = "launcher:spanX";
    private static final String DEFAULT_WORKSPACE_FOR_SPANY = "launcher:spanY";
    private static final String DEFAULT_WORKSPACE_FOR_X = "launcher:x";
    private static final String DEFAULT_WORKSPACE_FOR_Y = "launcher:y";
    private static final String DEFAULT_WORKSPACE_HEADER_URL = "http://schemas.android.com/apk/res-auto/com.android.launcher3";
    private static final String DEFAULT_WORKSPACE_HEADER_XMLNS = "xmlns:launcher";
    /**
     * Three indent levels: four spaces before element tags, eight before their attributes and a
     * folder's children, and twelve before the attributes of a folder's children.
     */
    private static final String FOLDER_SUB_TAG_INDENT = "            ";
    private static final String SUB_TAG_INDENT = "        ";
    private static final String SUPER_TAG_INDENT = "    ";
    private static final String TAG = "BR-Launcher_LayoutVisualizationXMLComposer";
    /**
     * Each composer owns its serializer, which is bound to mStringWriter in the start method.
     */
    private final XmlSerializer mSerializer = Xml.newSerializer();
    private final StringWriter mStringWriter = new StringWriter();

    /**
     * Writes the line separator and then the indent as text nodes, so the next comment or tag
     * starts on a fresh indented line; a null indent produces just the line break.
     */
    private void addNewlineAndIndent(String indent) throws Exception {
        this.mSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
        XmlSerializer xmlSerializer = this.mSerializer;
        if (indent == null) {
            indent = "";
        }
        xmlSerializer.text(indent);
    }

    /**
     * The two overloads let int and long getter results be formatted by the same call.
     */
    private static String toString(long value) {
        return Long.toString(value);
    }

    private static String toString(int value) {
        return Integer.toString(value);
    }

    /**
     * Flushing pushes buffered serializer output into the writer before getXmlInputString reads
     * it. Closing a StringWriter has no effect on its buffer, so the text stays readable. An
     * IOException is only logged, and the caller still reports success.
     */
    private void closeData() {
        try {
            this.mSerializer.flush();
            this.mStringWriter.close();
        } catch (IOException e) {
            LogUtils.d(TAG, "closeData error, e = " + e);
        }
    }

    /**
     * Does nothing when the name is null, and writes a null value as an empty string. With an
     * indent, the name becomes "\r\n" + indent + name, for example a line break plus eight spaces
     * before "launcher:screen", so the attribute starts on its own indented line. With a null
     * indent, the attribute stays on the tag's line.
     */
    private void setAttribute(String indent, String name, String value) throws IOException {
        if (name != null) {
            XmlSerializer xmlSerializer = this.mSerializer;
            if (indent != null) {
                name = TextConcat.concat("\r\n", indent, name);
            }
            if (value == null) {
                value = "";
            }
            // The namespace is empty, so the "launcher:" prefix is written literally as part of
            // the name.
            xmlSerializer.attribute("", name, value);
        }
    }

    /**
     * Dispatches on itemType: 1 writes a favorite, 3 a folder, 4 an appwidget and 5 a card; any
     * other value falls through to false. A null item or a user id above 0 also gives false.
     * arrayList is used only by the folder branch, as the pool of candidate children. Any
     * exception while writing is logged and gives false, possibly after part of the element was
     * already written.
     */
    public boolean addOneItemData(int itemType, BackupItemInfo backupItemInfo, ArrayList<BackupItemInfo> arrayList) {
        if (backupItemInfo == null) {
            LogUtils.d(LayoutVisualizationXMLGenerator.TAG, "generateOneItemRecord failed: itemInfo = null");
            return false;
        } else if (backupItemInfo.getUserId() > 0) {
            LogUtils.d(LayoutVisualizationXMLGenerator.TAG, MessageBuilder.create("generateOneItemRecord failed: Is multi-user --> UserId：").append(backupItemInfo.getUserId()).toString());
            return false;
        } else if (itemType != 1) {
            if (itemType != 3) {
                if (itemType != 4) {
                    // The card is the only element that carries a cardType attribute.
                    if (itemType == 5) {
                        try {
                            addNewlineAndIndent(SUPER_TAG_INDENT);
                            this.mSerializer.comment(backupItemInfo.getTitle());
                            addNewlineAndIndent(SUPER_TAG_INDENT);
                            this.mSerializer.startTag("", "card");
                            setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CLASSNAME, backupItemInfo.getClassName());
                            setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_PACKAGENAME, backupItemInfo.getPackageName());
                            setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CARDTYPE, toString(backupItemInfo.getCardType()));
                            setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN, toString(backupItemInfo.getScreenId()));
                            setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANX, toString(backupItemInfo.getSpanX()));
                            setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANY, toString(backupItemInfo.getSpanY()));
                            setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X, toString(backupItemInfo.getCellX()));
                            setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y, toString(backupItemInfo.getCellY()));
                            this.mSerializer.endTag("", "card");
                            LogUtils.d(LayoutVisualizationXMLGenerator.TAG, "generateOneItemInfo -- itemType: card, itemInfo is " + backupItemInfo);
                            return true;
                        } catch (Exception e) {
                            LogUtils.d(TAG, "addOneItemRecord, add one url card error, e: " + e, e);
                            return false;
                        }
                    }
                } else {
                    try {
                        addNewlineAndIndent(SUPER_TAG_INDENT);
                        this.mSerializer.comment(backupItemInfo.getTitle());
                        addNewlineAndIndent(SUPER_TAG_INDENT);
                        this.mSerializer.startTag("", "appwidget");
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CLASSNAME, backupItemInfo.getClassName());
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_PACKAGENAME, backupItemInfo.getPackageName());
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN, toString(backupItemInfo.getScreenId()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANX, toString(backupItemInfo.getSpanX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANY, toString(backupItemInfo.getSpanY()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X, toString(backupItemInfo.getCellX()));
                        setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y, toString(backupItemInfo.getCellY()));
                        this.mSerializer.endTag("", "appwidget");
                        LogUtils.d(LayoutVisualizationXMLGenerator.TAG, "generateOneItemInfo -- itemType: widget, itemInfo is " + backupItemInfo);
                        return true;
                    } catch (Exception e) {
                        LogUtils.d(TAG, "addOneItemRecord, add one widget error, e: " + e, e);
                        return false;
                    }
                }
            } else {
                try {
                    // Strips non-breaking spaces from the folder title, which is used in both the
                    // comment and the folderTitle attribute. A null title throws here and lands in
                    // the catch, which returns false.
                    String replaceAll = backupItemInfo.getTitle().replaceAll("\\u00A0", "");
                    addNewlineAndIndent(SUPER_TAG_INDENT);
                    this.mSerializer.comment(replaceAll);
                    addNewlineAndIndent(SUPER_TAG_INDENT);
                    this.mSerializer.startTag("", "folder");
                    setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_FOLDERTITLE, replaceAll);
                    setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN, toString(backupItemInfo.getScreenId()));
                    setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANX, toString(backupItemInfo.getSpanX()));
                    setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SPANY, toString(backupItemInfo.getSpanY()));
                    setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X, toString(backupItemInfo.getCellX()));
                    setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y, toString(backupItemInfo.getCellY()));
                    // Starts the line for the first child, or for the closing folder tag when the
                    // folder has no children.
                    addNewlineAndIndent(SUB_TAG_INDENT);
                    // Children are found by scanning the whole list for entries whose container
                    // equals this folder's id; entries with negative containers are excluded. Each
                    // child is written as a favorite with class, package, screen, x and y, but no
                    // span. A null list throws and is handled by the catch.
                    Iterator<BackupItemInfo> it = arrayList.iterator();
                    while (it.hasNext()) {
                        BackupItemInfo next = it.next();
                        if (next.getContainer() >= 0 && next.getContainer() == backupItemInfo.getId()) {
                            this.mSerializer.comment(next.getTitle());
                            addNewlineAndIndent(SUB_TAG_INDENT);
                            this.mSerializer.startTag("", "favorite");
                            setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CLASSNAME, next.getClassName());
                            setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_PACKAGENAME, next.getPackageName());
                            setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN, toString(next.getScreenId()));
                            setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X, toString(next.getCellX()));
                            setAttribute(FOLDER_SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y, toString(next.getCellY()));
                            this.mSerializer.endTag("", "favorite");
                            addNewlineAndIndent(SUB_TAG_INDENT);
                        }
                    }
                    this.mSerializer.endTag("", "folder");
                    LogUtils.d(LayoutVisualizationXMLGenerator.TAG, "generateOneItemInfo -- itemType: folder, itemInfo is " + backupItemInfo);
                    return true;
                } catch (Exception e) {
                    LogUtils.d(TAG, "addOneItemRecord, add one folder error, e: " + e, e);
                    return false;
                }
            }
        } else {
            try {
                // A favorite with a non-negative container is written inside its folder by the
                // folder branch. Returning true here keeps it from being logged as a failure.
                if (backupItemInfo.getContainer() >= 0) {
                    return true;
                }
                addNewlineAndIndent(SUPER_TAG_INDENT);
                this.mSerializer.comment(backupItemInfo.getTitle());
                addNewlineAndIndent(SUPER_TAG_INDENT);
                this.mSerializer.startTag("", "favorite");
                setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CLASSNAME, backupItemInfo.getClassName());
                setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_PACKAGENAME, backupItemInfo.getPackageName());
                setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_SCREEN, toString(backupItemInfo.getScreenId()));
                setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_X, toString(backupItemInfo.getCellX()));
                setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_Y, toString(backupItemInfo.getCellY()));
                // Only a container of -101 gets an explicit container attribute; top-level
                // favorites with other containers omit it.
                if (backupItemInfo.getContainer() == -101) {
                    setAttribute(SUB_TAG_INDENT, DEFAULT_WORKSPACE_FOR_CONTAINER, toString(backupItemInfo.getContainer()));
                }
                this.mSerializer.endTag("", "favorite");
                LogUtils.d(LayoutVisualizationXMLGenerator.TAG, "generateOneItemInfo -- itemType: favorite, itemInfo is " + backupItemInfo);
                return true;
            } catch (Exception e) {
                LogUtils.d(TAG, "addOneItemRecord, add one favorite error, e: " + e, e);
                return false;
            }
        }
        // Reached only for item types that no branch handles.
        return false;
    }

    /**
     * Must follow the start method. It writes a final line break, closes the root favorites tag
     * and ends the document, then flushes the writer. Any exception is logged and gives false.
     */
    public boolean endHeaderLayoutInfoTag() {
        boolean result = false;
        try {
            this.mSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            this.mSerializer.endTag("", "favorites");
            this.mSerializer.endDocument();
            closeData();
            return true;
        } catch (Exception e) {
            ExceptionLogger.log("endHeaderLayoutInfoTag error, e = ", e, TAG);
            return result;
        }
    }

    /**
     * Gives the full document only after endHeaderLayoutInfoTag has flushed the serializer; before
     * that, buffered output may be missing.
     */
    public String getXmlInputString() {
        return this.mStringWriter.toString();
    }

    /**
     * Binds the serializer to the writer and starts a UTF-8 document declared not standalone. It
     * then opens the root favorites tag with its namespace declaration. Returns false on any
     * exception, and the helper records that in its success flag.
     */
    public boolean startHeaderLayoutVisualizationInfoTag() {
        boolean result = false;
        try {
            this.mSerializer.setOutput(this.mStringWriter);
            this.mSerializer.startDocument("UTF-8", false);
            this.mSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            this.mSerializer.startTag("", "favorites");
            // A null indent keeps the namespace declaration on the root tag's line.
            setAttribute((String) null, DEFAULT_WORKSPACE_HEADER_XMLNS, DEFAULT_WORKSPACE_HEADER_URL);
            if (LogUtils.isLogOpen()) {
                LogUtils.d(LayoutVisualizationXMLGenerator.TAG, "startHeaderLayoutVisualizationInfoTag -- startTag = favorites");
            }
            return true;
        } catch (Exception e) {
            ExceptionLogger.log("startHeaderLayoutVisualizationInfoTag error, e: ", e, TAG);
            return result;
        }
    }
}
