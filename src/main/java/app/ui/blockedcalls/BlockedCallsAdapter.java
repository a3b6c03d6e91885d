/*
 * Turns a list of blocked-call records into rows for a ListView. For each row, getView fills in
 * the date and time from the call timestamp. It shows a SIM icon only when the shared preferences
 * mark dual-SIM mode, and it formats the number. When the number matches the phone pattern and
 * contact permission is granted, a contact lookup supplies the title. Otherwise the title is the
 * formatted number or a hidden-number label, and a name from SimUtils is appended to the footer.
 * The fragment shares the items list, removes entries from it directly and then calls
 * notifyDataSetChanged.
 */
package app.ui.blockedcalls;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.model.BlockedCall;
import common.sim.SimUtils;
import common.text.LogHelper;

import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BlockedCallsAdapter extends BaseAdapter {

    /**
     * Row positions index this list directly, and the fragment edits it in place, so it is the
     * single source of what the list shows.
     */
    public ArrayList<BlockedCall> items = null;
    public Context context;
    /**
     * Read in getView for the "DualSimModeByIntro" flag; it is the same preferences file the
     * fragment uses.
     */
    public SharedPreferences prefs = null;

    /**
     * The list is stored by reference, so removals or clears the caller makes through items show
     * up after notifyDataSetChanged.
     */
    public BlockedCallsAdapter(ArrayList<BlockedCall> items, Context context, Activity activity, BlockedCallsFragment callLogFragment) {
        super();

        this.context = context;
        this.items = items;
        prefs = context.getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE);

    }

    public BlockedCall getEntry(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the record's database id, not the position; the fragment uses it as the row key
        // when it hides a swiped call.
        return items.get(position).id;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // inflate the custom view if needed, otherwise recycle
        final View v = (convertView == null)
                ? LayoutInflater.from(context).inflate(R.layout.blockedcalls_listitem,
                parent, false)
                : convertView;
        // show the menu if options image is clicked
        final View row = v;

        ImageView options = v.findViewById(R.id.blockedcalls_options);
        // The options icon opens the same context menu as a tap on the row, so both routes end in
        // the fragment's context menu handlers.
        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (row != null)
                    row.showContextMenu();
            }
        });

        View colorBar = v.findViewById(R.id.blackwhitelist_item_colorbar);
        ImageView simIcon = v.findViewById(R.id.blockedcalls_item_simicon);

        TextView title = v.findViewById(R.id.blockedcalls_item_title);
        TextView content = v.findViewById(R.id.blockedcalls_item_footer);
        TextView date = v.findViewById(R.id.blockedcalls_item_date);
        TextView time = v.findViewById(R.id.blockedcalls_item_time);

        // Set Datum
        SimpleDateFormat datumsformat = new SimpleDateFormat("dd.MM.yyyy");
        // callTimestamp is treated as milliseconds since the epoch and is formatted in the
        // device's default time zone.
        date.setText(datumsformat.format(new Date(items.get(position).callTimestamp)));
        // Set Zeit
        SimpleDateFormat uhrzeitformat = new SimpleDateFormat("HH:mm");
        time.setText(uhrzeitformat.format(new Date(items.get(position).callTimestamp)));

        // Set SIM-Icon
        int simMode = prefs.getInt("DualSimModeByIntro", 1);
        // A mode of 2 means dual-SIM, and the default of 1 applies when the key is missing; a
        // simId of 1 shows the first SIM icon and any other value shows the second.
        if (simMode == 2) {
            if (items.get(position).simId == 1) {
                simIcon.setImageResource(R.drawable.sim1);
            } else {
                simIcon.setImageResource(R.drawable.sim2);
            }
        } else {
            simIcon.setVisibility(View.GONE);
        }

        // Obtain proper cursor
        final ContentResolver cr = context.getContentResolver();
        // The number is URI-encoded as a path segment; the enterprise filter URI lets the lookup
        // match work-profile contacts too.
        final Uri searchUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.ENTERPRISE_CONTENT_FILTER_URI,
                Uri.encode(items.get(position).getNumber()));
        // Stays null when the pattern check or the permission check fails, which sends the row to
        // the no-contact branch below.
        Cursor phoneCur = null;

        // Check for a phone number
        if (Patterns.PHONE.matcher(items.get(position).getNumber()).matches() &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            phoneCur = cr.query(searchUri,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        }

        // Format the number for display
        PhoneNumberUtil formatter = PhoneNumberUtil.getInstance();
        String formatnumber = null;
        try {
            // Parsing with an empty region succeeds only for numbers in international form, such
            // as one starting with + and a country code; a local number without + throws, and the
            // catch falls back to platform formatting.
            formatnumber = formatter.format(
                    formatter.parse(items.get(position).getNumber(), ""),
                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

        } catch (Exception e) {
            formatnumber = PhoneNumberUtils.formatNumber(items.get(position).getNumber());
        }


        // moveToNext from before the first row lands on the first match, and that contact's
        // display name becomes the title.
        if (phoneCur != null && phoneCur.moveToNext()) {
            // match found
            final String name = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

            title.setText(name);
            // A count of exactly 1 picks the singular resource; both formats receive the formatted
            // number and the count.
            if (items.get(position).callCount == 1) {
                content.setText(String.format(context.getString(R.string.blockedcalls_line_bottom_single), formatnumber, items.get(position).callCount));
            } else {
                content.setText(String.format(context.getString(R.string.blockedcalls_line_bottom), formatnumber, items.get(position).callCount));
            }
        } else {
            String numberDisplayName = "";
            // No match found, just set the number
            if (items.get(position).getNumber() != null && items.get(position).getNumber().length() > 0) {
                title.setText(formatnumber);
            } else {
                title.setText(context.getString(R.string.blockedcalls_hidden_number));
            }

            FirebaseAnalytics firebaseAnalytics = MainActivity.firebaseAnalytics;

            // the purchase lookup result is not used; the name is always appended
            MainActivity.getBillingProcessor(context).isPurchased("unlimited_tasks");

            if (true) {
                numberDisplayName = SimUtils.getDisplayName(context, items.get(position).getNumber());
                // Prefixes " - " so the footer reads as the count text followed by " - " and the
                // name.
                numberDisplayName = LogHelper.startBuilder(" - ").append(numberDisplayName).toString();
            }

            // The number is already in the title here, so these formats receive only the count.
            if (items.get(position).callCount == 1) {
                content.setText(String.format(context.getString(R.string.blockedcalls_line_bottom_single_number), items.get(position).callCount) + numberDisplayName);
            } else {
                content.setText(String.format(context.getString(R.string.blockedcalls_line_bottom_number), items.get(position).callCount) + numberDisplayName);
            }
        }

        // close the cursor
        try {
            // phoneCur is null when no lookup ran, so the exception from close is caught and
            // ignored.
            phoneCur.close();
        } catch (Exception e) {
        }
        return v;
    }
}
