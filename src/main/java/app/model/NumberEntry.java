package app.model;

/**
 * A number on the black- or whitelist; whitelist says which of the two lists it belongs to.
 */
public class NumberEntry {
    public String name;
    /**
     * Null for a ContactEntry. Number lookups skip null and empty numbers.
     */
    public String number;
    public boolean whitelist;

    public NumberEntry(String name, String number, boolean whitelist) {
        this.name = name;
        this.number = number;
        this.whitelist = whitelist;
    }
}
