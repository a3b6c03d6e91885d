/*
 * Robolectric tests for BlockerUtils' call decisions, run against real BlacklistStore, WhitelistDb
 * and TaskStore databases, with contacts served by FakeContactsProvider. A SIM's block mode lives
 * in the private preferences "SIM-BLOCKER-FILTER" under SETTINGS_BLOCKMODE_SIM plus the SIM
 * number. A task that is running at the moment overrides that stored mode for its SIM.
 */
package shared.util.block.filter.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.database.BlacklistStore;
import app.database.TaskStore;
import app.database.WhitelistDb;
import app.model.ContactEntry;
import app.model.NumberEntry;
import app.model.TaskItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import testutil.FakeContactsProvider;

/**
 * The blocking rules: each block mode, the lists, the contacts and the tasks in force.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockerUtilsTest {
    private Application context;
    private BlacklistStore blacklist;
    private WhitelistDb whitelist;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Both stores are opened before any test writes to them, so the entries added in a test
        // are there when shouldBlockCall reads the lists.
        blacklist = new BlacklistStore(context);
        blacklist.open();
        whitelist = new WhitelistDb(context);
        whitelist.open();
    }

    /**
     * commit writes the mode synchronously, so the very next shouldBlockCall sees it.
     */
    private void setMode(int sim, int mode) {
        context.getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE).edit()
                .putInt("SETTINGS_BLOCKMODE_SIM" + sim, mode).commit();
    }

    @Test
    public void eachBlockModeDecidesByListsContactsAndHiddenNumbers() {
        blacklist.addEntry(new NumberEntry("spam", "4930111111", false));
        whitelist.insertEntry(new NumberEntry("mum", "4930222222", true));
        // caller: blacklisted, unknown, hidden, a contact, whitelisted
        String[] numbers = {"4930111111", "4930333333", "", "4930444444", "4930222222"};
        int[] contactIds = {0, 0, 0, 7, 0};
        // Each row is a mode from 0 to 5 and each column a caller, in the order listed above. For
        // example, mode 3 blocks only the blacklisted and the hidden caller, mode 4 blocks
        // everyone except the whitelisted one, and mode 5 blocks even that one.
        boolean[][] expected = {
                {false, false, false, false, false},
                {true, false, false, false, false},
                {true, true, true, false, false},
                {true, false, true, false, false},
                {true, true, true, true, false},
                {true, true, true, true, true}};
        for (int mode = 0; mode < 6; mode++) {
            setMode(1, mode);
            for (int i = 0; i < numbers.length; i++) {
                assertEquals("mode " + mode + " caller " + i, expected[mode][i],
                        BlockerUtils.shouldBlockCall(context, numbers[i], 1, contactIds[i]));
            }
        }
        // No mode was ever written for SIM 2, and it behaves like mode 0, letting even the
        // blacklisted number through.
        assertFalse("SIM 2 keeps its own mode 0", BlockerUtils.shouldBlockCall(context, "4930111111", 2, 0));
    }

    @Test
    public void whitelistWinsOverBlacklistAndNumberFormsMeet() {
        setMode(1, 1);
        blacklist.addEntry(new NumberEntry("x", "015112345678", false));
        // The blacklist holds the national form with a leading 0, while the call arrives with the
        // 49 prefix. The call is still blocked, so numbers are compared across these forms.
        assertTrue(BlockerUtils.shouldBlockCall(context, "4915112345678", 1, 0));

        whitelist.insertEntry(new NumberEntry("x", "+49 151 12345678", true));
        // A whitelist entry written with a plus sign and spaces matches the blacklisted national
        // form and lets the call through in mode 1.
        assertFalse(BlockerUtils.shouldBlockCall(context, "015112345678", 1, 0));
    }

    @Test
    public void listedContactsCountForAllTheirNumbers() {
        FakeContactsProvider.install().add(42, "Anna", "030123456");
        // Without READ_CONTACTS, getContactId returns 0 without any lookup. The same 0 is returned
        // when the permission is granted but no contact has the number.
        assertEquals("no permission, no lookup", 0, BlockerUtils.getContactId(context, "030123456"));
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals(42, BlockerUtils.getContactId(context, "030123456"));
        assertEquals(0, BlockerUtils.getContactId(context, "030999999"));

        setMode(1, 1);
        blacklist.addEntry(new ContactEntry(42, false));
        assertTrue(BlockerUtils.shouldBlockCall(context, "030123456", 1, 42));
        setMode(1, 4);
        whitelist.insertEntry(new ContactEntry(43, true));
        // The contact id is passed in directly (43 is not in the fake provider). A whitelisted
        // contact passes in mode 4, which would otherwise block a contact.
        assertFalse(BlockerUtils.shouldBlockCall(context, "030555555", 1, 43));
    }

    @Test
    public void eachStoreListsAndFindsOnlyItsOwnEntries() {
        blacklist.addEntry(new NumberEntry("a", "111222333", false));
        blacklist.addEntry(new ContactEntry(5, false));
        whitelist.insertEntry(new NumberEntry("b", "444555666", true));

        // getAll keeps insertion order, so the contact entry added second is at index 1. Each
        // store sees only its own entries.
        assertEquals(2, blacklist.getAll().size());
        assertEquals(1, whitelist.getAll().size());
        assertEquals(5, ((ContactEntry) blacklist.getAll().get(1)).contactId);
        assertTrue(blacklist.isContactBlocked(5));
        assertFalse(whitelist.isContactWhitelisted(5));
        assertFalse(blacklist.isNumberBlocked("444555666"));
        assertNull(whitelist.findNumberEntry("111222333"));
        assertEquals("b", whitelist.findNumberEntry("444555666").name);
    }

    @Test
    public void aRunningTaskModeOverridesTheStoredModeOfItsSim() {
        // With no task stored and no mode set, the filter counts as off.
        assertFalse(BlockerUtils.isFilterEnabled(context, true));
        TaskStore tasks = new TaskStore(context).open();
        long now = System.currentTimeMillis();
        // The task runs from an hour ago until an hour from now. The checks below show it makes
        // SIM 2 block an unknown caller while SIM 1 keeps its stored mode 0.
        tasks.insertTask(new TaskItem(0, new Date(now - 3_600_000), new Date(now + 3_600_000), 5, 2, false,
                false, false, false, false, false, false, false, true, "night"));

        assertTrue(BlockerUtils.shouldBlockCall(context, "4930333333", 2, 0));
        assertFalse(BlockerUtils.shouldBlockCall(context, "4930333333", 1, 0));
        assertTrue(BlockerUtils.isFilterEnabled(context, false));
    }
}
