/*
 * Opens the premium page through the activity's menu, takes both cards from the pager adapter, and
 * checks what happens with no billing service under Robolectric. A no-connection toast appears,
 * and both buy buttons show the no-connection text. A fake drag changes the two cards' elevations.
 * Clicking buy, either through the frame or through a directly built TasksBuyClickListener, leaves
 * unlimited_tasks unpurchased.
 */
package app.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;

/**
 * The premium page in MainActivity: both cards in the pager, the card in front raised, and the buy
 * path, which without a billing service buys nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumFragmentTest {

    @Test
    public void premiumPageShowsBothCardsRaisesTheFrontOneAndBuysNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.selectMenuItem(R.id.navigation_premium);
        ShadowLooper.idleMainLooper();
        PremiumFragment page = (PremiumFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);

        AdFreeFragment adFree = (AdFreeFragment) page.adapter.getItem(0);
        TasksPremiumFragment tasks = (TasksPremiumFragment) page.adapter.getItem(1);
        assertEquals(2, page.adapter.getCount());
        assertEquals(activity.getString(R.string.premium_no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.premium_noconnection), adFree.buyButton.getText().toString());
        assertEquals(activity.getString(R.string.premium_noconnection), tasks.buyButton.getText().toString());

        // a quarter of the way to the tasks card: elevations 1.75 and 1.25 times the resting one
        float rest = page.adapter.baseElevation;
        // fakeDragBy works only after beginFakeDrag. A negative offset moves the pager toward the
        // next card, here a quarter of the pager's width.
        page.viewPager.beginFakeDrag();
        page.viewPager.fakeDragBy(-page.viewPager.getWidth() / 4f);
        assertEquals(1.75f * rest, adFree.getCardView().getCardElevation(), 0.05f * rest);
        assertEquals(1.25f * rest, tasks.getCardView().getCardElevation(), 0.05f * rest);
        page.viewPager.endFakeDrag();

        // performClick returns false when no click listener is set, so the frame has no listener
        // attached in this state.
        assertFalse(tasks.premiumFrame.performClick());
        // The listener is built and called directly, so the buy path runs even without a listener
        // on the frame.
        new TasksBuyClickListener(tasks).onClick(tasks.premiumFrame);
        assertFalse(MainActivity.getBillingProcessor(activity).isPurchased("unlimited_tasks"));
    }
}
