/*
 * Gives a framework PreferenceActivity a support action bar and AppCompat views by forwarding
 * content, menu, title and lifecycle calls to one AppCompatDelegate, created on first use. Each
 * forwarded lifecycle call keeps the order the delegate expects relative to the framework's super
 * call.
 */
package com.zenvavio.workspace.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DelegatePreferenceActivity extends
		PreferenceActivity {
	private AppCompatDelegate delegate;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The view factory must be installed and the delegate created before super.onCreate, which
		// may inflate views that need AppCompat's factory.
		getAppCompatDelegate().installViewFactory();
		getAppCompatDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getAppCompatDelegate().onPostCreate(savedInstanceState);
	}

	public final ActionBar getSupportActionBar() {
		return getAppCompatDelegate().getSupportActionBar();
	}

	@Override
	public MenuInflater getMenuInflater() {
		return getAppCompatDelegate().getMenuInflater();
	}

	@Override
	public void setContentView(@LayoutRes final int layoutResID) {
		getAppCompatDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(final View view) {
		getAppCompatDelegate().setContentView(view);
	}

	@Override
	public void setContentView(final View view,
			final ViewGroup.LayoutParams params) {
		getAppCompatDelegate().setContentView(view, params);
	}

	@Override
	public void addContentView(final View view, final ViewGroup.LayoutParams params) {
		getAppCompatDelegate().addContentView(view, params);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getAppCompatDelegate().onPostResume();
	}

	@Override
	protected void onTitleChanged(final CharSequence title, final int color) {
		super.onTitleChanged(title, color);
		// Mirrors the framework title into the delegate so the support action bar shows it.
		getAppCompatDelegate().setTitle(title);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getAppCompatDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getAppCompatDelegate().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The delegate is torn down only after the framework's own destroy has run.
		getAppCompatDelegate().onDestroy();
	}

	public void invalidateOptionsMenu() {
		getAppCompatDelegate().invalidateOptionsMenu();
	}

	/**
	 * Created lazily with a null callback, so any method above may be the first caller; every
	 * later call shares the same instance.
	 */
	private AppCompatDelegate getAppCompatDelegate() {
		if (delegate == null) {
			delegate = AppCompatDelegate
					.create(DelegatePreferenceActivity.this, null);
		}
		return delegate;
	}
}
