/*
 * Shows the ad-free offer page inside the premium pager. onCreateView inflates the layout, fills a
 * two-row feature list, and looks up the buy frame, button and discount badge. It then wires the
 * frame so a click logs an analytics event and starts a "disable_ads" purchase through the
 * BillingProcessor obtained and initialized in the constructor. If the billing service is
 * unavailable when the view is built, showNoConnection greys the frame out and removes the click
 * handler again. showAlreadyPurchased and showNoConnection work on the views stored by
 * onCreateView, so they are meant to run after it.
 */
package app.premium;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.haozhang.lib.SlantedTextView;

import app.setup.CustomToast;
import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pager page that sells the "disable_ads" product. Its card is adFreeCardView, which getCardView
 * hands to the pager for scaling.
 */
public class AdFreeFragment extends BasePremiumFragment {

    /**
     * Stays null until onCreateView runs. The pager listener skips null cards, so scrolling before
     * then changes nothing on this page.
     */
    public CardView adFreeCardView;
    public View rootView;
    public FrameLayout premiumFrame;
    public Button buyButton;
    public SlantedTextView discountBadge;
    /**
     * Static and overwritten by every constructor call, so it holds the most recently constructed
     * page.
     */
    public static AdFreeFragment instance;
    /**
     * Also used by the buy click handler that setupBuyButton installs.
     */
    public BillingProcessor billing;

    @Override
    public CardView getCardView() {
        return adFreeCardView;
    }

    /**
     * Uses the activity as context and falls back to getContext, then gets the shared billing
     * processor from MainActivity with it.
     */
    public AdFreeFragment() {
        Context context = getActivity();
        if (context == null) context = getContext();

        billing = MainActivity.getBillingProcessor(context);
        // Only this page initializes the processor; TasksPremiumFragment just fetches it.
        billing.initialize();

        instance = this;
        // Both premium pages store position 0 in their arguments.
        Bundle args = new Bundle();
        args.putInt("position", 0);
        instance.setArguments(args);
    }

    /**
     * Puts the buy area into a disabled state: no click handler, grey background, the
     * already-bought text and no discount badge. If the fragment is detached, getResources throws
     * IllegalStateException. The method then ends quietly, after the click handler is cleared but
     * before the colour and text change.
     */
    public void showAlreadyPurchased() {
        try {
            premiumFrame.setOnClickListener(null);
            premiumFrame.setBackgroundColor(getResources().getColor(R.color.darkgrey));
            buyButton.setText(getResources().getString(R.string.premium_alreadybougth));
            discountBadge.setVisibility(View.GONE);
            discountBadge.clearAnimation();
        } catch (IllegalStateException e) {
            return;
        }
    }

    /**
     * Same steps as showAlreadyPurchased, but with the no-connection text; onCreateView calls it
     * when the billing service check fails.
     */
    public void showNoConnection() {
        try {
            premiumFrame.setOnClickListener(null);
            premiumFrame.setBackgroundColor(getResources().getColor(R.color.darkgrey));
            buyButton.setText(getResources().getString(R.string.premium_noconnection));
            discountBadge.setVisibility(View.GONE);
            discountBadge.clearAnimation();
        } catch (IllegalStateException e) {
            return;
        }
    }

    /**
     * Needs premiumFrame from onCreateView. While it is still null, no handler is set and a
     * support toast is shown instead.
     */
    public final void setupBuyButton() {
        if (premiumFrame != null) {
            premiumFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("app.example.LOG-Main", "Disable Ads Now!");

                    //send stat
                    try {
                        // Any exception while building or sending the analytics event is only
                        // logged, so the purchase below still starts.
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "userevent");
                        // The Instance value joins the Firebase instance ID and the current locale
                        // with a space.
                        bundle.putString("Instance", FirebaseAnalytics.getInstance(getContext()).getFirebaseInstanceId()+" "+getResources().getConfiguration().locale);
                        bundle.putString("Locale", getResources().getConfiguration().locale+"");
                        bundle.putString("Product", "disable_ads");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ClickToBuyButton");
                        MainActivity.firebaseAnalytics.logEvent("ClickToBuyButton", bundle);
                        Log.d("app.example.LOG-Main", "ClickToBuyButton send!");
                    } catch (Exception e) {
                        Log.d("app.example.LOG-Main", "Firebase Ex: "+e.getLocalizedMessage());
                    }

                    // Runs on every click, whether or not the event was logged.
                    billing.purchase(getActivity(), "disable_ads");
                }
            });
        } else {

            // Tries getContext first and then getActivity; with neither available, no toast is
            // shown.
            Context context = getContext();
            if (context == null) {
                context = getActivity();
            }
            if (context != null) {
                CustomToast.makeText(context, "Please contact support@mail.example!", Toast.LENGTH_LONG).toast.show();
            }

        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_getpremium_adfree, parent, false);

        adFreeCardView = (CardView) rootView.findViewById(R.id.main_adfree_cardview);

        // Max elevation becomes twice the inflated elevation. This matches CardScaleListener,
        // which sets elevations between adapter.baseElevation and twice that value.
        adFreeCardView.setMaxCardElevation(adFreeCardView.getCardElevation() * 2.0F);

        String[] titles = getResources().getStringArray(R.array.premium_list_titles);
        int[] images= {R.drawable.blockblack,R.drawable.coffee};
        String[] desc = getResources().getStringArray(R.array.premium_list_desc);
        ArrayList<HashMap<String, String>> listviewitems = new ArrayList<HashMap<String, String>>();
        //get information
        for (int i=0; i<images.length;i++){
            // The loop runs once per image, so both string arrays need at least two entries or
            // indexing throws. Titles, descriptions and images are paired by index.
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("listview_title", titles[i]);
            item.put("listview_discription", desc[i]);
            // The image is stored as its resource id in string form; SimpleAdapter parses such a
            // string into an image resource when binding the ImageView.
            item.put("listview_image", Integer.toString(images[i]));
            listviewitems.add( item );
        }
        // These keys map, in order, onto the image, title and description view ids passed to the
        // adapter.
        String[] listViewStrings = new String[]{"listview_image","listview_title", "listview_discription"};
        SimpleAdapter listAdapter = new SimpleAdapter(getContext(), listviewitems, R.layout.main_getpremium_adfree_list,listViewStrings, new int[]{R.id.premium_listview_image, R.id.premium_listview_item_title, R.id.premium_listview_item_short_description});
        ListView listView = (ListView)rootView.findViewById(R.id.main_getpremium_adfreelist);
        listView.setAdapter(listAdapter);

        premiumFrame = (FrameLayout) rootView.findViewById(R.id.adfree_getpremiumnow);
        buyButton = (Button) rootView.findViewById(R.id.adfree_getpremiumnowbutton);
        discountBadge = (SlantedTextView) rootView.findViewById(R.id.main_getpremium_discountpercentage);

        // Runs after the lookups above, so premiumFrame is set when the handler is attached.
        setupBuyButton();

        // Checked after setupBuyButton, so showNoConnection can remove the handler that was just
        // attached.
        if (!BillingProcessor.isIabServiceAvailable(getContext())) {
            //show toast
            CustomToast.makeText(getContext(), getResources().getString(R.string.premium_no_connection), Toast.LENGTH_LONG).toast.show();
            showNoConnection();
        }

        return rootView;
    }
}
