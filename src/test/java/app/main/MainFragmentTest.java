/*
 * Runs MainActivity under Robolectric against fake contacts and call-log providers and works the
 * dialer page in main_container. setUp installs two contacts, Anna and Bernd, and two call-log
 * entries, one from Anna's number and one missed call from a number with no name, and grants the
 * read permissions. The tests reach into the fragment's package fields (sheetBehavior,
 * dialpadFragment, pagerAdapter, viewPager and both fabs) and the activity's search input. After
 * each change they idle the main looper and then read list counts or sheet states. The fixed
 * screen qualifier and native graphics mode serve the screenshot taken from the dialer.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import it.beltanex.simblocker.LauncherStartTest;
import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;
import it.beltanex.simblocker.callmanager.ui.fragment.ContactsFragment;
import it.beltanex.simblocker.callmanager.ui.fragment.DialpadFragment;
import it.beltanex.simblocker.callmanager.ui.fragment.RecentsFragment;
import it.beltanex.simblocker.callmanager.ui.fragment.base.AbsRecyclerViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import testutil.FakeCallLogProvider;
import testutil.FakeContactsProvider;
import testutil.Loaders;

/**
 * The dialer page: a DIAL intent opens it with the number, the tabs, the search field and the
 * dialpad filter both lists, the floating buttons and the dialpad sheet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainFragmentTest {
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Anna's contact number has spaces and Bernd's is national, so matching typed digits has
        // to look past the formatting.
        FakeContactsProvider.install().add(1, "Anna", "+49 30 111222").add(2, "Bernd", "040 333444");
        long now = System.currentTimeMillis();
        // Both call times lie before now. Anna's entry stores the same digits as her contact
        // number without spaces.
        FakeCallLogProvider.install().add("+4930111222", "Anna", now - 1000, CallLog.Calls.INCOMING_TYPE)
                .add("0172999888", null, now - 2000, CallLog.Calls.MISSED_TYPE);
        // Without these permissions neither list could read the fake providers.
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
    }

    /**
     * Moves the main looper's clock one second ahead and runs the tasks that come due, so posted
     * work and short animations, such as sheet state changes, can finish.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Loaders.finish is called on the page before the adapter's item count is read, and every
     * count below goes through this helper.
     */
    private static int rows(AbsRecyclerViewFragment page) {
        Loaders.finish(page);
        return page.mRecyclerView.getAdapter().getItemCount();
    }

    @Test
    public void dialIntentOpensTheDialerWithTheNumberAndTheListsFollowTheDigits() throws Exception {
        // %2B is the URL encoding of '+', so the number reaches the dialpad as +4930111222.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:%2B4930111222"))).setup().visible();
        MainActivity activity = controller.get();
        idle();
        MainFragment dialer = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calllog_toolbar).getVisibility());
        // A number in the intent opens the dialpad sheet fully.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, dialer.sheetBehavior.getState());
        assertEquals("+4930111222", dialer.dialpadFragment.mDigits.getText().toString());
        LauncherStartTest.screenshot(activity, "dialer");

        // instantiateItem returns the fragments behind the pager: position 0 holds contacts and
        // position 1 holds recents.
        ContactsFragment contacts = (ContactsFragment) dialer.pagerAdapter.instantiateItem(dialer.viewPager, 0);
        RecentsFragment recents = (RecentsFragment) dialer.pagerAdapter.instantiateItem(dialer.viewPager, 1);
        // The digits +4930111222 match only Anna, both among the contacts and in the call log.
        assertEquals(1, rows(contacts));
        assertEquals(1, rows(recents));

        // deleting every digit hides the sheet and shows all entries
        dialer.dialpadFragment.setNumber("");
        idle();
        // An empty number hides the sheet completely, not just collapses it.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, dialer.sheetBehavior.getState());
        assertEquals(2, rows(contacts));
        assertEquals(2, rows(recents));

        // the search field filters both lists by name
        activity.searchBarFragment.searchInput.setText("bern");
        // "bern" matches the contact Bernd. Neither call-log entry carries that name, so recents
        // is empty and shows its empty state.
        assertEquals(1, rows(contacts));
        assertEquals(0, rows(recents));
        assertEquals(View.VISIBLE, recents.mEmptyState.getVisibility());

        // the intent's number is taken once: leaving and coming back keeps what was typed
        dialer.dialpadFragment.setNumber("030");
        // Going through stop and restart runs the fragment's start code again. The digits stay
        // "030" instead of going back to the intent's number.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("030", dialer.dialpadFragment.mDigits.getText().toString());
        // a rotation keeps the one dialpad
        controller.recreate();
        idle();
        // recreate destroys the old fragment, so the new instance is looked up again before it is
        // checked.
        dialer = (MainFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
        // A restored dialpad plus a newly added one would count two here.
        assertEquals(1, dialer.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof DialpadFragment).count());
        assertEquals("030", dialer.dialpadFragment.mDigits.getText().toString());
    }

    @Test
    public void floatingButtonsFollowThePageAndTheSearchFieldCollapsesTheDialpad() {
        // A plain launch intent carries no number, and the dialer is chosen from the menu.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        activity.selectMenuItem(R.id.navigation_dialer);
        idle();
        MainFragment dialer = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(dialer.leftFab.isEnabled());
        // Page 1 is recents. Moving there switches off the left button that the contacts page
        // enables.
        dialer.viewPager.setCurrentItem(1);
        idle();
        assertFalse("recents have no left button", dialer.leftFab.isEnabled());

        dialer.rightFab.performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, dialer.sheetBehavior.getState());
        // the search field takes the focus: the dialpad sheet collapses
        activity.searchBarFragment.searchInput.requestFocus();
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, dialer.sheetBehavior.getState());

        activity.selectMenuItem(R.id.navigation_home);
        idle();
        // Leaving the dialer hides the call-log toolbar with GONE, not INVISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.calllog_toolbar).getVisibility());
    }
}
