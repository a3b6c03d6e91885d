/*
 * Base page type held by PremiumPagerAdapter. It inflates the ad-free layout, keeps the card with
 * id main_getpremium_cardview in cardView, and returns it from getCardView for CardScaleListener.
 * Both subclasses override onCreateView and getCardView.
 */
package app.premium;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import it.beltanex.simblocker.R;

public class BasePremiumFragment extends Fragment {
    public CardView cardView;

    public CardView getCardView() {
        return cardView;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_getpremium_adfree, parent, false);

        cardView = (CardView) rootView.findViewById(R.id.main_getpremium_cardview);

        // Doubles the max elevation so pager-driven elevation up to twice the base fits.
        cardView.setMaxCardElevation(cardView.getCardElevation() * 2.0F);

        return rootView;
    }

}
