/*
 * Converts a backup layout XML string into a BackupDataModel by walking it with a pull parser and
 * sending each start tag, by name, to a helper that reads its attributes. Screen tags become
 * ScreenInfo objects. Item tags (application, shortcut, folder, widget, url_shortcut, card) become
 * BackupItemInfo objects gathered into per-kind lists. MODE_PARAMETERS and DRAWER_MODE_SETTING set
 * grid size and drawer options directly on the model. The helpers only read attributes of the
 * current start tag and never advance the parser, so only the main loop's next() call moves
 * through the document.
 */
package com.android.launcher.backup;

import android.util.SparseArray;

import com.android.common.debug.LogUtils;
import com.android.launcher.backup.BackupRestoreContract.BackupItemInfo;
import com.android.launcher.backup.BackupRestoreContract.DrawerModeSetting;
import com.android.launcher.backup.BackupRestoreContract.LayoutParameter;
import com.android.launcher.backup.BackupRestoreContract.ScreenInfo;
import com.android.launcher.mode.LauncherModeManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import logging.LogHelper;

/**
 * This class is parse a XML file to Model.
 *
 */
public class LayoutXMLParser {
    private static final String TAG = "LayoutXMLParser";
    /**
     * Starts from the launcher's default for adding new apps to the workspace and from false for
     * showing indicated apps, so a tag that lacks either attribute keeps that default.
     * Boolean.parseBoolean returns false for any text other than "true" (ignoring case), so this
     * method never throws on bad values.
     */
    private static DrawerModeSetting parseDrawerModeSetting(XmlPullParser parser) {
        boolean isAddToWorkSpace = LauncherModeManager.isDefaultAddNewAppsToWorkspaceInDrawerMode();
        boolean isShowApp = false;
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if ("add_app_to_workspace".equals(name)) {
                isAddToWorkSpace = Boolean.parseBoolean(value);
            } else if ("show_indicate_app".equals(name)) {
                isShowApp = Boolean.parseBoolean(value);
            }
        }
        LogUtils.d(TAG, "parseDrawerModeSetting: isAddToWorkSpace: " + isAddToWorkSpace
                + ", isShowApp: " + isShowApp);
        return new DrawerModeSetting(isShowApp, isAddToWorkSpace);
    }

    /**
     * Non-numeric attribute values throw NumberFormatException, which parseXmlContent catches and
     * turns into a null model; unknown attributes are ignored.
     */
    private static LayoutParameter parseLayoutParameter(XmlPullParser parser) {
        final int count = parser.getAttributeCount();
        int cellCountX = 0;
        int cellCountY = 0;
        int cellCountOs8X = 0;
        int cellCountOs8Y = 0;
        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if ("cellCountX".equals(name)) {
                cellCountX = Integer.parseInt(value);
            } else if ("cellCountY".equals(name)) {
                cellCountY = Integer.parseInt(value);
            } else if ("cellCountX_OS8".equals(name)) {
                cellCountOs8X = Integer.parseInt(value);
            } else if ("cellCountY_OS8".equals(name)) {
                cellCountOs8Y = Integer.parseInt(value);
            }
        }
        // The _OS8 dimensions win when positive: cellCountX=4 with cellCountX_OS8=5 gives 5
        // columns, while cellCountX_OS8=0 or absent falls back to 4.
        int newCellCountX = cellCountOs8X > 0 ? cellCountOs8X : cellCountX;
        int newCellCountY = cellCountOs8Y > 0 ? cellCountOs8Y : cellCountY;
        // Returns null when either dimension ends up 0, and the caller stores that null on the
        // model as is.
        if (newCellCountX == 0 || newCellCountY == 0) {
            LogUtils.w(TAG, "parseLayoutParameter: Check cellCountX: "
                    + newCellCountX + ", cellCountY: " + newCellCountY);
            return null;
        }
        return new LayoutParameter(newCellCountX, newCellCountY);
    }

    /**
     * Copies each recognised attribute into a fresh BackupItemInfo; unrecognised attributes are
     * skipped and absent ones keep the constructor's values. "screenId" fills the old screen id
     * while "screen" fills the screen id, and "restored" fills the status. Numeric parse failures
     * propagate to parseXmlContent.
     */
    private static BackupItemInfo parseOneItemInfo(XmlPullParser parser) {
        BackupItemInfo backupItemInfo = new BackupItemInfo();
        int count = parser.getAttributeCount();
        String name;
        String value;
        for (int i = 0; i < count; i++) {
            name = parser.getAttributeName(i);
            value = parser.getAttributeValue(i);
            if ("_id".equals(name)) {
                backupItemInfo.setId(Long.parseLong(value));
            } else if ("title".equals(name)) {
                backupItemInfo.setTitle(value);
            } else if ("intent".equals(name)) {
                backupItemInfo.setIntent(value);
            } else if ("packageName".equals(name)) {
                backupItemInfo.setPackageName(value);
            } else if ("className".equals(name)) {
                backupItemInfo.setClassName(value);
            } else if ("container".equals(name)) {
                backupItemInfo.setContainer(Integer.parseInt(value));
            } else if ("screenId".equals(name)) {
                backupItemInfo.setOldScreenId(Integer.parseInt(value));
            } else if ("screen".equals(name)) {
                backupItemInfo.setScreenId(Integer.parseInt(value));
            } else if ("cellX".equals(name)) {
                backupItemInfo.setCellX(Integer.parseInt(value));
            } else if ("cellY".equals(name)) {
                backupItemInfo.setCellY(Integer.parseInt(value));
            } else if ("spanX".equals(name)) {
                backupItemInfo.setSpanX(Integer.parseInt(value));
            } else if ("spanY".equals(name)) {
                backupItemInfo.setSpanY(Integer.parseInt(value));
            } else if ("rank".equals(name)) {
                backupItemInfo.setRank(Integer.parseInt(value));
            } else if ("appWidgetId".equals(name)) {
                backupItemInfo.setAppWidgetId(Integer.parseInt(value));
            } else if ("iconType".equals(name)) {
                backupItemInfo.setIconType(Integer.parseInt(value));
            } else if ("iconPackage".equals(name)) {
                backupItemInfo.setIconPackage(value);
            } else if ("iconResource".equals(name)) {
                backupItemInfo.setIconResource(value);
            } else if ("user_id".equals(name)) {
                backupItemInfo.setUserId(Integer.parseInt(value));
            } else if ("profileId".equals(name)) {
                backupItemInfo.setProfileId(Integer.parseInt(value));
            } else if ("restored".equals(name)) {
                backupItemInfo.setStatus(Integer.parseInt(value));
            } else if ("appWidgetProvider".equals(name)) {
                backupItemInfo.setAppWidgetProvider(value);
            } else if ("card_type".equals(name)) {
                backupItemInfo.setCardType(Integer.parseInt(value));
            } else if ("recommendId".equals(name)) {
                backupItemInfo.setRecommendId(Integer.parseInt(value));
            }
        }
        return backupItemInfo;
    }

    private static ScreenInfo parseOneScreenInfo(XmlPullParser parser) {
        int count = parser.getAttributeCount();
        // -1 marks "not found" for both values and is also what reaches the ScreenInfo when an
        // attribute is absent.
        int id = -1;
        int rank = -1;
        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            // "new_id" and "screenRank" always overwrite, while legacy "screenId" (converted
            // through LayoutRestoreHelper) and "screenNum" only fill a still-unset value, so the
            // newer attributes win regardless of order: screenNum=2 then screenRank=3 gives rank
            // 3, and screenRank=3 then screenNum=2 also gives 3.
            switch (name) {
                case "screenId":
                    if (id == -1) {
                        id = LayoutRestoreHelper.convertOldScreenIdToNewId(
                                Integer.parseInt(value));
                    }
                    break;
                case "screenNum":
                    if (rank == -1) {
                        rank = Integer.parseInt(value);
                    }
                    break;
                case "new_id":
                    id = Integer.parseInt(value);
                    break;
                case "screenRank":
                    rank = Integer.parseInt(value);
                    break;
                default:
                    break;
            }
        }
        // A missing id or rank is only logged; the ScreenInfo is still returned with -1 in that
        // slot.
        if (id == -1 || rank == -1) {
            LogUtils.w(TAG, "can not parse new id or rank! id = " + id + ", rank = " + rank);
        }
        // Only the last two arguments, id and rank, come from the XML; the first three are always
        // -1 here.
        return new ScreenInfo(-1, -1, -1, id, rank);
    }

    /**
     * Parses backup layout XML into a model.
     *
     * @param xmlContent the XML text.
     * @return the parsed model, or null if parsing failed.
     */
    public static BackupDataModel parseXmlContent(String xmlContent) {
        BackupDataModel model = new BackupDataModel();
        // Keys: 0 screens, 1 applications, 2 shortcuts, 3 folders, 4 widgets, 5 cards, 6 URL
        // shortcuts.
        SparseArray<List> map = new SparseArray<>();
        List<ScreenInfo> screenInfos = new ArrayList<>();
        List<BackupItemInfo> appInfos = new ArrayList<>();
        List<BackupItemInfo> shortcutInfos = new ArrayList<>();
        List<BackupItemInfo> folderInfos = new ArrayList<>();
        List<BackupItemInfo> widgetInfos = new ArrayList<>();
        List<BackupItemInfo> urlShortcutInfos = new ArrayList<>();
        List<BackupItemInfo> cardInfos = new ArrayList<>();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            StringReader reader = new StringReader(xmlContent);
            parser.setInput(reader);
            int type = parser.getEventType();
            // Begins at START_DOCUMENT and calls next() once per pass, so every start tag is seen
            // in document order; nested tags still land in the flat per-kind lists.
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("screen".equals(name)) {
                        screenInfos.add(parseOneScreenInfo(parser));
                    } else if ("application".equals(name)) {
                        BackupItemInfo info = parseOneItemInfo(parser);
                        // Only application items get an explicit item type (0) here; other kinds
                        // keep the type left by the BackupItemInfo constructor.
                        info.setItemType(0);
                        appInfos.add(info);
                    } else if ("shortcut".equals(name)) {
                        shortcutInfos.add(parseOneItemInfo(parser));
                    } else if ("folder".equals(name)) {
                        folderInfos.add(parseOneItemInfo(parser));
                    } else if ("widget".equals(name)) {
                        widgetInfos.add(parseOneItemInfo(parser));
                    } else if ("MODE_PARAMETERS".equals(name)) {
                        LayoutParameter layoutParameter = parseLayoutParameter(parser);
                        // A later MODE_PARAMETERS tag replaces an earlier one, and a null result
                        // clears it.
                        model.setLayoutParameter(layoutParameter);
                    } else if ("DRAWER_MODE_SETTING".equals(name)) {
                        DrawerModeSetting drawerModeSetting = parseDrawerModeSetting(parser);
                        model.setDrawerModeSetting(drawerModeSetting);
                    } else if ("url_shortcut".equals(name)) {
                        urlShortcutInfos.add(parseOneItemInfo(parser));
                    } else if ("card".equals(name)) {
                        cardInfos.add(parseOneItemInfo(parser));
                    }
                }
                type = parser.next();
            }
            // Lists are stored even when empty, so every one of the seven keys is present in a
            // returned model.
            map.put(0, screenInfos);
            map.put(1, appInfos);
            map.put(2, shortcutInfos);
            map.put(3, folderInfos);
            map.put(4, widgetInfos);
            map.put(6, urlShortcutInfos);
            map.put(5, cardInfos);
            // Raw cast so the list-of-mixed-types map fits the model's setter signature.
            model.setLayoutMap((SparseArray) map);
        } catch (Exception e) {
            LogHelper.logException("parseXmlContent error occur, e: ", e, TAG);
            // Any failure, such as malformed XML, a null xmlContent or a non-numeric attribute,
            // yields null rather than a partly filled model.
            model = null;
        }
        return model;
    }
}
