/*
 * Decides whether an incoming call is blocked, and records the calls that are. shouldBlockCall
 * takes the SIM's effective mode from getBlockMode and then consults the whitelist and blacklist
 * stores, using a contact id that getContactId can supply. logBlockedCall writes the call into the
 * blockedcalls table and refreshes a notification for each SIM, whose builder, notification and
 * counter are static fields of NotificationSMSUtility. The preference key and the notification
 * choose SIM 2 only for the value 2, and treat any other value as SIM 1.
 */
package shared.util.block.filter.rules;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.PhoneLookup;

import androidx.core.app.NotificationCompat;

import app.database.BlacklistStore;
import app.database.BlockedCallStore.BlockedCallsDbHelper;
import app.database.TaskStore;
import app.database.WhitelistDb;
import app.model.TaskItem;

import it.beltanex.simblocker.R;
import it.beltanex.simblocker.notification_sms.BackgroundServiceNotificationUtility;
import it.beltanex.simblocker.notification_sms.NotificationSMSUtility;

import support.content.permission.PermissionHelper;

/**
 * The blocking rules. Block modes, the index of filter_blockmodes: 0 allow all, 1 block
 * blacklisted, 2 block blacklisted and numbers not in contacts, 3 block blacklisted and hidden
 * numbers, 4 allow only whitelisted, 5 block all. In 1 to 4 whitelisted numbers and contacts pass.
 */
public class BlockerUtils {

    private static final String PREFS = "SIM-BLOCKER-FILTER";

    /**
     * After boot or unlock: posts the background notification again, which reschedules its alarms.
     */
    public static void initialize(Context context) {
        BackgroundServiceNotificationUtility.updateNotification(context, true);
    }

    /**
     * The block mode of a SIM now: that of its running task (the last one, as the background
     * notification shows it), else the stored one.
     */
    private static int getBlockMode(Context context, int sim) {
        // With no mode stored, the default is 0, so the SIM allows every call.
        int mode = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(sim == 2 ? "SETTINGS_BLOCKMODE_SIM2" : "SETTINGS_BLOCKMODE_SIM1", 0);
        TaskStore store = new TaskStore(context).open();
        // Each active task overwrites mode, so the last task in the list wins. No active tasks
        // leaves the stored mode. For example, stored mode 1 with tasks of modes 3 and then 5
        // gives 5.
        for (TaskItem task : store.getActiveTasks(sim)) {
            mode = task.blockMode;
        }
        return mode;
    }

    /**
     * Whether any SIM filters calls now; fallback is the answer when the settings can't be read.
     */
    public static boolean isFilterEnabled(Context context, boolean fallback) {
        try {
            // True when either SIM's mode is non-zero; SIM 1 at 0 and SIM 2 at 2 gives true. Any
            // RuntimeException from reading the preferences or the tasks returns fallback instead.
            return getBlockMode(context, 1) != 0 || getBlockMode(context, 2) != 0;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * The id of the contact with this number; 0 when there is none or contacts can't be read.
     */
    public static int getContactId(Context context, String number) {
        // A null or empty number, or no READ_CONTACTS permission, returns 0 without any query.
        if (number == null || number.isEmpty() || !PermissionHelper.checkPermission(context, Manifest.permission.READ_CONTACTS)) {
            return 0;
        }
        // The number is URI-encoded into the PhoneLookup filter URI, and only _ID is requested.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{PhoneLookup._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // When several contacts match, the first row's id is returned.
                return cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            // no contacts provider
        }
        return 0;
    }

    /**
     * Modes 0 and 5 return at once, without opening either store. In modes 1 to 4 a whitelisted
     * number or contact returns false before the blacklist is read. After that, mode 2 also blocks
     * a contactId of 0 or less, mode 3 a null or empty number, and mode 4 everything. Mode 1, or
     * any value outside 0 to 5, blocks only the blacklisted. Example: mode 2 with an unlisted
     * number and contactId 0 returns true.
     */
    public static boolean shouldBlockCall(Context context, String number, int sim, int contactId) {
        int mode = getBlockMode(context, sim);
        if (mode == 0 || mode == 5) {
            return mode == 5;
        }
        WhitelistDb whitelist = new WhitelistDb(context);
        whitelist.open();
        if (whitelist.findNumberEntry(number) != null || whitelist.isContactWhitelisted(contactId)) {
            return false;
        }
        BlacklistStore blacklist = new BlacklistStore(context);
        blacklist.open();
        boolean blacklisted = blacklist.isNumberBlocked(number) || blacklist.isContactBlocked(contactId);
        switch (mode) {
            // A contactId of 0, which getContactId returns for an unknown number, counts as not in
            // contacts.
            case 2: return blacklisted || contactId <= 0;
            case 3: return blacklisted || number == null || number.isEmpty();
            case 4: return true;
            default: return blacklisted;
        }
    }

    /**
     * Stores the blocked call (a further call of a listed number and SIM counts up its row), then
     * posts or updates that SIM's "blocked calls" notification.
     */
    public static void logBlockedCall(Context context, int contactId, int sim, String number, String method) {
        // A null number is stored and looked up as "", and an empty number shows the hidden-number
        // text in the notification.
        String callNumber = number == null ? "" : number;
        SQLiteDatabase db = new BlockedCallsDbHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("calltimestamp", System.currentTimeMillis());
        values.put("contactid", contactId);
        values.put("method", method);
        long id = -1;
        // Only rows with hidden = 0 are matched. A row hidden from the log is left alone, and the
        // next call from that number starts a new row with a count of 1.
        try (Cursor cursor = db.rawQuery("SELECT id FROM blockedcalls WHERE number = ? AND simid = ? AND hidden = 0",
                new String[]{callNumber, String.valueOf(sim)})) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        }
        if (id >= 0) {
            // The count is raised first. Then the timestamp, contact id and method overwrite the
            // row's values, while its number and simid stay.
            db.execSQL("UPDATE blockedcalls SET callcount = callcount + 1 WHERE id = ?", new Object[]{id});
            db.update("blockedcalls", values, "id = ?", new String[]{String.valueOf(id)});
        } else {
            // A new row adds the number, the SIM and a count of 1 to the shared values.
            values.put("number", callNumber);
            values.put("simid", sim);
            values.put("callcount", 1);
            db.insert("blockedcalls", null, values);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The manager is also stored in NotificationSMSUtility's static field.
        NotificationSMSUtility.mNotificationManager = manager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8 on. Creating the same channel id again updates it
            // instead of failing.
            manager.createNotificationChannel(new NotificationChannel("blockedcalls",
                    context.getString(R.string.blockedcalls_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Each SIM has a fixed notification id, so later blocked calls replace that SIM's
        // notification instead of adding a new one.
        int notificationId = sim == 2 ? 786823432 : 547657234;
        // The builder kept from an earlier call is reused. A new one is made only when the static
        // field for that SIM is null.
        NotificationCompat.Builder builder = sim == 2 ? NotificationSMSUtility.sim2Builder : NotificationSMSUtility.sim1Builder;
        if (builder == null) {
            // Both intents are broadcasts to NotificationSMSUtility with "simid" set to the
            // notification id. Only the content intent gets "notificationsimid", because dismiss
            // is copied before that extra is added.
            Intent open = new Intent(context, NotificationSMSUtility.class).putExtra("simid", notificationId);
            Intent dismiss = new Intent(open);
            open.putExtra("notificationsimid", sim);
            // The request codes notificationId and notificationId + 1 keep the two PendingIntents
            // apart. FLAG_UPDATE_CURRENT makes a repeat request replace the extras of the matching
            // PendingIntent.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            builder = new NotificationCompat.Builder(context, "blockedcalls")
                    .setSmallIcon(R.drawable.simblocker_notificationicon)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(context, notificationId, open, flags))
                    .setDeleteIntent(PendingIntent.getBroadcast(context, notificationId + 1, dismiss, flags));
        }
        // The static counter for the SIM is raised before it goes into the title, so the first
        // call shows 1 and the next shows 2.
        int count = sim == 2 ? ++NotificationSMSUtility.icount2 : ++NotificationSMSUtility.icount1;
        builder.setContentTitle(context.getString(R.string.blockedcalls_notification_title, count))
                .setContentText(callNumber.isEmpty() ? context.getString(R.string.blockedcalls_hidden_number) : callNumber);
        if (sim == 2) {
            NotificationSMSUtility.sim2Builder = builder;
            // The built notification and its builder are kept in the static fields for the next
            // call.
            NotificationSMSUtility.sim2Notification = builder.build();
            manager.notify(notificationId, NotificationSMSUtility.sim2Notification);
        } else {
            NotificationSMSUtility.sim1Builder = builder;
            NotificationSMSUtility.sim1Notification = builder.build();
            manager.notify(notificationId, NotificationSMSUtility.sim1Notification);
        }
    }
}
