/*
 * A content provider that answers the media store's authority in tests, keeping every row in one
 * in-memory SQLite table and tagging each row with the kind taken from its URI, so image and video
 * queries never see each other's rows. insert fills in a missing file path and date, and returns
 * the row's own URI. openFile and delete first look the row up through query, then open or remove
 * the file at its _data path. update and getType do nothing.
 */
package com.tordezo.apublic;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The phone's media store for tests: images and videos kept apart (Robolectric's FakeMediaProvider
 * answers a video query with images too), each row's file at storage/RELATIVE_PATH/DISPLAY_NAME
 * (or its DATA), opened for reading and writing as the provider does, deleted with its row.
 */
public class PhoneAlbum extends ContentProvider {
    /**
     * Created in onCreate. Rows of both kinds share the files table and are told apart only by its
     * kind column.
     */
    private SQLiteDatabase db;

    /**
     * Each call registers a new provider instance, and its onCreate starts an empty database, so
     * every call begins with an empty album.
     */
    public static void install() {
        Robolectric.setupContentProvider(PhoneAlbum.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database, which lasts only as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, kind TEXT, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, relative_path TEXT, date_added INTEGER, width INTEGER, height INTEGER,"
                + " _size INTEGER, orientation INTEGER, duration INTEGER)");
        return true;
    }

    /** content://media/external/images/media[/id] -> images */
    private static String kind(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A URI with more than three segments names one row, and its id goes into the clause.
        // Wrapping the caller's selection in parentheses keeps an OR inside it under the kind
        // filter. Example: images collection, selection "a = ?" and args ["x"] give "kind = ? AND
        // (a = ?)" with ["images", "x"].
        String where = "kind = ?" + (uri.getPathSegments().size() > 3 ? " AND _id = " + ContentUris.parseId(uri) : "")
                + (selection == null ? "" : " AND (" + selection + ")");
        // The kind is always the first bound value, so the caller's arguments move up by one
        // place.
        String[] all = new String[1 + (args == null ? 0 : args.length)];
        all[0] = kind(uri);
        if (args != null) {
            System.arraycopy(args, 0, all, 1, args.length);
        }
        return db.query("files", projection, where, all, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("kind", kind(uri));
        // Without _data, the file lies at storage/relative_path/display_name, for example
        // storage/DCIM/ACMECAM/Camera/X.JPG.
        if (values.getAsString("_data") == null) {
            values.put("_data", new File(new File(Environment.getExternalStorageDirectory(),
                    values.getAsString("relative_path")), values.getAsString("_display_name")).getPath());
        }
        // Seconds plus the current row count: two rows put in during second 1000 get 1000 and
        // 1001, so a newest-first sort lists the last one inserted first.
        if (values.getAsLong("date_added") == null) { // a second apart: the newest is the last put in
            values.put("date_added", System.currentTimeMillis() / 1000 + DatabaseUtils.queryNumEntries(db, "files"));
        }
        // The collection URI with the new id appended has four segments, which query reads as a
        // single row.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The lookup goes through query, so the URI's kind must match the row's kind. Finding no
        // row throws FileNotFoundException.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(c.getString(0));
            // Parent folders are created so that a write to a freshly inserted row can create its
            // file.
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The files of every row matched by the URI are deleted first. Then the row whose id is
        // the URI's last segment is removed, and the count of rows removed is returned.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        return db.delete("files", "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // No row is ever changed; 0 is always reported.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
