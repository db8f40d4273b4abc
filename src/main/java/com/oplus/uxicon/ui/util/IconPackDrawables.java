/*
 * Parses an icon pack's appfilter into IconKey entries held two ways: a list in file order and a
 * map by component string. load must run first, since the getters and lookups otherwise see empty
 * collections, and each load starts from empty. getIconDrawable builds the appfilter's component
 * string from a ComponentName and loads the drawable through the pack's Resources. The static
 * prepareIconPackList filters a list of candidate packs.
 */
package com.oplus.uxicon.ui.util;

import android.content.ComponentName;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The icons of an installed icon pack: its appfilter (item component="ComponentInfo{pkg/cls}"
 * drawable="name"), read from the pack's xml resources or, failing that, its assets.
 */
public class IconPackDrawables {
    private static final String TAG = "IconPackDrawables";
    private static final String APP_FILTER = "appfilter";

    /** One appfilter item; drawableId is -1 while the drawable name did not resolve. */
    public static class IconKey {
        public final String componentName;
        public final String drawableName;
        public int drawableId;

        public IconKey(String componentName, String drawableName, int drawableId) {
            this.componentName = componentName;
            this.drawableName = drawableName;
            this.drawableId = drawableId;
        }
    }

    private final String mPackName;
    /**
     * The pack's Resources; getIdentifier, getXml and the assets all resolve against it, with
     * mPackName as the package.
     */
    private final Resources mRes;
    private final ArrayList<IconKey> mItems = new ArrayList<>();
    /**
     * A LinkedHashMap keeps appfilter order. A repeated component keeps its first position but
     * maps to the last item, while the list holds both items.
     */
    private final Map<String, IconKey> mItemMap = new LinkedHashMap<>();

    /**
     * Readies the icon packs offered for the icon of originPackageName: entries without a package
     * and the app itself are dropped.
     */
    public static void prepareIconPackList(String originPackageName,
            java.util.List<android.content.pm.ApplicationInfo> iconPacks) {
        if (iconPacks == null) {
            return;
        }
        // Filters in place, so the caller's list shrinks; with a null originPackageName only the
        // null entries and those without a package are removed.
        iconPacks.removeIf(info -> info == null || info.packageName == null
                || info.packageName.equals(originPackageName));
    }

    public IconPackDrawables(String packName, Resources res) {
        mPackName = packName;
        mRes = res;
    }

    public void load() {
        // Cleared before the checks, so a skipped load leaves both collections empty rather than
        // stale; a parse error keeps what was read before it.
        mItems.clear();
        mItemMap.clear();
        if (mRes == null || TextUtils.isEmpty(mPackName)) {
            return;
        }
        InputStream in = null;
        try {
            XmlPullParser parser;
            // The xml resource wins. getIdentifier returns 0 when the pack has none, and then the
            // asset file is read instead.
            int id = mRes.getIdentifier(APP_FILTER, "xml", mPackName);
            if (id != 0) {
                parser = mRes.getXml(id);
            } else {
                in = mRes.getAssets().open(APP_FILTER + ".xml");
                parser = XmlPullParserFactory.newInstance().newPullParser();
                // A null encoding lets the parser detect it from the document.
                parser.setInput(in, null);
            }
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Only start tags named item count, even if other tags carry a component
                // attribute.
                if (type != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
                    continue;
                }
                String component = parser.getAttributeValue(null, "component");
                String drawable = parser.getAttributeValue(null, "drawable");
                // TextUtils.isEmpty covers both a missing attribute, which is null, and an empty
                // one.
                if (TextUtils.isEmpty(component) || TextUtils.isEmpty(drawable)) {
                    continue;
                }
                int drawableId = mRes.getIdentifier(drawable, "drawable", mPackName);
                // A 0 from getIdentifier becomes -1, so the drawableId <= 0 check in
                // getIconDrawable rejects unresolved names.
                IconKey key = new IconKey(component, drawable, drawableId != 0 ? drawableId : -1);
                mItems.add(key);
                mItemMap.put(component, key);
            }
        } catch (Exception e) {
            Log.e(TAG, "load " + mPackName + ": " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // nothing more to release
                }
            }
        }
    }

    public ArrayList<IconKey> getIconItems() {
        return mItems;
    }

    public Map<String, IconKey> getIconItemMap() {
        return mItemMap;
    }

    /** The pack's icon of the component; null when the pack has none. */
    public Drawable getIconDrawable(ComponentName componentName) {
        if (componentName == null) {
            return null;
        }
        // Keys are the raw component attribute. flattenToString writes the full class name, so an
        // entry in the short pkg/.Cls form does not match.
        IconKey key = mItemMap.get("ComponentInfo{" + componentName.flattenToString() + "}");
        if (key == null || key.drawableId <= 0) {
            return null;
        }
        try {
            // A null theme loads the drawable without theme attributes; an id that no longer
            // resolves throws NotFoundException, which is answered with null.
            return mRes.getDrawable(key.drawableId, null);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Falls back when the component has no entry, its drawable did not resolve, or loading it
     * failed; defaultDrawable may itself be null.
     */
    public Drawable getIconDrawableOrDefault(ComponentName componentName, Drawable defaultDrawable) {
        Drawable drawable = getIconDrawable(componentName);
        return drawable != null ? drawable : defaultDrawable;
    }
}
