/*
 * Stores serialized objects as blobs in one SQLite table keyed by string, behind a single shared
 * instance. init creates that instance and getInstance returns it, or null before init. Each
 * access is synchronized on the instance, and the database opens lazily on the first read or
 * write. get and put log their failures instead of throwing, so callers see null or a missing
 * entry rather than an exception.
 */
package fr.zenberel.modules.common.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fr.zenberel.modules.common.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Key/value store kept in an SQLite database, so its content survives a restart of the app.
 * Values are stored with Java serialization: they must be Serializable.
 */
public class CacheManager {

    private static final String DB_NAME = "cache.db";
    /**
     * Raising this version triggers onUpgrade, which drops every cached entry.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "cache";
    private static final String COLUMN_KEY = "cache_key";
    private static final String COLUMN_VALUE = "cache_value";

    private static CacheManager instance;

    private final SQLiteOpenHelper helper;

    private CacheManager(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The key is the primary key, so the table holds at most one row per key, which
                // the replace in put relies on.
                db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, " + COLUMN_VALUE + " BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        };
    }

    /**
     * Opens the store; called once at application start (again after closeDb).
     */
    public static synchronized void init(Context context) {
        if (instance != null) {
            // The previous helper is closed before it is replaced, so re-initializing does not
            // leave an open connection behind.
            instance.closeDb();
        }
        instance = new CacheManager(context);
    }

    public static CacheManager getInstance() {
        return instance;
    }

    /**
     * The value stored under key, null when absent or unreadable.
     */
    public synchronized Object get(String key) {
        if (key == null) {
            return null;
        }
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{COLUMN_VALUE}, COLUMN_KEY + " = ?", new String[]{key}, null, null, null)) {
            // No row for the key means the entry is absent.
            if (!cursor.moveToFirst()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            // A class that is missing or has changed since the value was stored lands here, so the
            // entry reads as absent.
            Logger.warn("Can't read cache entry %s", e, key);
            return null;
        }
    }

    /**
     * Stores value under key, replacing any previous value; a value that can't be serialized is
     * not stored.
     */
    public synchronized void put(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Serializing first means a value that fails, such as a non-Serializable object,
            // leaves any previous entry untouched.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            }
            ContentValues values = new ContentValues();
            values.put(COLUMN_KEY, key);
            values.put(COLUMN_VALUE, bytes.toByteArray());
            // CONFLICT_REPLACE overwrites the existing row for the key instead of failing on the
            // primary key.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (IOException | RuntimeException e) {
            Logger.warn("Can't store cache entry %s", e, key);
        }
    }

    public synchronized void del(String key) {
        helper.getWritableDatabase().delete(TABLE, COLUMN_KEY + " = ?", new String[]{key});
    }

    public synchronized void clear() {
        // Removes every row but keeps the table.
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    public synchronized void closeDb() {
        helper.close();
    }
}
