/*
 * Mutable record of a call's start and end times in milliseconds and whether the call is active.
 */
package app.telecom;

public class CallTiming {
    public long startMillis = 0;
    public long endMillis = 0;
    public boolean active = false;
}
