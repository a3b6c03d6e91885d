/*
 * Constructing it with the fragment and its root view sets mRecyclerView from the view with id
 * recycler_view, which must exist and be a RecyclerView or the lookup throws; unbind does nothing.
 */
package it.beltanex.simblocker.callmanager.ui.fragment.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import it.beltanex.simblocker.R;

public class AbsRecyclerViewFragment_ViewBinding
        implements Unbinder {

    @Override
    public void unbind() {
    }

    public AbsRecyclerViewFragment_ViewBinding(AbsRecyclerViewFragment fragment, View view) {

        fragment.mRecyclerView = Utils.castView(Utils.findRequiredView(view, R.id.recycler_view, "field \'mRecyclerView\'"), R.id.recycler_view, "field \'mRecyclerView\'", RecyclerView.class);
    }
}
