/*
 * Serves settings entries to another app through a content provider. query returns category or
 * preference rows built from beans that subclasses supply. call forwards fragment lifecycle and
 * click events to overridable hooks, which answer with a Bundle. attachInfo must run first: it
 * builds the URI matcher only after the provider passes its export, URI-grant and permission
 * checks, and both getType and query route through that matcher. Every write operation is
 * rejected, so callers can only read.
 */
package com.oplus.settingsdynamic;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.widget.PrefixAndBooleanLog;

import java.util.List;

public abstract class SettingsDynamicProvider extends ContentProvider {
    private static final String TAG = "SettingsDynamicProvider";
    /**
     * Maps the authority's category path to code 1 and its preference path to code 2, with -1 for
     * anything else; it is assigned only when every check in attachInfo passes.
     */
    private UriMatcher mMatcher;

    /**
     * Used as the URI authority for both registered paths, so query and getType URIs must carry
     * this value to match.
     */
    public abstract String getAuthority();

    public abstract List<PreferenceBean> getAllPreference();

    public abstract PreferenceBean getPreference(String key);

    public abstract Bundle onCreateFragment();

    /**
     * All three write operations are final and always throw, so subclasses cannot make the data
     * writable through this provider.
     */
    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Each failed check logs and returns without calling super.attachInfo or building the
        // matcher.
        if (!info.exported) {
            Log.e(TAG, "Provider must be exported");
        } else if (!info.grantUriPermissions) {
            Log.e(TAG, "Provider must be exported");
        } else if (!PermissionUtils.isPermissionGranted(context, info.packageName)) {
            Log.e(TAG, "no permission:com.oplus.permission.safe.SETTINGS");
        } else {
            super.attachInfo(context, info);
            this.mMatcher = new UriMatcher(-1);
            this.mMatcher.addURI(getAuthority(), "category", 1);
            this.mMatcher.addURI(getAuthority(), "preference", 2);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Both paths report a directory MIME type, since either can return many rows.
        switch (this.mMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/category";
            case 2:
                return "vnd.android.cursor.dir/preference";
            default:
                throw new IllegalArgumentException(PrefixAndBooleanLog.withPrefix(uri, "Unknown URI "));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the first selection argument is used as a key, and with none the empty key selects
        // every row. For example, selectionArgs {"wifi"} on the preference path yields at most one
        // row for key wifi, while null yields all preferences.
        String key = (selectionArgs == null || selectionArgs.length <= 0) ? "" : selectionArgs[0];
        switch (this.mMatcher.match(uri)) {
            case 1:
                return parseCategory(key);
            case 2:
                return parsePreference(key);
            default:
                throw new UnsupportedOperationException(PrefixAndBooleanLog.withPrefix(uri, "Unknown Uri "));
        }
    }

    /**
     * Builds a cursor with the category columns. An empty key lists getAllCategory, any other key
     * does a single getCategory lookup, and a null result from either gives an empty cursor rather
     * than null.
     */
    public Cursor parseCategory(String key) {
        MatrixCursor mc = new MatrixCursor(CategoryBean.sCOLUMNCATRGORY);
        if (TextUtils.isEmpty(key)) {
            List<CategoryBean> categories = getAllCategory();
            if (categories == null) {
                return mc;
            }
            for (int j = 0; j < categories.size(); j++) {
                addItem(categories.get(j), mc);
            }
        } else {
            CategoryBean categoryBean = getCategory(key);
            if (categoryBean == null) {
                return mc;
            }
            addItem(categoryBean, mc);
        }
        return mc;
    }

    /**
     * The default category hooks return null, which parseCategory turns into an empty cursor;
     * subclasses override them to publish categories.
     */
    public CategoryBean getCategory(String key) {
        return null;
    }

    public List<CategoryBean> getAllCategory() {
        return null;
    }

    /**
     * Event hooks are reached through call(). Their defaults return null, so the caller receives
     * no Bundle unless a subclass overrides them.
     */
    public Bundle onSwitch(String key) {
        return null;
    }

    public Bundle onJump(String key) {
        return null;
    }

    public Bundle onListClick(String key) {
        return null;
    }

    public Bundle onMenuClick(String key, String data) {
        return null;
    }

    public Bundle onResumeFragment() {
        return null;
    }

    public Bundle onStopFragment() {
        return null;
    }

    public Bundle onDestroyFragment() {
        return null;
    }

    public Bundle onStartLoading(String data) {
        return null;
    }

    /**
     * Same shape as parseCategory, but with preference columns and the abstract getPreference and
     * getAllPreference lookups.
     */
    public Cursor parsePreference(String key) {
        MatrixCursor mc = new MatrixCursor(PreferenceBean.sCOLUMNPREFERENCE);
        if (TextUtils.isEmpty(key)) {
            List<PreferenceBean> perferences = getAllPreference();
            if (perferences == null) {
                return mc;
            }
            for (int j = 0; j < perferences.size(); j++) {
                addItem(perferences.get(j), mc);
            }
        } else {
            PreferenceBean preferenceBean = getPreference(key);
            if (preferenceBean == null) {
                return mc;
            }
            addItem(preferenceBean, mc);
        }
        return mc;
    }

    /**
     * Category beans are always tagged TYPE_CATEGORY, while preference beans take the caller's
     * type string.
     */
    public CategoryBean createCategoryBean(String key, int order, String title) {
        return new CategoryBean(key, order, title).setType("TYPE_CATEGORY");
    }

    public PreferenceBean createPerfrenceBean(String type, String key, int order, String title, String summary) {
        return (PreferenceBean) new PreferenceBean(key, order, title, summary).setType(type);
    }

    /**
     * Writes one row. The array starts sized for category columns and is swapped for a
     * preference-sized one when the bean is a PreferenceBean, with slots 8 to 18 filled first.
     * Slots 0 to 7 are common to both kinds and are filled afterwards, so the column arrays must
     * keep this index order and the preference array needs at least 19 columns. Entries and entry
     * values are each joined with | into a single string.
     */
    public Cursor addItem(CategoryBean categoryBean, MatrixCursor mc) {
        Object[] insert1 = new Object[CategoryBean.sCOLUMNCATRGORY.length];
        if (categoryBean instanceof PreferenceBean) {
            Object[] insert2 = new Object[PreferenceBean.sCOLUMNPREFERENCE.length];
            insert2[8] = ((PreferenceBean) categoryBean).isChecked();
            insert2[9] = ((PreferenceBean) categoryBean).getIntentExtraKey();
            insert2[10] = ((PreferenceBean) categoryBean).getIntentExtraValue();
            insert2[11] = ((PreferenceBean) categoryBean).getIntentPackage();
            insert2[12] = ((PreferenceBean) categoryBean).getIntentClass();
            insert2[13] = ((PreferenceBean) categoryBean).getDialogTitle();
            insert2[14] = ((PreferenceBean) categoryBean).getDefaultValue();
            insert2[15] = SettingsDynamicConstants.parseString(((PreferenceBean) categoryBean).getEntries(), "|");
            insert2[16] = SettingsDynamicConstants.parseString(((PreferenceBean) categoryBean).getEntryValues(), "|");
            insert2[17] = ((PreferenceBean) categoryBean).getCategoryKey();
            insert2[18] = ((PreferenceBean) categoryBean).getIntentAction();
            insert1 = insert2;
        }
        insert1[0] = categoryBean.getKey();
        insert1[1] = categoryBean.getOrder();
        insert1[2] = categoryBean.isVisible();
        insert1[3] = categoryBean.isEnable();
        insert1[4] = categoryBean.getType();
        insert1[5] = categoryBean.getTitle();
        insert1[6] = categoryBean.getSummary();
        insert1[7] = categoryBean.getAssignment();
        mc.addRow(insert1);
        return mc;
    }

    @Override
    public Bundle call(String method, String arg, Bundle args) {
        // args is dereferenced at once, so callers must pass a Bundle; missing key or newValue
        // extras become null.
        String key = args.getString("key");
        String data = args.getString("newValue");
        Log.d(TAG, "receive call: method:" + method + ",data:" + arg);
        // Only onMenuClick receives newValue; onCreate, onResume, onStop and onDestroy ignore both
        // extras.
        switch (method) {
            case "onStartLoading":
                return onStartLoading(key);
            case "onMenuClick":
                return onMenuClick(key, data);
            case "onDestroy":
                return onDestroyFragment();
            case "onListClick":
                return onListClick(key);
            case "onJump":
                return onJump(key);
            case "onStop":
                return onStopFragment();
            case "onCreate":
                return onCreateFragment();
            case "onResume":
                return onResumeFragment();
            case "onSwitch":
                return onSwitch(key);
            // Unrecognized method names get a Bundle with block set to true instead of an
            // exception.
            default:
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("block", true);
                return bundle2;
        }
    }
}
