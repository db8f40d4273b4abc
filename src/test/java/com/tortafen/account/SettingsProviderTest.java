/*
 * Exercises the settings content provider through a real ContentResolver, once through
 * SettingsManager.NetworkLimit and once with raw inserts and deletes. The provider is registered
 * before each test under the authority that the test URIs name. With nothing stored, is4GLimit
 * reads true.
 */
package com.tortafen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.tortafen.account.utility.SettingsManager;
import com.tortafen.account.utility.Sqlite.SettingsManagerContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Before
    public void provider() {
        // Registers the provider with Robolectric under com.android.launcher.tortafen, so the
        // resolver's calls reach SettingsManagerContentProvider.
        Robolectric.setupContentProvider(SettingsManagerContentProvider.class, "com.android.launcher.tortafen");
    }

    @Test
    public void settingsAreStoredAndReplacedThroughTheProvider() {
        assertTrue(SettingsManager.NetworkLimit.is4GLimit(context));
        // Each set writes the same setting, so a later value must replace the earlier one; the
        // reads then go true, false and true again.
        SettingsManager.NetworkLimit.setIs4GLimit(context, false);
        assertFalse(SettingsManager.NetworkLimit.is4GLimit(context));
        SettingsManager.NetworkLimit.setIs4GLimit(context, true);
        assertTrue(SettingsManager.NetworkLimit.is4GLimit(context));
    }

    @Test
    public void rowsWithoutJsonAndUnknownTablesAreRefused() {
        ContentValues noJson = new ContentValues();
        noJson.put("key", "k");
        // A row for userinfo_settings that has a key but no json column is refused, and insert
        // returns null.
        assertNull(resolver.insert(Uri.parse("content://com.android.launcher.tortafen/userinfo_settings"), noJson));
        ContentValues row = new ContentValues();
        row.put("key", "k");
        row.put("json", "v");
        // A table other than userinfo_settings is refused both ways: insert gives null and delete
        // gives -1 rather than a count, which tells an unknown table apart from a delete that
        // matched nothing.
        assertNull(resolver.insert(Uri.parse("content://com.android.launcher.tortafen/other"), row));
        assertEquals(-1, resolver.delete(Uri.parse("content://com.android.launcher.tortafen/other"), null, null));
    }
}
