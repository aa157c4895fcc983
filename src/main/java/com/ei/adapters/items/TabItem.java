/*
 * Holds one tab's title and the fragment class name and arguments used to build it, plus the
 * fragment once one has been created.
 */
package com.ei.adapters.items;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import org.jetbrains.annotations.NotNull;

public class TabItem {

	private final String className;
	private Bundle fragmentArguments;
	/**
	 * Null until an adapter builds it; EITabsActivityAdapter.notifyDataSetChanged resets it to
	 * null so the next getItem builds a new one.
	 */
	private Fragment fragment;
	private String tabTitle;

	public TabItem(@NotNull String tabTitle, @NotNull String className, @Nullable Bundle fragmentArguments) {
		this.tabTitle = tabTitle;
		this.className = className;
		this.fragmentArguments = fragmentArguments;
	}

	public String getClassName() {
		return className;
	}

	@Nullable
	public Bundle getFragmentArguments() {
		return fragmentArguments;
	}

	@Nullable
	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(@Nullable Fragment fragment) {
		this.fragment = fragment;
	}

	public String getTabTitle() {
		return tabTitle;
	}

	public void setTabTitle(String tabTitle) {
		if (this.tabTitle == null || !this.tabTitle.equals(tabTitle))
			this.tabTitle = tabTitle;
	}
}
