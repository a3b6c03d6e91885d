package it.beltanex.simblocker.callmanager.ui.fragment.base;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import it.beltanex.simblocker.R;

/**
 * Base for fragments whose layout holds a RecyclerView with id recycler_view; the binding fills
 * mRecyclerView after the view exists.
 */
public abstract class AbsRecyclerViewFragment extends Fragment {

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

}
