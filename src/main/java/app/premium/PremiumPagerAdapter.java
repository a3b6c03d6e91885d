/*
 * Supplies the premium pages to the ViewPager from a fixed list of BasePremiumFragment instances
 * and exposes each page's card to CardScaleListener. getItem hands back the prepared fragments.
 * instantiateItem replaces the list entry with whatever fragment the state adapter actually
 * attaches, so getCardViewAt reads the card of the live page.
 */
package app.premium;

import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PremiumPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Read by CardScaleListener as the resting elevation of every card.
     */
    public float baseElevation;
    public List<BasePremiumFragment> fragments;

    public PremiumPagerAdapter(FragmentManager fm, float baseElevation, ArrayList<BasePremiumFragment> fragments) {
        super(fm);

        this.baseElevation = baseElevation;
        this.fragments = new ArrayList<BasePremiumFragment>();

        // Copies the caller's list, so later changes to it do not affect the adapter.
        for (int i = 0; i < fragments.size(); i++) {
            BasePremiumFragment fragment = fragments.get(i);
            this.fragments.add(fragment);
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        // keep the list in sync with the fragment instance actually attached
        fragments.set(position, (BasePremiumFragment)obj);
        return obj;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Returns null until that page's fragment has created its view.
     */
    public CardView getCardViewAt(int position) {
        return fragments.get(position).getCardView();
    }

}
