package it.beltanex.simblocker.callmanager.ui.activity;

import android.view.View;

import butterknife.Unbinder;

import c.b.c_2;

import com.google.android.material.appbar.AppBarLayout;

import it.beltanex.simblocker.R;

public class AbsAppBarActivity_ViewBinding implements Unbinder {
	public AbsAppBarActivity_ViewBinding(AbsAppBarActivity target, View source) {
		// The AppBarLayout is looked up and type-checked but not stored on the target, so a
		// missing or mistyped view still fails here.
		AppBarLayout appBarLayout = c_2.a(
				c_2.b(source, R.id.calllog_toolbar, "field 'mAppBarLayout'"), R.id.calllog_toolbar, "field 'mAppBarLayout'", AppBarLayout.class);
	}
}
