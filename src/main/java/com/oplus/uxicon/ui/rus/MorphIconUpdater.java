/*
 * Reads one XML text row, picked by its filter name, from a content provider and rebuilds
 * RusManager's morph icon items from it. The query and the parse each catch and log their own
 * errors, so a failed query leaves the current items untouched.
 */
package com.oplus.uxicon.ui.rus;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Loads the "morph_icons_whitelist" config from the ROM update provider into RusManager: one
 * item element per package, its attributes naming the MorphIconItem fields.
 */
public class MorphIconUpdater {
    private static final String TAG = "MorphIconUpdater";
    private static final Uri CONTENT_URI = Uri.parse("content://com.oplus.romupdate.provider.db/update_list");
    private static final String FILTER_NAME = "morph_icons_whitelist";

    public static void updateMorphIcons(Context context) {
        String xml = null;
        // try-with-resources closes the cursor. Only the first row's xml column is read, and a
        // missing provider or row leaves xml null.
        try (Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[]{"xml"},
                "filtername=?", new String[]{FILTER_NAME}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                xml = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.d(TAG, "query config failed: " + e);
        }
        // Returning before the clear keeps the items already held.
        if (xml == null) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // The items are cleared only once the parser has its input and are then rebuilt from
            // scratch; a parse error stops the loop and keeps the items read up to that point.
            RusManager.clear();
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Any start tag that has a pkgName attribute counts, whatever its element name;
                // every other event gets null and is skipped.
                String pkgName = type == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "pkgName") : null;
                if (pkgName == null) {
                    continue;
                }
                RusManager.MorphIconItem item = new RusManager.MorphIconItem();
                item.pkgName = pkgName;
                item.morph = valueOf(parser, "morph");
                item.shortcut = valueOf(parser, "shortcut");
                item.fgRedraw = valueOf(parser, "fgRedraw");
                RusManager.putItem(pkgName, item);
            }
        } catch (Exception e) {
            Log.d(TAG, "parse config failed: " + e);
        }
    }

    /**
     * A missing attribute becomes an empty string, so the item fields are never null.
     */
    private static String valueOf(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? "" : value;
    }
}
