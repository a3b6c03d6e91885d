/*
 * Animates the premium pager's cards while the user swipes. The constructor registers this object
 * on the ViewPager. Each onPageScrolled call decides from the change in offset which of the two
 * visible pages is current. It then shrinks the current card from elevation 2×base and, when
 * scaleCards is true, scale 1.1 toward base and 1.0, while the other card grows by the same
 * amount. The remaining callbacks, including transformPage, do nothing.
 */
package app.premium;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

public class CardScaleListener implements ViewPager.PageTransformer, ViewPager.OnPageChangeListener {


    public PremiumPagerAdapter adapter;
    /**
     * Offset from the previous in-range callback, used to tell the swipe direction.
     */
    public float lastOffset;
    public ViewPager viewPager;
    /**
     * Defaults to false, in which case only elevation changes.
     */
    public boolean scaleCards;

    public CardScaleListener(ViewPager viewPager, PremiumPagerAdapter adapter) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
        this.adapter = adapter;
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A drop in offset means the swipe is moving back toward the lower page, so position + 1
        // is treated as current.
        boolean swappedToRight = lastOffset > positionOffset;

        CardView nextCard = null;
        CardView currentCard = null;

        float baseElevation = adapter.baseElevation;

        float realCurrentOffset;
        int current;
        int next;

        // Example: position 0, lastOffset 0.1 and offset 0.3 give current 0, next 1 and
        // realCurrentOffset 0.3. Card 0 then gets scale 1.07 and elevation 1.7×base, while card 1
        // gets 1.03 and 1.3×base.
        if (swappedToRight) {
            current = position + 1;
            next = position;
            realCurrentOffset = 1 - positionOffset;
        } else {
            next = position + 1;
            current = position;
            realCurrentOffset = positionOffset;
        }

        // only touch cards that exist in the adapter
        if (next <= (adapter.getCount() - 1) && current <= (adapter.getCount() - 1)) {
            currentCard = adapter.getCardViewAt(current);

            // The card view is null until the fragment has created its view
            if (currentCard != null) {
                if (scaleCards) {
                    currentCard.setScaleX((float) (1 + 0.1 * (1 - realCurrentOffset)));
                    currentCard.setScaleY((float) (1 + 0.1 * (1 - realCurrentOffset)));
                }

                currentCard.setCardElevation((1 - realCurrentOffset) * baseElevation + baseElevation);
            }

            nextCard = adapter.getCardViewAt(next);

            // The card view is null until the fragment has created its view
            if (nextCard != null) {
                if (scaleCards) {
                    nextCard.setScaleX((float) (1 + 0.1 * (realCurrentOffset)));
                    nextCard.setScaleY((float) (1 + 0.1 * (realCurrentOffset)));
                }

                nextCard.setCardElevation(baseElevation * realCurrentOffset + baseElevation);
            }

            // Stored only when both indices are valid. On the last page next is out of range, so
            // nothing changes and lastOffset keeps its old value.
            lastOffset = positionOffset;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Pages are not transformed; all effects come from onPageScrolled.
     */
    @Override
    public void transformPage(View page, float position) {
    }


}
