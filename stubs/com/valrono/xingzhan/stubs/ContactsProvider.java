/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric lacks.
 * Groups, contacts, raw contacts and their data rows live in an in-memory SQLite database; a new raw
 * contact without a contact_id gets a contact of its own, and data rows are read with their contact_id.
 * Query, insert and delete work on the URI's table with the selection given; batches go through
 * ContentProvider's own applyBatch. shutdown() closes the database, as a failing provider.
 */
package com.valrono.xingzhan.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT, account_name TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
                db.execSQL("CREATE VIEW view_data AS SELECT data.*, contact_id FROM data LEFT JOIN raw_contacts ON raw_contacts._id = raw_contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        return db.query(table.equals("data") ? "view_data" : table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (table(uri).equals("raw_contacts") && !values.containsKey("contact_id")) {
            values.put("contact_id", db.insert("contacts", "_id", new ContentValues()));
        }
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes only rows of the named table, with no cascade; the real provider also deletes a
        // removed contact's raw contacts.
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws, while the real contacts provider accepts updates.
        throw new UnsupportedOperationException("the app updates no contacts");
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        // Returns no MIME type, unlike the real provider.
        return null;
    }
}
