/*
 * Shows the unlimited-tasks offer page with the same structure as AdFreeFragment. onCreateView
 * inflates its own layout, builds an eight-row feature list, and finds the buy frame, button and
 * badge. It then attaches a TasksBuyClickListener that logs the click and starts the purchase.
 * When the billing service is unavailable, showNoConnection greys out the frame and clears that
 * listener. Unlike AdFreeFragment, the constructor does not initialize the billing processor, and
 * there is no already-purchased state.
 */
package app.premium;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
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
import com.haozhang.lib.SlantedTextView;

import app.setup.CustomToast;
import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pager page that sells the "unlimited_tasks" product. Its card is tasksCardView.
 */
public class TasksPremiumFragment extends BasePremiumFragment{

    /**
     * Null until onCreateView runs; the pager skips it while it is null.
     */
    public CardView tasksCardView;
    public View rootView;
    public FrameLayout premiumFrame;
    public Button buyButton;
    public SlantedTextView discountBadge;
    /**
     * Static and replaced by each new instance.
     */
    public static TasksPremiumFragment instance;
    /**
     * Read by TasksBuyClickListener when the buy frame is clicked.
     */
    public BillingProcessor billing;


    @Override
    public CardView getCardView() {
        return tasksCardView;
    }

    /**
     * Tries getActivity, then getContext, and passes the result to
     * MainActivity.getBillingProcessor.
     */
    public TasksPremiumFragment() {
        Context context = getActivity();
        if (context == null) context = getContext();

        // Not initialized here, in contrast to AdFreeFragment.
        billing = MainActivity.getBillingProcessor(context);
        instance = this;

        Bundle args = new Bundle();
        args.putInt("position", 0);
        instance.setArguments(args);
    }

    /**
     * Clears the click handler, greys the frame, shows the no-connection text and hides the badge.
     * A detached fragment makes getResources throw IllegalStateException, which ends the method
     * after the handler has been cleared.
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

    @SuppressLint("DefaultLocale")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_getpremium_tasks, parent, false);

        // Looks up the same id the base class uses, but stores the card in tasksCardView. The base
        // cardView stays null because super.onCreateView is not called.
        tasksCardView = (CardView) rootView.findViewById(R.id.main_getpremium_cardview);

        // Max elevation is twice the inflated one, leaving room for the pager to raise it up to
        // twice adapter.baseElevation.
        tasksCardView.setMaxCardElevation(tasksCardView.getCardElevation() * 2.0F);

        String[] titles = getResources().getStringArray(R.array.tasks_list_titles);
        // The eight images drive the loop, so both tasks string arrays need at least eight
        // entries, matched to the images by index.
        int[] images= {R.drawable.tasks, R.drawable.blackwhite_wildcardpremium, R.drawable.menu_block, R.drawable.widgets, R.drawable.maps_cion, R.drawable.blockblack, R.drawable.contact, R.drawable.coffee};
        String[] desc = getResources().getStringArray(R.array.tasks_list_desc);
        ArrayList<HashMap<String, String>> listviewitems = new ArrayList<HashMap<String, String>>();
        //get information
        for (int i=0; i<images.length;i++){
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("listview_title", titles[i]);
            item.put("listview_discription", desc[i]);
            // SimpleAdapter turns this string resource id back into the image of the row's
            // ImageView.
            item.put("listview_image", Integer.toString(images[i]));
            listviewitems.add( item );
        }
        String[] listViewStrings = new String[]{"listview_image","listview_title", "listview_discription"};
        // Reuses the ad-free row layout and its row view ids.
        SimpleAdapter listAdapter = new SimpleAdapter(getContext(), listviewitems, R.layout.main_getpremium_adfree_list,listViewStrings, new int[]{R.id.premium_listview_image, R.id.premium_listview_item_title, R.id.premium_listview_item_short_description});
        ListView listView = (ListView)rootView.findViewById(R.id.main_getpremium_adfreelist);
        listView.setAdapter(listAdapter);

        // These ids differ from the adfree_ ones used by AdFreeFragment.
        premiumFrame = (FrameLayout) rootView.findViewById(R.id.premium_getpremiumnow);
        buyButton = (Button) rootView.findViewById(R.id.premium_getpremiumnowbutton);
        discountBadge = (SlantedTextView) rootView.findViewById(R.id.main_getpremium_discountpercentage);

        // Set before the billing check, so showNoConnection can remove it.
        premiumFrame.setOnClickListener(new TasksBuyClickListener(this));

        if (!BillingProcessor.isIabServiceAvailable(getContext())) {
            //show toast
            CustomToast.makeText(getContext(), getResources().getString(R.string.premium_no_connection), Toast.LENGTH_LONG).toast.show();
            showNoConnection();
        }

        return rootView;
    }
}
