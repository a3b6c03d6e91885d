/*
 * Keeps the black- and whitelist in one SQLite table behind one helper; each subclass picks its
 * list through the flag passed to the constructor. open() must be called before any read or write,
 * since db is null until then. Lookups by number load the whole list through getAll and compare in
 * Java, while lookups by contact query SQL directly.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;

import app.model.ContactEntry;
import app.model.NumberEntry;

import java.util.ArrayList;

/**
 * The one table that holds the black- and the whitelist. An entry goes into the list its own flag
 * names; each store reads only the rows of its list. Numbers match with PhoneNumberUtils.compare,
 * so national and international forms of one number meet, also when the calls' digits-only form
 * has lost its plus.
 */
public class NumberListStore {

    public final boolean whitelist;
    public ListDbHelper helper;
    public SQLiteDatabase db;

    public NumberListStore(Context context, boolean whitelist) {
        this.whitelist = whitelist;
        helper = new ListDbHelper(context);
    }

    public NumberListStore open() {
        db = helper.getWritableDatabase();
        return this;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the insert. A ContactEntry stores its
     * contact id; a plain number stores 0, which getAll reads back as a number row.
     */
    long insert(NumberEntry entry) {
        ContentValues values = new ContentValues();
        values.put("name", entry.name);
        values.put("number", entry.number);
        values.put("contactid", entry instanceof ContactEntry ? ((ContactEntry) entry).contactId : 0);
        values.put("whitelist", entry.whitelist);
        return db.insert("numberlist", null, values);
    }

    /**
     * Returns this list's entry for the number, or null when there is none.
     */
    NumberEntry findNumber(String number) {
        // Null or empty input never matches.
        if (number == null || number.isEmpty()) {
            return null;
        }
        // Contact rows come back with a null number and are skipped here, so a listed contact is
        // found only through hasContact.
        for (NumberEntry entry : getAll()) {
            // The three comparisons cover a missing plus on either side. A stored "+393331234567"
            // and an incoming "393331234567" meet in the third comparison, and the reverse case
            // meets in the second. The first match in id order wins.
            if (entry.number != null && !entry.number.isEmpty() && (PhoneNumberUtils.compare(entry.number, number)
                    || PhoneNumberUtils.compare(withPlus(entry.number), number) || PhoneNumberUtils.compare(entry.number, withPlus(number)))) {
                return entry;
            }
        }
        return null;
    }

    private static String withPlus(String number) {
        return number.startsWith("+") ? number : "+" + number;
    }

    boolean hasContact(long contactId) {
        try (Cursor cursor = db.rawQuery("SELECT id FROM numberlist WHERE contactid = ? AND whitelist = ?",
                new String[]{String.valueOf(contactId), whitelist ? "1" : "0"})) {
            // A contact id of 0 or less gives false even when rows exist, since 0 marks
            // number-only rows.
            return contactId > 0 && cursor.moveToFirst();
        }
    }

    public ArrayList<NumberEntry> getAll() {
        ArrayList<NumberEntry> list = new ArrayList<>();
        // Sorted by id, which is insertion order. The list flag is not read back; every entry
        // takes the store's own flag.
        try (Cursor cursor = db.rawQuery("SELECT name, number, contactid FROM numberlist WHERE whitelist = ? ORDER BY id",
                new String[]{whitelist ? "1" : "0"})) {
            while (cursor.moveToNext()) {
                if (cursor.getLong(2) > 0) {
                    // A contactid above 0 makes a ContactEntry, and that row's name and number are
                    // not read.
                    list.add(new ContactEntry(cursor.getLong(2), whitelist));
                } else {
                    list.add(new NumberEntry(cursor.getString(0), cursor.getString(1), whitelist));
                }
            }
        }
        return list;
    }

    public static class ListDbHelper extends SQLiteOpenHelper {
        public ListDbHelper(Context context) {
            super(context, "NumberListDB", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // whitelist is declared boolean. ContentValues writes the Java boolean as 1 or 0,
            // which is what the "1"/"0" arguments of the queries compare against.
            db.execSQL("CREATE TABLE numberlist (id integer primary key autoincrement, name VARCHAR(255),"
                    + " number VARCHAR(64), contactid integer DEFAULT 0, whitelist boolean)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
