package it.beltanex.simblocker.callmanager.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import b.l.b.a_2;
import b.l.b.q;
import b.o.y;

import butterknife.BindView;

import app.core.main.calls.ui.activity.SearchBarObserver;
import app.ui.fragment.listener.SearchBarFragment;

import app.viewmodel.DefaultViewModel;

import it.beltanex.simblocker.R;

public abstract class AbsSearchBarActivity extends AbsAppBarActivity {
    public DefaultViewModel viewModel;

    public SearchBarFragment searchBarFragment;

    /**
     * Filled in by AbsSearchBarActivity_ViewBinding from the view with id search_bar_container.
     */
    @BindView(R.id.search_bar_container)
    public FrameLayout mSearchBarContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new fragment is added on every onCreate, including after a configuration change.
        searchBarFragment = new SearchBarFragment();

        q fragmentManager = r();
        a_2 transaction = new a_2(fragmentManager);
        // The container id must exist in the layout set by the subclass before the transaction
        // runs.
        transaction.k(R.id.search_bar_container, searchBarFragment);
        transaction.d();

        // The view model is scoped to this activity, so the same instance survives configuration
        // changes.
        viewModel = new y(this).a(DefaultViewModel.class);
        // The observer is tied to this activity's lifecycle and only gets updates while it is
        // active.
        viewModel.enabled.d(this, new SearchBarObserver(this));
    }

}
