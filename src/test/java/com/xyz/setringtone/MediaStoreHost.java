/*
 * Keeps media store rows in memory for a test that registers it under the MediaStore authority;
 * inserts get ids 1, 2, 3 and so on, and the test then reads rows to see what the app registered.
 */
package com.xyz.setringtone;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's media store, as a device has it: a row per inserted file, deleted by its path.
 * Robolectric's own media store refuses a delete that matches no row.
 */
public class MediaStoreHost extends ContentProvider {
    public final Map<Long, ContentValues> rows = new HashMap<>();
    long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.put(++lastId, values);
        return ContentUris.withAppendedId(uri, lastId);
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        // Any delete by another selection fails the test.
        assertEquals(MediaStore.MediaColumns.DATA + "=?", where);
        int size = rows.size();
        rows.values().removeIf(row -> row.getAsString(MediaStore.MediaColumns.DATA).equals(args[0]));
        // Returns how many rows matched, 0 when none did, e.g. 3 rows before and 2 after gives 1.
        return size - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        // An unknown id gives null.
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
