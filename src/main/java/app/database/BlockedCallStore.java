/*
 * Reads the blocked-call log from its own SQLite database. open() must run before getBlockedCalls,
 * since db stays null until then; getCallLog only forwards to it. The query turns a period code
 * into a half-open time window and filters by SIM in SQL.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.BlockedCall;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The blocked-call log: one row per number and SIM that counts its calls and keeps the time of the
 * last one. Rows swiped away are marked hidden and left out of every list.
 * Periods: 0 last 7 days, 1 last 30 days, 2 last 90 days, 3 last year, 4 all, 5 today, 6 yesterday.
 */
public class BlockedCallStore {

    public BlockedCallsDbHelper helper;
    /**
     * Null until open() assigns it.
     */
    public SQLiteDatabase db;

    public BlockedCallStore(Context context) {
        helper = new BlockedCallsDbHelper(context);
    }

    public BlockedCallStore open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public ArrayList<BlockedCall> getCallLog(int timeRange, int sim) {
        return getBlockedCalls(timeRange, sim);
    }

    /**
     * The visible rows whose last call lies in the period, newest first; sim 0 takes both SIMs.
     */
    public ArrayList<BlockedCall> getBlockedCalls(int period, int sim) {
        // Starts at now; each case moves it to the window's lower bound.
        Calendar from = Calendar.getInstance();
        long to = Long.MAX_VALUE;
        switch (period) {
            case 0: from.add(Calendar.DAY_OF_MONTH, -7); break;
            case 1: from.add(Calendar.DAY_OF_MONTH, -30); break;
            case 2: from.add(Calendar.DAY_OF_MONTH, -90); break;
            case 3: from.add(Calendar.YEAR, -1); break;
            // Today runs from midnight today with no upper bound. Yesterday runs from midnight
            // yesterday up to, but not including, midnight today; at 15:20, period 6 gives from =
            // previous day 00:00:00.000 and to = this day 00:00:00.000.
            case 5:
            case 6:
                from.set(Calendar.HOUR_OF_DAY, 0);
                from.set(Calendar.MINUTE, 0);
                from.set(Calendar.SECOND, 0);
                from.set(Calendar.MILLISECOND, 0);
                if (period == 6) {
                    // Taken before the shift below, so the upper bound stays at today's midnight.
                    to = from.getTimeInMillis();
                    from.add(Calendar.DAY_OF_MONTH, -1);
                }
                break;
            // Period 4 and any unknown code start at epoch 0, so every visible row qualifies.
            default: from.setTimeInMillis(0);
        }
        // sim is the third parameter, and both ?3 references reuse it, so "0" matches any simid.
        String[] args = {String.valueOf(from.getTimeInMillis()), String.valueOf(to), String.valueOf(sim)};
        ArrayList<BlockedCall> list = new ArrayList<>();
        // The lower bound is inclusive and the upper exclusive, so a call exactly at midnight
        // belongs to the day it starts. The column order here must match the indexes read below.
        try (Cursor cursor = db.rawQuery("SELECT id, number, contactid, simid, calltimestamp, callcount FROM blockedcalls"
                + " WHERE hidden = 0 AND calltimestamp >= ? AND calltimestamp < ? AND (?3 = '0' OR simid = ?3)"
                + " ORDER BY calltimestamp DESC", args)) {
            while (cursor.moveToNext()) {
                list.add(new BlockedCall(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getInt(3),
                        cursor.getLong(4), cursor.getInt(5)));
            }
        }
        return list;
    }

    public static class BlockedCallsDbHelper extends SQLiteOpenHelper {
        public BlockedCallsDbHelper(Context context) {
            // Version 1 with an empty onUpgrade, so raising the version would leave the existing
            // table unchanged.
            super(context, "BlockedCallsDB", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // New rows default to callcount 1, contactid 0 and hidden 0, that is, visible.
            db.execSQL("CREATE TABLE blockedcalls (id integer primary key autoincrement, number VARCHAR(64),"
                    + " contactid integer DEFAULT 0, simid integer, calltimestamp long, callcount integer DEFAULT 1,"
                    + " method VARCHAR(64), hidden integer DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
