/*
 * Base activity that adds a search bar. onCreate puts a new SearchBarFragment into
 * search_bar_container and links the DefaultViewModel's enabled LiveData to a SearchBarObserver
 * built on this activity. The mSearchBarContainer field is filled by ButterKnife only in the
 * parent's onStart, so it is still null throughout onCreate.
 */
package it.beltanex.simblocker.callmanager.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;

import app.core.main.calls.ui.activity.SearchBarObserver;
import app.ui.fragment.listener.SearchBarFragment;

import app.viewmodel.DefaultViewModel;

import it.beltanex.simblocker.R;

public abstract class AbsSearchBarActivity extends AbsAppBarActivity {
    public DefaultViewModel viewModel;

    public SearchBarFragment searchBarFragment;

    @BindView(R.id.search_bar_container)
    public FrameLayout mSearchBarContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchBarFragment = new SearchBarFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in the container, such as one restored after
        // recreation, so only the new instance stays.
        transaction.replace(R.id.search_bar_container, searchBarFragment);
        transaction.commit();

        // A provider scoped to this activity returns the same DefaultViewModel instance across
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(DefaultViewModel.class);
        // Using this activity as lifecycle owner means the observer is only notified while the
        // activity is started and is removed on destroy.
        viewModel.enabled.observe(this, new SearchBarObserver(this));
    }

}
