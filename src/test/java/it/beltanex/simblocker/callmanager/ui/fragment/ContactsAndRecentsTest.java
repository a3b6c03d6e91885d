/*
 * Tests of the dialer page in MainActivity: the contacts tab at pager index 0 and the recents tab
 * at index 1. setUp installs fake providers holding one contact (id 7, Anna) and one missed call
 * from 0172999888, and sets DualSimModeByIntro to 2. open builds the activity, selects the dialer
 * and finds its MainFragment. act finishes pending loaders, taps the first row and picks an entry
 * in the action dialog by its position. Leaks counts open cursors and NumberListDB connections
 * before and after an action, to check that each action closes what it opens.
 */
package it.beltanex.simblocker.callmanager.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.BlacklistStore;
import app.database.WhitelistDb;
import app.main.MainFragment;

import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import testutil.FakeCallLogProvider;
import testutil.FakeContactsProvider;
import testutil.Leaks;
import testutil.Loaders;

/**
 * The dialer's contacts and recents: the permission, pull to refresh, and the actions of a row.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsAndRecentsTest {
    /**
     * The application whose shadow holds permissions and records started services.
     */
    private Application context;
    /**
     * Set by open, as is dialer; both are null until then.
     */
    private MainActivity activity;
    private MainFragment dialer;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        FakeContactsProvider.install().add(7, "Anna", "030 111222");
        FakeCallLogProvider.install().add("0172999888", null, System.currentTimeMillis(), CallLog.Calls.MISSED_TYPE);
        // Dual-SIM mode 2 gives each row a call action for each SIM; position 1 below places the
        // call with phone id 1.
        context.getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE).edit().putInt("DualSimModeByIntro", 2).commit();
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().visible().get();
        activity.selectMenuItem(R.id.navigation_dialer);
        idle();
        // The dialer is found only after the idle, once selectMenuItem's fragment transaction has
        // run.
        dialer = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void idle() {
        // Advances the main looper's clock by one second and runs everything due, delayed posts
        // included.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps the row and the action at that place of the dialog. */
    private void act(RecyclerView list, int action) {
        // Rows exist only after every child fragment's loaders have delivered, so they are
        // finished before the tap.
        Loaders.finish(dialer.getChildFragmentManager().getFragments().toArray(new androidx.fragment.app.Fragment[0]));
        idle();
        list.getChildAt(0).performClick();
        // The dialog's custom frame holds the action list as its first child; the position passed
        // in picks the action.
        ListView actions = (ListView) ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        actions.performItemClick(null, action, 0);
        idle();
    }

    @Test
    public void contactsAskForThePermissionThenLoadAndRefresh() {
        open();
        // instantiateItem hands back the page fragment the pager already holds at index 0.
        ContactsFragment contacts = (ContactsFragment) dialer.pagerAdapter.instantiateItem(dialer.viewPager, 0);
        assertEquals(View.VISIBLE, contacts.mEnableContactsButton.getVisibility());
        // Without READ_CONTACTS the tab shows an enable button and this message instead of rows.
        assertEquals("The app may not read your contacts yet.", contacts.mEmptyDesc.getText().toString());
        contacts.mEnableContactsButton.performClick();
        // The enable button requests READ_CONTACTS from the activity.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // a search typed and cleared before the grant: both lists load after it
        activity.searchBarFragment.searchInput.setText("an");
        // Setting the text and clearing it again leaves an empty search, so both lists are
        // unfiltered when they load.
        activity.searchBarFragment.searchInput.setText("");
        RecentsFragment recents = (RecentsFragment) dialer.pagerAdapter.instantiateItem(dialer.viewPager, 1);
        // Granted on the application and on the activity's shadow, then onResume is called by
        // hand, as would follow the permission dialog.
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        shadowOf(activity).grantPermissions(Manifest.permission.READ_CONTACTS);
        contacts.onResume();
        recents.onResume();
        // Loaders.finish runs the pending loads so that the adapters can be counted.
        Loaders.finish(contacts, recents);
        assertEquals(View.GONE, contacts.mEnableContactsButton.getVisibility());
        assertEquals(1, contacts.adapter.getItemCount());
        assertEquals(View.GONE, contacts.mEmptyState.getVisibility());
        assertEquals(1, recents.adapter.getItemCount());

        // No contact matches "zz", so the contacts list becomes empty.
        activity.searchBarFragment.searchInput.setText("zz");
        Loaders.finish(contacts);
        assertEquals(0, contacts.adapter.getItemCount());
        contacts.mRefreshLayout.setRefreshing(true);
        // The refresh brings the one contact back although the search still holds "zz", and it
        // turns the refresh spinner off.
        new app.ui.fragment.listener.ContactsRefreshListener(contacts).onRefresh();
        Loaders.finish(contacts);
        assertEquals(1, contacts.adapter.getItemCount());
        assertFalse(contacts.mRefreshLayout.isRefreshing());
    }

    @Test
    public void rowActionsCallPerSimEditWhitelistAndBlacklist() {
        // Granted before open, so both lists load as the page is built.
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        open();
        ContactsFragment contacts = (ContactsFragment) dialer.pagerAdapter.instantiateItem(dialer.viewPager, 0);
        RecentsFragment recents = (RecentsFragment) dialer.pagerAdapter.instantiateItem(dialer.viewPager, 1);
        idle();

        // Position 1 of a contact row places the call on the second SIM, phone id 1.
        act(contacts.mRecyclerView, 1);
        assertEquals(1, shadowOf(context.getSystemService(TelecomManager.class)).getLastOutgoingCall().extras
                .getInt("com.android.phone.extra.UNKNOWN_CALL_PHONE_ID"));
        // Position 2 opens contact 7 for editing, started for a result.
        act(contacts.mRecyclerView, 2);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("content://com.android.contacts/contacts/7", edit.getDataString());
        int cursors = Leaks.openCursors();
        int lists = Leaks.openDatabases("NumberListDB");
        // Position 4 of a contact row blacklists it by contact id and leaves it off the whitelist.
        act(contacts.mRecyclerView, 4);
        // the action closes its contact query and its list store
        assertEquals(cursors, Leaks.openCursors());
        assertEquals(lists, Leaks.openDatabases("NumberListDB"));
        BlacklistStore blacklist = new BlacklistStore(context);
        blacklist.open();
        WhitelistDb whitelist = new WhitelistDb(context);
        whitelist.open();
        assertTrue(blacklist.isContactBlocked(7));
        assertFalse(whitelist.isContactWhitelisted(7));

        // a number without a contact has no edit action
        dialer.viewPager.setCurrentItem(1);
        cursors = Leaks.openCursors();
        lists = Leaks.openDatabases("NumberListDB");
        // The recents row has no edit action, so its positions shift down by one: position 2
        // whitelists the number.
        act(recents.mRecyclerView, 2);
        assertEquals(cursors, Leaks.openCursors());
        assertEquals(lists, Leaks.openDatabases("NumberListDB"));
        assertEquals("0172999888", whitelist.findNumberEntry("0172999888").number);
        // Position 3 blacklists the number; the whitelist still holds only the entry added by
        // position 2.
        act(recents.mRecyclerView, 3);
        assertTrue(blacklist.isNumberBlocked("0172999888"));
        assertEquals(1, whitelist.getAll().size());
    }
}
