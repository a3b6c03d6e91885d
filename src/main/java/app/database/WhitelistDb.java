package app.database;

import android.content.Context;

import app.model.NumberEntry;

/**
 * The whitelist: numbers and contacts that the block modes 1 to 4 let through.
 */
public class WhitelistDb extends NumberListStore {

    public WhitelistDb(Context context) {
        // true: reads and matches only rows whose whitelist flag is 1.
        super(context, true);
    }

    public long insertEntry(NumberEntry entry) {
        // Lands in the list the entry's own flag names.
        return insert(entry);
    }

    public NumberEntry findNumberEntry(String number) {
        return findNumber(number);
    }

    public boolean isContactWhitelisted(long contactId) {
        return hasContact(contactId);
    }
}
