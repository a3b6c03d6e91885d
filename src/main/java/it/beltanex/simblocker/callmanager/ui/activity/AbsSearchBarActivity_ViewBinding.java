/*
 * Extends the app-bar binding: the super call first checks the toolbar, then the required
 * search_bar_container view is looked up, cast to FrameLayout and stored in the activity's
 * mSearchBarContainer.
 */
package it.beltanex.simblocker.callmanager.ui.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import it.beltanex.simblocker.R;

public class AbsSearchBarActivity_ViewBinding extends AbsAppBarActivity_ViewBinding {
    public AbsSearchBarActivity_ViewBinding(AbsSearchBarActivity target, View source) {
        super(target, source);

        target.mSearchBarContainer = Utils.castView(
                Utils.findRequiredView(source, R.id.search_bar_container, "field 'mSearchBarContainer'"), R.id.search_bar_container, "field 'mSearchBarContainer'", FrameLayout.class);
    }
}
