/*
 * Fake contacts provider, registered under the ContactsContract authority and holding contacts as
 * {id, name, number} rows. query picks its match from the URI path. A "phone_lookup" URI compares
 * the last path segment with PhoneNumberUtils.compare. A "/filter/" URI matches the name
 * case-insensitively or the digits as a substring. Any other URI matches args[0] against the id,
 * or every row when there are no arguments. Writes change nothing and return null or 0.
 */
package testutil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts for tests: answers phone lookups, the phone filter (name or digits), phone rows of a
 * contact and the contact list.
 */
public class FakeContactsProvider extends ContentProvider {
    /**
     * Position matters: query reads index 0 as the id, 1 as the name and 2 as the number.
     */
    public final List<Object[]> contacts = new ArrayList<>();

    public static FakeContactsProvider install() {
        return Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    public FakeContactsProvider add(long id, String name, String number) {
        contacts.add(new Object[]{id, name, number});
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A null projection gives these four columns.
        String[] columns = projection != null ? projection : new String[]{"_id", "contact_id", "display_name", "data1"};
        MatrixCursor cursor = new MatrixCursor(columns);
        boolean lookup = uri.getPath().contains("phone_lookup");
        String filter = uri.getPath().contains("/filter/") ? uri.getLastPathSegment() : null;
        for (Object[] contact : contacts) {
            // The filter "0301" matches 030123456 through its digits, while "anna" has no digits
            // and can only match a name. The non-empty check stops an empty digit string, which
            // every number contains, from matching all contacts.
            boolean match = lookup ? PhoneNumberUtils.compare((String) contact[2], uri.getLastPathSegment())
                    : filter != null ? ((String) contact[1]).toLowerCase().contains(filter.toLowerCase())
                    || (!filter.replaceAll("[^0-9]", "").isEmpty() && ((String) contact[2]).replaceAll("[^0-9]", "").contains(filter.replaceAll("[^0-9]", "")))
                    : args == null || args.length == 0 || args[0].equals(String.valueOf(contact[0]));
            if (!match) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String c = columns[i];
                // display_name gets the name, data1 or number gets the number, photo_uri gets
                // null, and any other column, such as _id or contact_id, gets the id.
                row[i] = c.equals("display_name") ? contact[1] : c.equals("data1") || c.equals("number") ? contact[2]
                        : c.equals("photo_uri") ? null : contact[0];
            }
            cursor.addRow(row);
        }
        // The cursor is recorded in Leaks so tests can see whether the code under test closed it.
        Leaks.cursors.add(cursor);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
