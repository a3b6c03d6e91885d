package app.premium;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import it.beltanex.simblocker.R;

import java.util.ArrayList;

/**
 * The premium page: the cards of AdFreeFragment and TasksPremiumFragment in a pager that raises the
 * card in front.
 */
public class PremiumFragment extends Fragment {

    public ViewPager viewPager;
    public PremiumPagerAdapter adapter;
    public CardScaleListener cardScaleListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.premium_frag, container, false);
        viewPager = view.findViewById(R.id.premium_viewpager);

        // Pager order follows list order, so the ad-free card comes first.
        ArrayList<BasePremiumFragment> pages = new ArrayList<>();
        pages.add(new AdFreeFragment());
        pages.add(new TasksPremiumFragment());
        // the cards rest at their layout's elevation of 4dp
        adapter = new PremiumPagerAdapter(getChildFragmentManager(), 4 * getResources().getDisplayMetrics().density, pages);
        // The elevation is 4 dp in pixels, e.g. 11 px at density 2.75. The pages use the child
        // fragment manager because they are nested in this fragment.
        viewPager.setAdapter(adapter);
        cardScaleListener = new CardScaleListener(viewPager, adapter);
        return view;
    }
}
