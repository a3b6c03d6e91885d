/*
 * Seeds the blocked-call log through BlockerUtils before launching MainActivity, with preferences
 * that pick dual-SIM mode 2 and start page 2. The page in main_container is then a
 * BlockedCallsFragment. Tests call the fragment's menu handlers directly with RoboMenuItem, take
 * dialogs from ShadowDialog and fire the swipe listener's callbacks. Results are checked in the
 * adapter and in the call-log, blacklist and whitelist stores.
 */
package app.ui.blockedcalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.database.BlacklistStore;
import app.database.WhitelistDb;

import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shared.util.block.filter.rules.BlockerUtils;

/**
 * The blocked-calls page: the log, its filter, hiding with undo, the row actions and delete all.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockedCallsFragmentTest {
    private Application context;
    private MainActivity activity;
    private BlockedCallsFragment page;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE).edit()
                .putInt("DualSimModeByIntro", 2).putInt("SETTINGS_STARTPAGE", 2).commit();
        // The same number is logged twice and an empty number once. The page groups them into two
        // rows, the repeated number carrying a count of 2.
        BlockerUtils.logBlockedCall(context, 0, 1, "+4915112345678", "Slot1");
        BlockerUtils.logBlockedCall(context, 0, 1, "+4915112345678", "Slot1");
        BlockerUtils.logBlockedCall(context, 0, 2, "", "Slot1");
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().visible().get();
        page = (BlockedCallsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private void idle() {
        // Runs the tasks that are already due on the main looper without moving its clock.
        shadowOf(activity.getMainLooper()).idle();
    }

    private View row(int position) {
        // Builds each row straight from the adapter. This needs no layout pass and works whether
        // or not the row is on screen.
        return page.listView.getAdapter().getView(position, null, page.listView);
    }

    private boolean select(int itemId, int position) {
        // The item's menu info looks like a long press on the given position, with no target view.
        // The fragment's return value is passed on.
        return page.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
    }

    @Test
    public void logShowsEachNumberWithItsCountAndSim() {
        assertEquals(2, page.listView.getAdapter().getCount());
        View hidden = row(0);
        assertEquals("Hidden number", ((TextView) hidden.findViewById(R.id.blockedcalls_item_title)).getText().toString());
        View listed = row(1);
        // The stored +4915112345678 is shown in its formatted international form, with the count
        // and the country in the footer.
        assertEquals("+49 1511 2345678", ((TextView) listed.findViewById(R.id.blockedcalls_item_title)).getText().toString());
        assertEquals("2 calls - Germany", ((TextView) listed.findViewById(R.id.blockedcalls_item_footer)).getText().toString());
        assertEquals(View.VISIBLE, listed.findViewById(R.id.blockedcalls_item_simicon).getVisibility());
    }

    @Test
    public void filterDialogSelectsTheSimAndResetKeepsTheDialogOpen() {
        page.onOptionsItemSelected(new RoboMenuItem(R.id.blockedcalls_filter));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.blockedcalls_filter_sim_sim1)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With the SIM 1 filter on, only one of the two rows remains.
        assertEquals(1, page.simFilter);
        assertEquals(1, page.listView.getAdapter().getCount());

        page.onOptionsItemSelected(new RoboMenuItem(R.id.blockedcalls_filter));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.blockedcalls_filter_sim_sim1)).isChecked());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button resets the choice but leaves the dialog open. The positive button
        // then applies filter 0 and brings both rows back.
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, page.simFilter);
        assertEquals(2, page.listView.getAdapter().getCount());
    }

    @Test
    public void swipedRowIsHiddenUntilUndone() {
        SwipeDeleteTouchListener swipe = (SwipeDeleteTouchListener) shadowOf(page.listView).getOnTouchListener();
        // Calls the dismiss callback directly for position 1, as a finished swipe would. The row
        // leaves the adapter, and the store returns one entry fewer.
        swipe.callbacks.onDismiss(page.listView, new int[]{1});
        assertEquals(1, page.adapter.getCount());
        assertEquals(1, new app.database.BlockedCallStore(context).open().getCallLog(4, 0).size());

        idle();
        // The snackbar's action view is looked up in the activity's window after idling has shown
        // it.
        View undo = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        undo.performClick();
        idle();
        assertEquals(2, page.listView.getAdapter().getCount());
    }

    @Test
    public void rowActionsCopyWithPlusAndAddToEachListOnce() {
        select(R.id.blockedcalls_context_copynumber, 1);
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        // The copied number keeps its leading plus.
        assertEquals("+4915112345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(select(R.id.blockedcalls_context_addblacklist, 1));
        assertEquals("Added to the blacklist", ShadowToast.getTextOfLatestToast());
        // Adding the same number a second time is refused with a toast.
        select(R.id.blockedcalls_context_addblacklist, 1);
        assertEquals("Already in the list", ShadowToast.getTextOfLatestToast());
        BlacklistStore blacklist = new BlacklistStore(context);
        blacklist.open();
        // isNumberBlocked finds the entry under the national form 015112345678.
        assertTrue(blacklist.isNumberBlocked("015112345678"));

        select(R.id.blockedcalls_context_addwhitelist, 1);
        WhitelistDb whitelist = new WhitelistDb(context);
        whitelist.open();
        assertEquals(1, whitelist.getAll().size());
        // Each list ends up with exactly one entry, so adding to the whitelist does not touch the
        // blacklist.
        assertEquals(1, blacklist.getAll().size());
    }

    @Test
    public void deleteAllEmptiesTheLog() {
        page.onOptionsItemSelected(new RoboMenuItem(R.id.blockedcalls_deleteall));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, page.adapter.getCount());
        // Once the adapter is empty, the list's empty view is no longer GONE.
        assertFalse(page.listView.getEmptyView().getVisibility() == View.GONE);
        assertEquals(0, new app.database.BlockedCallStore(context).open().getCallLog(4, 0).size());
    }
}
