package app.model;

/**
 * One row of the blocked-call log: a number on one SIM, how often it was blocked and when last.
 */
public class BlockedCall {
    /**
     * callTimestamp is the latest blocked call in epoch milliseconds; callCount is how many calls
     * this row gathers.
     */
    public long id;
    public long callTimestamp;
    public int simId;
    public long contactId;
    public int callCount;
    private final String number;

    public BlockedCall(long id, String number, long contactId, int simId, long callTimestamp, int callCount) {
        this.id = id;
        this.number = number;
        this.contactId = contactId;
        this.simId = simId;
        this.callTimestamp = callTimestamp;
        this.callCount = callCount;
    }

    public String getNumber() {
        return number;
    }
}
