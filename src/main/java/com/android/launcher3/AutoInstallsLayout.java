/*
 * Turns a layout xml into rows of the favorites table. For each child of the root, the parser
 * fills the shared mValues with container, screen and cell, then the app, widget or folder parser
 * adds the item fields, asks the callback for an id and inserts the row. mValues and mDb are
 * shared state, so loadLayout must set mDb before parsing and calls must not overlap. The desktop
 * screens that receive items are collected for the caller.
 */
package com.android.launcher3;

import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.util.IntArray;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.function.Supplier;

/**
 * Loads a workspace layout from an xml resource into the launcher database: apps (favorite),
 * folders of apps and app widgets placed at a screen and cell.
 */
public class AutoInstallsLayout {

    private static final String TAG = "AutoInstalls";

    public static final String TAG_WORKSPACE = "workspace";
    public static final String TAG_FAVORITES = "favorites";
    public static final String TAG_FAVORITE = "favorite";
    public static final String TAG_APP_ICON = "appicon";
    public static final String TAG_FOLDER = "folder";
    public static final String TAG_APPWIDGET = "appwidget";

    public static final String ATTR_CONTAINER = "container";
    public static final String ATTR_RANK = "rank";
    public static final String ATTR_PACKAGE_NAME = "packageName";
    public static final String ATTR_CLASS_NAME = "className";
    public static final String ATTR_URI = "uri";
    public static final String ATTR_TITLE = "title";
    public static final String ATTR_SCREEN = "screen";
    public static final String ATTR_X = "x";
    public static final String ATTR_Y = "y";
    public static final String ATTR_SPAN_X = "spanX";
    public static final String ATTR_SPAN_Y = "spanY";

    /** Receives the items the parser produces. */
    public interface LayoutParserCallback {
        int generateNewItemId();

        int insertAndCheck(SQLiteDatabase db, ContentValues values);
    }

    protected final Context mContext;
    protected final AppWidgetHost mAppWidgetHost;
    protected final LayoutParserCallback mCallback;
    protected final Resources mSourceRes;
    protected final Supplier<XmlPullParser> mInitialLayoutSupplier;
    /**
     * Reused for every row: each top-level node clears it, while a folder saves and restores it
     * around its children.
     */
    protected final ContentValues mValues = new ContentValues();
    /**
     * Set by loadLayout; the parse methods below need it to insert rows.
     */
    protected SQLiteDatabase mDb;

    public AutoInstallsLayout(Context context, AppWidgetHost appWidgetHost,
            LayoutParserCallback callback, Resources res, int layoutId) {
        // The parser is only created when loadLayout calls the supplier.
        this(context, appWidgetHost, callback, res, () -> res.getXml(layoutId));
    }

    public AutoInstallsLayout(Context context, AppWidgetHost appWidgetHost,
            LayoutParserCallback callback, Resources res,
            Supplier<XmlPullParser> initialLayoutSupplier) {
        mContext = context;
        mAppWidgetHost = appWidgetHost;
        mCallback = callback;
        mSourceRes = res;
        mInitialLayoutSupplier = initialLayoutSupplier;
    }

    /** A layout given by another app on the device; the launcher knows none. */
    public static AutoInstallsLayout get(Context context, AppWidgetHost appWidgetHost,
            LayoutParserCallback callback) {
        return null;
    }

    /** Loads the layout; returns the number of items added. screenIds gets the screens used. */
    public int loadLayout(SQLiteDatabase db, IntArray screenIds) {
        mDb = db;
        try {
            return parseLayout(mInitialLayoutSupplier.get(), screenIds);
        } catch (Exception e) {
            Log.e(TAG, "Error parsing layout: ", e);
            return -1;
        }
    }

    protected int parseLayout(XmlPullParser parser, IntArray screenIds)
            throws XmlPullParserException, IOException {
        // The root name is read first and then checked against itself, so any root element is
        // accepted.
        beginDocument(parser, getRootTag(parser));
        final int depth = parser.getDepth();
        int type;
        int count = 0;
        // End tags of nested elements keep the loop going; only the end tag at the root's depth,
        // or the end of the document, stops it.
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            // A folder reads its own children in parseFolder, so its apps are not seen again here.
            count += parseAndAddNode(parser, screenIds);
        }
        return count;
    }

    private String getRootTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        int type;
        // Skips the prolog up to the first start tag; on an empty document getName returns null
        // and beginDocument then throws.
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            // Empty
        }
        return parser.getName();
    }

    /** Adds one item (or folder) node; returns the number of rows added. */
    protected int parseAndAddNode(XmlPullParser parser, IntArray screenIds)
            throws XmlPullParserException, IOException {
        mValues.clear();
        int container = Favorites.CONTAINER_DESKTOP;
        String strContainer = getAttributeValue(parser, ATTR_CONTAINER);
        if (strContainer != null) {
            // Integer.parseInt throws here on a non-number, unlike the lenient helper below, so a
            // bad container aborts the whole load.
            container = Integer.parseInt(strContainer);
        }
        // A missing or malformed screen, x or y falls back to 0.
        int screenId = parseInt(getAttributeValue(parser, ATTR_SCREEN), 0);
        mValues.put(Favorites.CONTAINER, container);
        mValues.put(Favorites.SCREEN, screenId);
        mValues.put(Favorites.CELLX, parseInt(getAttributeValue(parser, ATTR_X), 0));
        mValues.put(Favorites.CELLY, parseInt(getAttributeValue(parser, ATTR_Y), 0));

        String tag = parser.getName();
        int added;
        if (TAG_FOLDER.equals(tag)) {
            added = parseFolder(parser);
        } else if (TAG_APPWIDGET.equals(tag)) {
            added = parseWidget(parser) >= 0 ? 1 : 0;
        } else {
            added = parseApp(parser) >= 0 ? 1 : 0;
        }
        // Only rows placed on the desktop register their screen, and each id is added once: two
        // apps on screen 2 add 2 a single time.
        if (added > 0 && container == Favorites.CONTAINER_DESKTOP && screenIds != null
                && !screenIds.contains(screenId)) {
            screenIds.add(screenId);
        }
        return added;
    }

    /**
     * Adds an app, named by package and class or by an intent uri that resolves to it; returns
     * its id or -1.
     */
    protected int parseApp(XmlPullParser parser) {
        String packageName = getAttributeValue(parser, ATTR_PACKAGE_NAME);
        String className = getAttributeValue(parser, ATTR_CLASS_NAME);
        ComponentName cn;
        // A direct component needs both names; otherwise the uri is tried.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            cn = resolveUri(getAttributeValue(parser, ATTR_URI));
            if (cn == null) {
                return -1;
            }
        } else {
            cn = new ComponentName(packageName, className);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(cn)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The activity's class name is stored as the title.
        return addShortcut(cn.getClassName(), intent, Favorites.ITEM_TYPE_APPLICATION);
    }

    /**
     * The launcher activity of the app that handles the intent uri by default, or null when
     * none does or the user has not chosen one (the system's chooser would answer).
     */
    protected ComponentName resolveUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            // MATCH_DEFAULT_ONLY limits the match to activities in the default category.
            ResolveInfo resolved = pm.resolveActivity(Intent.parseUri(uri, Intent.URI_INTENT_SCHEME),
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (resolved == null || resolved.activityInfo == null
                    || "android".equals(resolved.activityInfo.packageName)) {
                return null;
            }
            // The handling package's launcher activity is used, not the resolved activity itself.
            Intent launch = pm.getLaunchIntentForPackage(resolved.activityInfo.packageName);
            return launch == null ? null : launch.getComponent();
        } catch (URISyntaxException e) {
            Log.w(TAG, "Bad intent uri in the layout: " + uri, e);
            return null;
        }
    }

    /** Adds an app widget row (the widget id is bound when the item is loaded). */
    protected int parseWidget(XmlPullParser parser) {
        String packageName = getAttributeValue(parser, ATTR_PACKAGE_NAME);
        String className = getAttributeValue(parser, ATTR_CLASS_NAME);
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return -1;
        }
        // Spans default to 1x1 when absent or not numeric.
        mValues.put(Favorites.SPANX, parseInt(getAttributeValue(parser, ATTR_SPAN_X), 1));
        mValues.put(Favorites.SPANY, parseInt(getAttributeValue(parser, ATTR_SPAN_Y), 1));
        mValues.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPWIDGET);
        mValues.put(Favorites.APPWIDGET_ID, -1);
        // flattenToString gives the package/class form of the provider.
        mValues.put(Favorites.APPWIDGET_PROVIDER,
                new ComponentName(packageName, className).flattenToString());
        mValues.put(Favorites._ID, mCallback.generateNewItemId());
        // Returns the callback's result, which parseAndAddNode only compares with 0.
        return mCallback.insertAndCheck(mDb, mValues);
    }

    /** Adds a folder and the apps in it; returns the number of rows added. */
    protected int parseFolder(XmlPullParser parser) throws XmlPullParserException, IOException {
        String title = getAttributeValue(parser, ATTR_TITLE);
        // A missing title is stored as an empty string, not null.
        mValues.put(Favorites.TITLE, title == null ? "" : title);
        mValues.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_FOLDER);
        mValues.put(Favorites.SPANX, 1);
        mValues.put(Favorites.SPANY, 1);
        mValues.put(Favorites._ID, mCallback.generateNewItemId());
        // The callback's result becomes the container of the children, so it must be the new row's
        // id.
        int folderId = mCallback.insertAndCheck(mDb, mValues);
        // A failed folder insert counts as zero rows.
        if (folderId < 0) {
            return 0;
        }
        // Copy taken before the children overwrite mValues, restored at the end so the caller sees
        // the folder's values.
        ContentValues folderValues = new ContentValues(mValues);
        int count = 1;
        int rank = 0;
        final int depth = parser.getDepth();
        int type;
        // Reads until the folder's own end tag; every start tag inside is parsed as an app.
        while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            mValues.clear();
            mValues.put(Favorites.CONTAINER, folderId);
            // Ranks follow document order, and a failed app does not use one up: apps A, a bad
            // entry and B get ranks 0 and 1.
            mValues.put(Favorites.RANK, rank);
            if (parseApp(parser) >= 0) {
                count++;
                rank++;
            }
        }
        mValues.clear();
        mValues.putAll(folderValues);
        // The count includes the folder row itself, so a folder with two apps returns 3.
        return count;
    }

    protected int addShortcut(String title, Intent intent, int type) {
        // The id is generated before the insert; if the insert fails, -1 is returned instead.
        int id = mCallback.generateNewItemId();
        // The intent is stored as a string through toUri(0).
        mValues.put(Favorites.INTENT, intent.toUri(0));
        mValues.put(Favorites.TITLE, title);
        mValues.put(Favorites.ITEM_TYPE, type);
        mValues.put(Favorites.SPANX, 1);
        mValues.put(Favorites.SPANY, 1);
        mValues.put(Favorites._ID, id);
        if (mCallback.insertAndCheck(mDb, mValues) < 0) {
            return -1;
        } else {
            return id;
        }
    }

    /**
     * Lenient: null, empty or non-numeric input gives def, so "3" gives 3 and "x" gives def.
     */
    private static int parseInt(String value, int def) {
        if (TextUtils.isEmpty(value)) return def;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Moves the parser to the first element, which must have the given name. */
    public static void beginDocument(XmlPullParser parser, String firstElementName)
            throws XmlPullParserException, IOException {
        int type;
        // Starts from the current event, so a parser already on a start tag does not move.
        while ((type = parser.getEventType()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            parser.next();
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        if (!parser.getName().equals(firstElementName)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName()
                    + ", expected " + firstElementName);
        }
    }

    /** The attribute of the name, with or without the launcher namespace. */
    public static String getAttributeValue(XmlPullParser parser, String attribute) {
        // The res-auto namespaced attribute is tried first and wins when both forms are present;
        // the plain name is the fallback.
        String value = parser.getAttributeValue(
                "http://schemas.android.com/apk/res-auto/com.android.launcher3", attribute);
        if (value == null) {
            value = parser.getAttributeValue(null, attribute);
        }
        return value;
    }
}
