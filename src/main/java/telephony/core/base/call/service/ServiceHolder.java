package telephony.core.base.call.service;

import android.telecom.InCallService;

/**
 * Holds the running in-call service, so the call screen can reach it.
 */
public class ServiceHolder {
    /**
     * One instance per process. service stays null until something assigns it.
     */
    private static final ServiceHolder INSTANCE = new ServiceHolder();

    public InCallService service;

    public static ServiceHolder getInstance() {
        return INSTANCE;
    }
}
