/*
 * Resolves a phone number to a contact through the PhoneLookup enterprise filter URI and provides
 * fixed Unknown and Voicemail placeholders. lookupContact returns null when it cannot query. It
 * returns a ContactInfo with a null name when no row matches, and otherwise one built from the
 * first row's name, photo URI and id.
 */
package app.telecom;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.PhoneLookup;

import androidx.core.content.ContextCompat;

import app.contacts.ContactInfo;

import java.util.ArrayList;

/**
 * Utility functions to lookup phone numbers.
 */
public class ContactLookup {
    public static final ContactInfo UNKNOWN_CONTACT = new ContactInfo("Unknown", "", null, 0);
    public static final ContactInfo VOICEMAIL_CONTACT = new ContactInfo("Voicemail", "", null, 0);


    private static ArrayList<String> separatorList = new ArrayList<>();

    static  {
        separatorList.add("");
    }


    /**
     * Lookup a contact given a phone number
     */
    public static ContactInfo lookupContact(Context context, String number) {
        ContactInfo callerInfo = null;
        Cursor contactLookupCursor = null;

        if (number.isEmpty())
            return null;

        // Without READ_CONTACTS the query would throw a SecurityException, so null is returned
        // instead.
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED)
            return null;

        Uri contactUri = Uri.withAppendedPath(
            PhoneLookup.ENTERPRISE_CONTENT_FILTER_URI,
            Uri.encode(number));

        // The id column differs by API level: CONTACT_ID from Android N (API 24) on, _ID before
        // it. Both sit third, so the positional reads below stay the same.
        String[] columnsToFetch = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI, PhoneLookup.CONTACT_ID } :
                new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI, PhoneLookup._ID };

        contactLookupCursor = context.getContentResolver().query(contactUri, columnsToFetch, null, null, null);

        int columnIndex = 0;
        if (contactLookupCursor == null)
            return null;

        if (contactLookupCursor.moveToFirst()) {

            // Columns are read by position in columnsToFetch order, and the stored number is the
            // one passed in, not the contact's saved form.
            String displayName = contactLookupCursor.getString(columnIndex++);
            String phoneNumber = number;
            String imageUri = contactLookupCursor.getString(columnIndex++);
            long id = contactLookupCursor.getLong(columnIndex++);

            contactLookupCursor.close();

            callerInfo = new ContactInfo(displayName, phoneNumber, imageUri, id);
        } else {
            contactLookupCursor.close();
            // A null name marks a number that was queried but not found, which CallController
            // turns into a number-only entry.
            callerInfo = new ContactInfo(null, number, null, 0);
        }

        return callerInfo;
    }
}
