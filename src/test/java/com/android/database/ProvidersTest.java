/*
 * Exercises the favorite and playlist content providers through the Robolectric application's
 * ContentResolver. song() builds each row with a name and the music type. Insert returns a row URI
 * whose trailing id the tests reuse for query, update and delete, so every by-id operation depends
 * on that id being appended. The last test checks that row URIs and unserved paths are refused
 * with null.
 */
package com.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private static final Uri FAVORITES = Uri.parse("content://com.iunin.database.FavoriteProvider/favorite");
    private static final Uri PLAYLIST = Uri.parse("content://com.iunin.database.PlayListProvider/playlist");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues song(String name) {
        ContentValues values = new ContentValues();
        values.put(DbHelper.RES_NAME, name);
        values.put(DbHelper.RES_TYPE, DbHelper.RES_MUSIC);
        return values;
    }

    @Test
    public void favoriteIsStoredFoundByIdAndDeleted() {
        Uri row = resolver.insert(FAVORITES, song("a.mp3"));
        try (Cursor c = resolver.query(row, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("a.mp3", c.getString(c.getColumnIndex(DbHelper.RES_NAME)));
        }
        // Deleting by the row URI removes exactly one row, and the query on the whole table then
        // shows that row was the only one.
        assertEquals(1, resolver.delete(row, null, null));
        try (Cursor c = resolver.query(FAVORITES, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void playListEntryIsUpdatedById() {
        Uri row = resolver.insert(PLAYLIST, song("a.mp3"));
        // A second row gives the update by id something to leave alone: only the first row may
        // change, so the count must be 1.
        resolver.insert(PLAYLIST, song("b.mp3"));
        assertEquals(1, resolver.update(row, song("c.mp3"), null, null));
        // Finds the renamed row by its new name and checks that its id is the inserted row's, so
        // the row changed in place and no new one was added.
        try (Cursor c = resolver.query(PLAYLIST, null, DbHelper.RES_NAME + " = ?", new String[] {"c.mp3"}, null)) {
            c.moveToFirst();
            assertEquals(ContentUris.parseId(row), c.getLong(c.getColumnIndex(DbHelper.ID)));
        }
    }

    @Test
    public void insertOnARowUriOrAnotherPathIsRefused() {
        // An insert aimed at a single row, or at a path the provider does not serve, returns null
        // instead of a URI; a query on an unknown path returns null likewise.
        assertNull(resolver.insert(ContentUris.withAppendedId(FAVORITES, 1), song("a.mp3")));
        assertNull(resolver.insert(Uri.parse("content://com.iunin.database.PlayListProvider/other"), song("a.mp3")));
        assertNull(resolver.query(Uri.parse("content://com.iunin.database.FavoriteProvider/other"), null, null, null, null));
    }
}
