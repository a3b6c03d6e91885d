package app.ui.item;

/**
 * One action of the contact dialog: type 1 calls, 2 edits the contact, 3 whitelists, 4 blacklists.
 */
public class ListItem {
    public int type;
    public String label;
    public String number;
    public int simId;
    public long contactId;

    public ListItem(int type, String label, String number, int simId, long contactId) {
        this.type = type;
        this.label = label;
        this.number = number;
        this.simId = simId;
        this.contactId = contactId;
    }

    @Override
    public String toString() {
        // An ArrayAdapter of these items shows this text, so the label is what each row reads.
        return label;
    }
}
