package testutil;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Counts what is still open: the cursors that the fake providers handed out and the database
 * connections opened since this class was first used. Both are held here, so one that is never
 * closed still counts after its owner is garbage. A count that stays as it was shows that an
 * action closed what it opened.
 */
public class Leaks {
    public static final List<Cursor> cursors = new ArrayList<>();
    public static final List<SQLiteDatabase> databases = new ArrayList<>();

    static {
        // every database that opens registers itself in this map
        ReflectionHelpers.setStaticField(SQLiteDatabase.class, "sActiveDatabases", new WeakHashMap<SQLiteDatabase, Object>() {
            @Override
            public Object put(SQLiteDatabase db, Object value) {
                databases.add(db);
                return super.put(db, value);
            }
        });
    }

    public static int openCursors() {
        int open = 0;
        for (Cursor cursor : cursors) {
            open += cursor.isClosed() ? 0 : 1;
        }
        return open;
    }

    public static int openDatabases(String name) {
        int open = 0;
        for (SQLiteDatabase db : databases) {
            // An in-memory database has no such path, so it is never counted.
            open += db.isOpen() && db.getPath().endsWith("/" + name) ? 1 : 0;
        }
        return open;
    }
}
