/*
 * Builds a statistics screen. Three buttons count up from zero to the number of blacklist entries,
 * whitelist entries and blocked calls, and each one opens its section through the hosting
 * MainActivity. Four period toggles act as one radio group. Checking a toggle redraws a pie chart
 * of incoming, outgoing and missed calls read from the system call log for that period, and
 * re-animates the blocked-call total from the BlockedCallStore. onCreateView opens the store held
 * in statsLoader and onDestroyView closes it, so sumCallCount only works between the two. The
 * chart and the count animator must exist before any toggle is checked, which is why the default
 * 7-day toggle is checked last.
 */
package app.ui.statistics;

import android.Manifest;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;

import app.database.BlacklistStore;
import app.database.BlockedCallStore;
import app.database.WhitelistDb;
import app.model.BlockedCall;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import androidx.core.content.ContextCompat;

import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;
import it.beltanex.simblocker.notification_sms.NotificationSMSUtility;

import java.util.ArrayList;
import java.util.Calendar;

public class StatisticsFragment extends Fragment {

    public ToggleButton todayToggle;
    public ToggleButton yesterdayToggle;
    public ToggleButton last7DaysToggle;
    public ToggleButton last30DaysToggle;
    public Button blockedCallsButton;
    public Button whitelistedButton;
    public Button blacklistedButton;
    /**
     * Holds the toggle that was checked most recently; the listener uses it to undo an uncheck of
     * the active period.
     */
    public ToggleButton selectedToggle;
    /**
     * Labels and values of the current pie slices. They are rebuilt by each showCallStats call
     * that finds at least one call, always with equal length and in the same order.
     */
    public String[] sliceLabels;
    public int[] sliceValues;
    /**
     * Shared animator for the blocked-call count. It is created once in onCreateView and restarted
     * with a new end value each time a period is chosen.
     */
    public ValueAnimator countAnimator;

    /**
     * Opened in onCreateView and closed in onDestroyView; sumCallCount reads from it.
     */
    public BlockedCallStore statsLoader = null;
    public PieChart pieChart = null;

    public View rootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The store is opened first because both the count animator setup and the toggle check
        // near the end call sumCallCount, which queries it.
        statsLoader = new BlockedCallStore(getContext());
        statsLoader.open();
        rootView = inflater.inflate(R.layout.statistics_main_frag, container, false);
        blockedCallsButton = (Button) rootView.findViewById(R.id.home_3_blockedcalls);
        whitelistedButton = (Button) rootView.findViewById(R.id.home_3_whitelisted);
        blacklistedButton = (Button) rootView.findViewById(R.id.home_3_blacklisted);
        blacklistedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity) getActivity()).selectMenuItem(R.id.navigation_blacklist);
            }
        });
        whitelistedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).selectMenuItem(R.id.navigation_whitelist);
            }
        });
        blockedCallsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //remove Notification, because button to blockedcalls was clicked
                NotificationSMSUtility.clearNotification(547657234);
                NotificationSMSUtility.clearNotification(786823432);

                ((MainActivity) getActivity()).selectMenuItem(R.id.navigation_blockedcalls);
            }
        });

        // Animates the blacklist button text from 0 to the entry count over 700 ms. The count is
        // read only here, so the button keeps that number while this view exists.
        ValueAnimator blacklistAnimator = new ValueAnimator();
        // Counts come from the application context; each store is closed once it has counted.
        BlacklistStore blacklistStore = new BlacklistStore(getActivity().getApplicationContext());
        blacklistStore.open();
        blacklistAnimator.setObjectValues(0, blacklistStore.getAll().size());
        blacklistStore.helper.close();
        blacklistAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                blacklistedButton.setText(String.valueOf(animator.getAnimatedValue()));
            }
        });
        blacklistAnimator.setEvaluator(new TypeEvaluator<Integer>() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {

                // Linear interpolation, rounded to an int so the text shows whole numbers. For 0
                // to 7 at fraction 0.5 this gives round(3.5) = 4.
                return Math.round(fraction * (endValue - startValue) + (float) startValue);
            }
        });
        blacklistAnimator.setDuration(700);
        blacklistAnimator.start();

        // Same 700 ms count-up as the blacklist button, for the whitelist size.
        ValueAnimator whitelistAnimator = new ValueAnimator();
        WhitelistDb whitelistDb = new WhitelistDb(getActivity().getApplicationContext());
        whitelistDb.open();
        whitelistAnimator.setObjectValues(0, whitelistDb.getAll().size());
        whitelistDb.helper.close();
        whitelistAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                whitelistedButton.setText(String.valueOf(animator.getAnimatedValue()));
            }
        });
        whitelistAnimator.setEvaluator(new TypeEvaluator<Integer>() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {


                return Math.round(fraction * (endValue - startValue) + (float) startValue);
            }
        });
        whitelistAnimator.setDuration(700);
        whitelistAnimator.start();



        // Starts at the total for store period 0, the id the 7-day toggle uses. Checking that
        // toggle below restarts it with the same value.
        countAnimator = new ValueAnimator();
        countAnimator.setObjectValues(0, sumCallCount(0));
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                blockedCallsButton.setText(String.valueOf(animator.getAnimatedValue()));
            }
        });
        countAnimator.setEvaluator(new TypeEvaluator<Integer>() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {


                return Math.round(fraction * (endValue - startValue) + (float) startValue);
            }
        });
        countAnimator.setDuration(700);
        countAnimator.start();


        todayToggle = (ToggleButton) rootView.findViewById(R.id.home_toggletoday);
        yesterdayToggle = (ToggleButton) rootView.findViewById(R.id.home_toggleyesterday);
        last7DaysToggle = (ToggleButton) rootView.findViewById(R.id.home_toggle7days);
        last30DaysToggle = (ToggleButton) rootView.findViewById(R.id.home_toggle30days);

        // Each toggle gets its own listener instance, but all of them share selectedToggle, so
        // together they behave as one group.
        todayToggle.setOnCheckedChangeListener(new PeriodToggleListener());
        yesterdayToggle.setOnCheckedChangeListener(new PeriodToggleListener());
        last7DaysToggle.setOnCheckedChangeListener(new PeriodToggleListener());
        last30DaysToggle.setOnCheckedChangeListener(new PeriodToggleListener());

        pieChart = (PieChart) rootView.findViewById(R.id.home_piechart);
        // Slices show raw counts, not percentages. The hole, description and legend are set once
        // here and kept across period changes.
        pieChart.setUsePercentValues(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(getResources().getColor(R.color.transparent));
        pieChart.setCenterTextColor(getResources().getColor(R.color.text_color_day_night));
        pieChart.getLegend().setEnabled(false);

        pieChart.setExtraOffsets(0, 0, 0, 0);

        pieChart.setCenterText("");
        // Must run after pieChart and countAnimator are set. The listener fires at once, calls
        // showCallStats and restarts the count.
        last7DaysToggle.setChecked(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView opens a new store for the next view.
        statsLoader.helper.close();
    }




    // The chart's period ids (1-4) differ from the ids the blocked-call store uses for the same period.
    public class PeriodToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Checking a toggle draws its chart, unchecks the other three and re-animates the
            // blocked total. Chart ids pair with store periods as today 1 and 5, yesterday 2 and
            // 6, 7 days 3 and 0, and 30 days 4 and 1.
            if (isChecked) {
                ToggleButton currentToggle = (ToggleButton) buttonView;
                // selectedToggle is set before the other toggles are unchecked. Their uncheck
                // events then arrive with isChecked false for a button that is not selectedToggle,
                // so they go through. If it were set later, the previous selection would force
                // itself back on.
                selectedToggle = currentToggle;
                if (currentToggle.equals(todayToggle)) {
                    showCallStats(1);
                    yesterdayToggle.setChecked(false);
                    last7DaysToggle.setChecked(false);
                    last30DaysToggle.setChecked(false);
                    countAnimator.setObjectValues(0, sumCallCount(5));
                    countAnimator.start();
                } else if (currentToggle.equals(yesterdayToggle)) {
                    showCallStats(2);
                    todayToggle.setChecked(false);
                    last7DaysToggle.setChecked(false);
                    last30DaysToggle.setChecked(false);
                    countAnimator.setObjectValues(0, sumCallCount(6));
                    countAnimator.start();
                } else if (currentToggle.equals(last7DaysToggle)) {
                    showCallStats(3);
                    yesterdayToggle.setChecked(false);
                    todayToggle.setChecked(false);
                    last30DaysToggle.setChecked(false);
                    countAnimator.setObjectValues(0, sumCallCount(0));
                    countAnimator.start();
                } else if (currentToggle.equals(last30DaysToggle)) {
                    showCallStats(4);
                    yesterdayToggle.setChecked(false);
                    last7DaysToggle.setChecked(false);
                    todayToggle.setChecked(false);
                    countAnimator.setObjectValues(0, sumCallCount(1));
                    countAnimator.start();

                }
            } else {
                // An uncheck of the active toggle, such as a second tap on it, is undone so that
                // one period stays selected. Unchecks of the other toggles pass unchanged.
                if (selectedToggle != null) {
                    if (buttonView.equals(selectedToggle)) {
                        buttonView.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Adds up the callCount of every BlockedCall the store returns for the given store period,
     * with 0 as the second argument. An empty list gives 0; entries with counts 2, 1 and 4 give 7.
     */
    public int sumCallCount(int period) {
        int number_call_count = 0;
        ArrayList<BlockedCall> list = statsLoader.getBlockedCalls(period, 0);
        for (int i=0; i<list.size(); i++) {
            number_call_count += list.get(i).callCount;
        }
        return number_call_count;
    }


    /**
     * Shows the incoming, outgoing and missed calls of the selected period in the pie chart.
     */
    public void showCallStats(int statId) {
        Log.d("it.example.LOG", "Stat-ID Page: " + statId);
        // Calendar Start End time for selected period
        String selectionStringNumberOfCalls = "";

        // check if permission is granted
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            // Without READ_CALL_LOG the method returns before touching the chart, so the chart
            // keeps whatever it last showed.
            return;
        }

        // Start of the range. For today and yesterday it is moved to midnight of the current day;
        // for 7 and 30 days it keeps the current time of day and is moved back that many days.
        Calendar myCallStartCal = Calendar.getInstance();

        switch (statId) {
            case 1: // today
                myCallStartCal.set(Calendar.HOUR_OF_DAY, 0);
                myCallStartCal.set(Calendar.MINUTE,0);
                myCallStartCal.set(Calendar.SECOND, 0);
                // The selection compares the call-log DATE column in epoch milliseconds; today
                // keeps calls after 00:00:00 of the current day.
                selectionStringNumberOfCalls = CallLog.Calls.DATE + " > " + myCallStartCal.getTimeInMillis() + " ";
                break;
            case 2: // yesterday
                myCallStartCal.set(Calendar.HOUR_OF_DAY, 0);
                myCallStartCal.set(Calendar.MINUTE,0);
                myCallStartCal.set(Calendar.SECOND, 0);
                // Here the end calendar holds yesterday's midnight and the start calendar holds
                // today's, so the filter keeps calls strictly between them, which covers
                // yesterday.
                Calendar myCallEndCal = Calendar.getInstance();
                myCallEndCal.add(Calendar.DATE, -1);
                myCallEndCal.set(Calendar.HOUR_OF_DAY, 0);
                myCallEndCal.set(Calendar.MINUTE, 0);
                myCallEndCal.set(Calendar.SECOND, 0);
                selectionStringNumberOfCalls = CallLog.Calls.DATE + " > " + myCallEndCal.getTimeInMillis() + " AND " + CallLog.Calls.DATE + " < " + myCallStartCal.getTimeInMillis() + " ";
                break;
            case 3: // last 7 days
                myCallStartCal.add(Calendar.DAY_OF_MONTH, -7);
                selectionStringNumberOfCalls = CallLog.Calls.DATE + " > " + myCallStartCal.getTimeInMillis() + " ";
                break;
            case 4: // last 30 days
                myCallStartCal.add(Calendar.DAY_OF_MONTH, -30);
                selectionStringNumberOfCalls = CallLog.Calls.DATE + " > " + myCallStartCal.getTimeInMillis() + " ";
                break;
            default:
                break;
        }
        // Sorted newest first; the order has no effect on the result, which is only three totals.
        Cursor managedCursor = getContext().getContentResolver().query(
                CallLog.Calls.CONTENT_URI, null, selectionStringNumberOfCalls, null, CallLog.Calls.DATE + " DESC");

        int incomingCall = 0;
        int outgoingCall = 0;
        int missedCall = 0;

        // Get Number of Calls
        if (managedCursor != null) {
            while (managedCursor.moveToNext()) {

                // Only the incoming, outgoing and missed types are counted; rows of any other type
                // are read but ignored.
                int type = managedCursor.getInt(managedCursor
                        .getColumnIndex(CallLog.Calls.TYPE));
                switch (type) {
                    case CallLog.Calls.INCOMING_TYPE:
                        incomingCall++;
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        outgoingCall++;
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        missedCall++;
                        break;
                }
            }
            // Closed only when the query returned a cursor. A null cursor leaves all three counts
            // at 0, which leads to the empty-chart branch.
            managedCursor.close();
        }
        // Counts how many call types have at least one call, so the arrays hold no zero slices.
        // For incoming 4, outgoing 0 and missed 2 this gives 2 parts, with values [4, 2] and the
        // incoming and missed labels.
        int numberOfParts = 3;
        if (incomingCall == 0) {
            numberOfParts--;
        }
        if (outgoingCall == 0) {
            numberOfParts--;
        }
        if (missedCall == 0) {
            numberOfParts--;
        }

        if (numberOfParts > 0) {
            sliceValues = new int[numberOfParts];
            sliceLabels = new String[numberOfParts];
            // Next free slot; slots are filled in the fixed order incoming, outgoing, missed.
            int sliceTemp = 0;
            if (incomingCall > 0) {
                sliceValues[sliceTemp] = incomingCall;
                sliceLabels[sliceTemp] = getString(R.string.home_eingehend);
                sliceTemp++;
            }
            if (outgoingCall > 0) {
                sliceValues[sliceTemp] = outgoingCall;
                sliceLabels[sliceTemp] = getString(R.string.home_ausgehend);
                sliceTemp++;
            }

            if (missedCall > 0) {
                sliceValues[sliceTemp] = missedCall;
                sliceLabels[sliceTemp] = getString(R.string.home_abwesend);
            }


            ArrayList<PieEntry> yValues = new ArrayList<>();

            for (int j = 0; j < sliceValues.length; j++) {
                PieEntry pie = new PieEntry(sliceValues[j], j);
                pie.setLabel(sliceLabels[j]);
                yValues.add(pie);
            }

            PieDataSet pieDataSet = new PieDataSet(yValues, "");
            pieDataSet.setSliceSpace(0f);
            pieDataSet.setSelectionShift(10f);

            // Colors are applied to slices by position, not by call type, so the slices shift when
            // a type is missing. With only outgoing and missed calls, outgoing takes the first
            // color and missed the second.
            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(Color.rgb(255, 133, 28));
            colors.add(Color.rgb(255, 0, 0));
            colors.add(Color.rgb(172,230,0));

            pieDataSet.setColors(colors);

            PieData pieData = new PieData(pieDataSet);

            ValueFormatter formatter = new ValueFormatter() {
                @Override
                public String getPieLabel(float value, PieEntry pieEntry) {
                    // Each slice label shows the whole count followed by the type label; 4.0 with
                    // the incoming label becomes "4 " plus that label.
                    int i = (int) value;
                    return i + " " + pieEntry.getLabel();
                }
            };

            for (IPieDataSet set : pieData.getDataSets()) set.setValueFormatter(formatter);

            for (IPieDataSet set : pieData.getDataSets()) set.setValueTextSize(12f);


            pieChart.setCenterTextSize(16f);


            pieChart.setCenterText("");
            pieChart.setCenterTextColor(0xFF444444);
            for (IPieDataSet set : pieData.getDataSets()) set.setValueTextColor(Color.WHITE);
            pieChart.setData(pieData);
            pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {





            });
            // Animates the new data, 600 ms along X and 800 ms along Y.
            pieChart.animateXY(600, 800);

        } else {


            // With no calls of the three types the chart is cleared instead of showing an empty
            // ring.
            pieChart.setData(null);
            pieChart.animateXY(600, 800);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
