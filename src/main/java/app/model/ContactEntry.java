package app.model;

/**
 * A whole contact on the black- or whitelist: every number of the contact counts.
 */
public class ContactEntry extends NumberEntry {
    public long contactId;

    public ContactEntry(long contactId, boolean whitelist) {
        // No name or number, so matching goes by contactId alone.
        super(null, null, whitelist);
        this.contactId = contactId;
    }
}
