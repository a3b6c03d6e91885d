/*
 * ButterKnife binding for AbsAppBarActivity: it requires the calllog_toolbar view and checks that
 * it casts to AppBarLayout, throwing if it is absent or of another type. The result stays in a
 * local variable, and unbind does nothing.
 */
package it.beltanex.simblocker.callmanager.ui.activity;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import it.beltanex.simblocker.R;

public class AbsAppBarActivity_ViewBinding implements Unbinder {
	@Override
	public void unbind() {
	}

	public AbsAppBarActivity_ViewBinding(AbsAppBarActivity target, View source) {
		AppBarLayout appBarLayout = Utils.castView(
				Utils.findRequiredView(source, R.id.calllog_toolbar, "field 'mAppBarLayout'"), R.id.calllog_toolbar, "field 'mAppBarLayout'", AppBarLayout.class);
	}
}
