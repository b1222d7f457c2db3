/*
 * Serves as the media provider under Robolectric, keeping rows in memory for each uri. install
 * registers it under MediaStore.AUTHORITY. The static insert sends a row through the application's
 * content resolver to the provider's insert. query copies the rows for a uri, can sort them by one
 * numeric column, and returns them in a MatrixCursor. Selections are ignored, and delete and
 * update change nothing.
 */
package com.selnotro.atwork.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.selnotro.atwork.infrastructure.BaseApplication;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rows per uri, sorted as asked. Robolectric's FakeMediaProvider has no thumbnail columns. */
public class FakeMediaStore extends ContentProvider {
    /**
     * Keyed by the exact uri; each list keeps its rows in insert order.
     */
    final Map<Uri, List<ContentValues>> rows = new HashMap<>();

    /** Registers a fresh, empty store as the media provider. */
    public static void install() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a row of column/value pairs; numbers are kept as longs. */
    public static void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        // pairs alternate column name and value: an odd count throws
        // ArrayIndexOutOfBoundsException, and a value that is neither a Number nor a String throws
        // ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            // Every Number becomes a long, so 2.7 is stored as 2.
            if (value instanceof Number) values.put((String) pairs[i], ((Number) value).longValue());
            else values.put((String) pairs[i], (String) value);
        }
        BaseApplication.appContext.getContentResolver().insert(uri, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.computeIfAbsent(uri, u -> new ArrayList<>()).add(values);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Copies the stored rows, so sorting never reorders the store.
        List<ContentValues> list = new ArrayList<>(rows.getOrDefault(uri, new ArrayList<>()));
        if (null != sortOrder) {
            // sortOrder must be exactly "column ASC" or "column DESC" with one space; a lone
            // column name throws ArrayIndexOutOfBoundsException, any word but DESC sorts
            // ascending, and a row without the column fails when its null is unboxed.
            String[] order = sortOrder.split(" ");
            Comparator<ContentValues> byColumn = Comparator.comparingLong(v -> v.getAsLong(order[0]));
            list.sort("DESC".equals(order[1]) ? byColumn.reversed() : byColumn);
        }
        // Columns a row lacks read as null.
        String[] columns = null != projection ? projection
                : list.isEmpty() ? new String[0] : list.get(0).keySet().toArray(new String[0]);
        // Without a projection the columns come from the first row's keys only, so a column found
        // only in later rows is left out.
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues values : list) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = values.get(columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) { return null; }

    /**
     * Nothing is removed or changed; both report zero rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
