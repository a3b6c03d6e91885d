/*
 * Fake call log provider, registered under the CallLog authority and backed by an in-memory SQLite
 * "calls" table. Unlike the contacts fake it extends, queries run the caller's own selection,
 * arguments and sort order through SQLite. It inherits that fake's no-op getType, insert, delete
 * and update. add only works after install, because the table is created in onCreate.
 */
package testutil;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

/**
 * The call log for tests: an SQLite table that answers queries with their own selection.
 */
public class FakeCallLogProvider extends FakeContactsProvider {
    private SQLiteDatabase db;

    public static FakeCallLogProvider install() {
        return Robolectric.setupContentProvider(FakeCallLogProvider.class, CallLog.AUTHORITY);
    }

    public FakeCallLogProvider add(String number, String name, long date, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.TYPE, type);
        db.insert("calls", null, values);
        return this;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lives as long as this provider instance
        // does.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id integer primary key autoincrement, number text, name text, date long,"
                + " type integer, duration integer default 0, numbertype integer default 0, numberlabel text,"
                + " subscription_id text, photo_id integer default 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The URI is ignored, so every query reads the calls table. An empty selection becomes
        // null, so no WHERE clause is applied. Each returned cursor is recorded in Leaks so tests
        // can check that callers close it.
        Cursor cursor = db.query("calls", projection, selection == null || selection.isEmpty() ? null : selection, args, null, null, sortOrder);
        Leaks.cursors.add(cursor);
        return cursor;
    }
}
