/*
 * Gives the blacklist side of the shared number table, with blocking checks by number and by
 * contact.
 */
package app.database;

import android.content.Context;

import app.model.NumberEntry;

/**
 * The blacklist: numbers and contacts whose calls are blocked.
 */
public class BlacklistStore extends NumberListStore {

    public BlacklistStore(Context context) {
        super(context, false);
    }

    /**
     * The row lands in the list named by the entry's own flag, so pass an entry built with
     * whitelist false.
     */
    public long addEntry(NumberEntry entry) {
        return insert(entry);
    }

    public boolean isNumberBlocked(String number) {
        return findNumber(number) != null;
    }

    public boolean isContactBlocked(long contactId) {
        return hasContact(contactId);
    }
}
