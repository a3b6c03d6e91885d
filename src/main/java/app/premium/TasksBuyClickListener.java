/*
 * Click handler for the buy area of TasksPremiumFragment. Each click logs a ClickToBuyButton
 * analytics event tagged with the "unlimited_tasks" product, then starts that purchase through the
 * fragment's billing processor, using the fragment's activity. It keeps the fragment it was
 * created for and reads that fragment's context, resources and billing field at click time.
 */
package app.premium;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.beltanex.simblocker.MainActivity;

public class TasksBuyClickListener implements View.OnClickListener {
    public final TasksPremiumFragment fragment;

    public TasksBuyClickListener(TasksPremiumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Log.d("app.example.LOG-Main", "Disable Ads Now!");

        //send stat
        try {
            // Exceptions from the analytics block are only logged, so the purchase call below
            // still runs.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "userevent");
            // The Instance value joins the Firebase instance ID and the locale with a space.
            bundle.putString("Instance", FirebaseAnalytics.getInstance(fragment.getContext()).getFirebaseInstanceId()+" "+fragment.getResources().getConfiguration().locale);
            bundle.putString("Locale", fragment.getResources().getConfiguration().locale+"");
            bundle.putString("Product", "unlimited_tasks");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ClickToBuyButton");
            MainActivity.firebaseAnalytics.logEvent("ClickToBuyButton", bundle);
            Log.d("app.example.LOG-Main", "ClickToBuyButton send!");
        } catch (Exception e) {
            Log.d("app.example.LOG-Main", "Firebase Ex: "+e.getLocalizedMessage());
        }

        fragment.billing.purchase(fragment.getActivity(), "unlimited_tasks");
    }
}
