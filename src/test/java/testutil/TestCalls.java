/*
 * call builds a real telecom Call by reflection. A dynamic proxy stands in for telecom's
 * IInCallAdapter and turns each request into a line in requests. The Call's details are then set
 * through CallDetailsBuilder, and ringing is call with the ringing state and no account.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.net.Uri;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.telecom.Phone;
import android.telecom.PhoneAccountHandle;

import com.android.internal.telecom.IInCallAdapter;

import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls as telecom hands them to the in-call service. What the app asks of a call reaches
 * telecom's adapter, which writes it to requests as "method" plus its second argument if any
 * ("rejectCall false", "playDtmfTone 5", "holdCall").
 */
public class TestCalls {
    /**
     * The list is static and shared by every call and test. Nothing here empties it, so tests must
     * clear it themselves.
     */
    public static final List<String> requests = new ArrayList<>();

    public static Call call(int state, String handle, PhoneAccountHandle account) {
        IInCallAdapter telecom = (IInCallAdapter) Proxy.newProxyInstance(IInCallAdapter.class.getClassLoader(),
                new Class<?>[]{IInCallAdapter.class}, (proxy, method, args) -> {
                    // Only args[1] is written, and only when there are at least two arguments.
                    // args[0] is always left out.
                    requests.add(method.getName() + (args != null && args.length > 1 ? " " + args[1] : ""));
                    return null;
                });
        InCallAdapter adapter = ReflectionHelpers.callConstructor(InCallAdapter.class, from(IInCallAdapter.class, telecom));
        // The call id is "TC@" plus the current request count. Two calls built with no request in
        // between therefore get the same id.
        Call call = ReflectionHelpers.callConstructor(Call.class, from(Phone.class, null), from(String.class, "TC@" + requests.size()),
                from(InCallAdapter.class, adapter), from(String.class, "it.beltanex.simblocker"), from(int.class, 30));
        // The state is set on both the details and the call, so getState and
        // getDetails().getState() agree. A null handle leaves the details without a handle.
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder().setState(state).setAccountHandle(account)
                .setHandle(handle == null ? null : Uri.parse(handle)).build());
        shadowOf(call).setState(state);
        return call;
    }

    public static Call ringing(String handle) {
        return call(Call.STATE_RINGING, handle, null);
    }
}
