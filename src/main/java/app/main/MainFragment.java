/*
 * Builds the app's main screen: a tabbed ViewPager, a dialpad held in a bottom sheet, and two
 * floating buttons whose icons and click targets follow the page being shown. onCreateView wires
 * everything and must run before the other methods, since updateFabs and onSheetStateChanged read
 * the viewPager, sheetBehavior, fabController and buttons it assigns. Each page scroll and each
 * sheet state change ends in onSheetStateChanged, which shows the buttons only while the sheet is
 * hidden or collapsed. View models pass search-focus and query-text changes to observers that
 * collapse or hide the sheet. onStart opens the dialpad with a number passed in the arguments.
 */
package app.main;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import app.adapter.MainPagerAdapter;
import app.telecom.CallTimerSettings;
import app.telecom.PhoneUtils;
import app.ui.fragment.FabController;
import app.ui.fragment.listener.SearchBarFragment;
import app.viewmodel.DefaultViewModel;
import app.viewmodel.StatusViewModel;

import it.beltanex.simblocker.callmanager.ui.fragment.DialpadFragment;

/**
 * This Fragment is the root fragment of the app.
 * It contains the whole navigation, the sheet and search bar etc.
 */
public class MainFragment extends Fragment {

    public static final int initialPosition = 0;
    public FrameLayout searchBarContainer;
    public FragmentPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public SmartTabLayout tabLayout;
    public BottomSheetBehavior sheetBehavior;
    public DefaultViewModel toggleViewModel;
    public StatusViewModel queryViewModel;
    public View dialerView;
    public DialpadFragment dialpadFragment;
    public FloatingActionButton rightFab;
    public FloatingActionButton leftFab;

    public FabController fabController;

    /**
     * BottomSheetBehavior.from(dialerView) returns the behavior attached to dialerView, which is
     * the same object as sheetBehavior, so this state change also reaches the sheet callback and
     * onSheetStateChanged.
     */
    public void setDialerExpanded(final boolean expand) {
        if (expand) {
            BottomSheetBehavior.from(dialerView).setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            BottomSheetBehavior.from(dialerView).setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * A button is shown only when visible is true and the button is enabled, so a button that
     * updateFabs disabled stays scaled to zero even while the sheet is collapsed. Hidden buttons
     * also stop taking clicks and focus rather than just shrinking.
     */
    public void setFabsVisible(final boolean visible) {
        for (final View fab : new View[]{rightFab, leftFab}) {
            if (visible && fab.isEnabled()) {
                fab.animate().scaleX(1).scaleY(1).setDuration(100).start();

                fab.setClickable(true);
                fab.setFocusable(true);
            } else {
                fab.animate().scaleX(0).scaleY(0).setDuration(100).start();

                fab.setClickable(false);
                fab.setFocusable(false);
            }
        }
    }

    public void updateFabs() {
        // Finds the current page by the tag FragmentPagerAdapter gives its pages, built from the
        // pager's view id and the item index; for item 2 that is "android:switcher:<view_pager
        // id>:2". The result is null if that page has not been created yet.
        final Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + it.beltanex.simblocker.R.id.view_pager + ":" + viewPager
                .getCurrentItem());
        Log.d("org.example.LOG", "fragment: " + fragment + " " + viewPager.getCurrentItem());
        // Only a page that implements both interfaces drives the buttons. Any other page, or null,
        // clears the listener so clicks do nothing, and disables both buttons.
        if (fragment instanceof FabController.FabListener && fragment instanceof FabController.FabIconProvider) {
            // -1 means that the fragment has no icon for this button
            final int[] icons = ((FabController.FabIconProvider) fragment).getFabIcons();
            // icons[0] is for the right button and icons[1] for the left, so the array needs at
            // least two entries.
            if (icons[0] != -1) {
                fabController.rightFab.setEnabled(true);
                fabController.rightFab.setImageResource(icons[0]);
            } else {
                fabController.rightFab.setEnabled(false);
            }
            if (icons[1] != -1) {
                fabController.leftFab.setEnabled(true);
                fabController.leftFab.setImageResource(icons[1]);
            } else {
                fabController.leftFab.setEnabled(false);
            }
            // The click handlers set in onCreateView read this listener at click time, so they
            // reach this page.
            fabController.listener = (FabController.FabListener) fragment;
        } else {
            fabController.listener = null;
            fabController.rightFab.setEnabled(false);
            fabController.leftFab.setEnabled(false);
            Log.d("org.example.LOG", "FAB NICHT includiert!");
        }

        // Enabling or disabling a button does not rescale it, so visibility is re-applied with the
        // current sheet state; setFabsVisible then checks isEnabled.
        onSheetStateChanged(sheetBehavior.getState());
    }

    public void onSheetStateChanged(final int newState) {
        // Hidden or collapsed means the dialpad is out of the way, so the buttons appear;
        // dragging, settling and expanded states hide them.
        if (newState == BottomSheetBehavior.STATE_HIDDEN || newState ==
                BottomSheetBehavior.STATE_COLLAPSED) {
            setFabsVisible(true);
        } else {
            setFabsVisible(false);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle
            savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(it.beltanex.simblocker.R.layout.activity_main, container, false);

        CallTimerSettings.getInstance(getContext());
        PhoneUtils.updateLocale(getContext());

        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), getActivity());

        viewPager = rootView.findViewById(it.beltanex.simblocker.R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        // updateFabs runs on every scroll frame and scroll-state change rather than in
        // onPageSelected, so the buttons follow getCurrentItem as soon as it changes during a
        // swipe.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                updateFabs();
            }

            @Override
            public void onPageSelected(final int position) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                updateFabs();
            }
        });

        // set up toolbar
        getActivity().findViewById(it.beltanex.simblocker.R.id
                .calllog_toolbar).setVisibility(View.VISIBLE);

        new SearchBarFragment();

        searchBarContainer = getActivity().findViewById(it.beltanex.simblocker.R.id.search_bar_container);


        // Bind the tabs to the ViewPager
        tabLayout = getActivity().findViewById(it.beltanex.simblocker.R.id.view_pager_tab);
        tabLayout.setViewPager(viewPager);

        toggleViewModel = new ViewModelProvider(this).get(DefaultViewModel.class);
        toggleViewModel.enabled.observe(this, NoopObserver.INSTANCE);

        queryViewModel = new ViewModelProvider(this).get(StatusViewModel.class);
        // When the query view model's enabled value becomes true, HideSheetObserver collapses the
        // dialpad sheet; a null value would fail when it is unboxed there.
        queryViewModel.enabled.observe(this, new HideSheetObserver(this));
        // the search field's focus, which SearchBarFragment publishes to the activity's view model
        new ViewModelProvider(requireActivity()).get(DefaultViewModel.class).enabled.observe(this, queryViewModel.enabled::setValue);
        // An empty or null query text hides the sheet completely.
        queryViewModel.text.observe(this, new EmptyQueryObserver(this));

        dialerView = rootView.findViewById(it.beltanex.simblocker.R.id.dialer_fragment);

        sheetBehavior = BottomSheetBehavior.from(dialerView);
        // Starting hidden keeps the dialpad off screen until a call request or other code expands
        // it.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(final View bottomSheet, final int newState) {
                onSheetStateChanged(newState);
            }

            @Override
            public void onSlide(final View bottomSheet, final float slideOffset) {
            }
        };
        // Replace all existing sheet callbacks with this one
        Log.w("BottomSheetBehavior",
                "BottomSheetBehavior now supports multiple callbacks. `setBottomSheetCallback()` removes all existing callbacks, including ones set internally by library authors, which may result in unintended behavior. This may change in the future. Please use `addBottomSheetCallback()` and `removeBottomSheetCallback()` instead to set your own callbacks.");
        // setBottomSheetCallback replaces any earlier callbacks, so this one is the only route
        // from sheet state changes to onSheetStateChanged.
        sheetBehavior.setBottomSheetCallback(sheetCallback);

        rightFab = rootView.findViewById(it.beltanex.simblocker.R.id.right_button);

        leftFab = rootView.findViewById(it.beltanex.simblocker.R.id.left_button);
        leftFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FabController.FabListener listener = fabController.listener;
                if (listener != null) {
                    listener.onLeftFabClick();
                }
            }
        });
        rightFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FabController.FabListener listener = fabController.listener;
                if (listener != null) {
                    listener.onRightFabClick();
                }
            }
        });

        // Must be assigned before the updateFabs call below, which reads fabController.
        fabController = new FabController(rightFab, leftFab, getActivity());

        viewPager.setCurrentItem(initialPosition);
        // First button update once the controller exists; onViewCreated repeats it after the view
        // is returned.
        updateFabs();

        // After a rotation the child fragment manager has restored the dialpad; only a first
        // start adds one.
        dialpadFragment = (DialpadFragment) getChildFragmentManager().findFragmentById(it.beltanex.simblocker.R.id.dialer_fragment);
        // Without a restored dialpad, a new one gets the "dialer" argument and is added into the
        // sheet's container.
        if (dialpadFragment == null) {
            Bundle args = new Bundle();
            args.putBoolean("dialer", true);
            dialpadFragment = new DialpadFragment();
            dialpadFragment.setArguments(args);

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(it.beltanex.simblocker.R.id.dialer_fragment, dialpadFragment);
            fragmentTransaction.commit();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        updateFabs();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Check if a call is wanted
        Bundle arguments;
        // A "phone" argument is URI-decoded, so "%2B49" becomes "+49", then put into the dialpad
        // and the sheet expanded. dialpadFragment was set in onCreateView, which runs before
        // onStart.
        if ((arguments = this.getArguments()) != null) {
            if (arguments.getString("phone") != null && arguments.getString("phone").length() > 0) {
                Log.d("org.example.LOG", "Number: " + Uri.decode(arguments.getString("phone")));
                dialpadFragment.setNumber(Uri.decode(arguments.getString("phone")));
                setDialerExpanded(true);
                // Used once, so a later return to the app keeps what the user typed.
                arguments.remove("phone");
            }
        }
    }
}
