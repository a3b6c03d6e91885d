/*
 * Supplies the dialer's two pages to a ViewPager. Position 0 is the contacts list and every other
 * position is the recents list; titles come from the activity's string resources.
 */
package app.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import it.beltanex.simblocker.R;
import it.beltanex.simblocker.callmanager.ui.fragment.ContactsFragment;
import it.beltanex.simblocker.callmanager.ui.fragment.RecentsFragment;

/**
 * The dialer's tabs: contacts and recent calls.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    public final Activity activity;

    public MainPagerAdapter(FragmentManager fm, Activity activity) {
        // With this behaviour only the page on screen is resumed, while the neighbour the pager
        // keeps alive stays started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its manager holds no fragment for the position
        // yet, so each call builds a fresh page.
        return position == 0 ? new ContactsFragment() : new RecentsFragment();
    }

    @Override
    public int getCount() {
        // Must agree with getItem and getPageTitle, which both map any position other than 0 to
        // recents.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(position == 0 ? R.string.dialer_tab_contacts : R.string.dialer_tab_recents);
    }
}
