/*
 * Settings screen with two tabs, alerts and connection, each backed by its own fragment, in a
 * tabbed layout with the burger-menu drawer. The tabs are added only on a fresh start. addTab
 * re-binds the TabLayout to the inherited view pager after every addition so the tab strip follows
 * the pager's pages. The action bar's help item opens the help URL through the spid link handler.
 */
package com.ei.selfcare.controls.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.MenuItem;

import com.ei.adapters.items.TabItem;
import com.ei.controls.fragments.EIFragment;
import com.ei.selfcare.R;
import com.ei.selfcare.controls.fragments.SelfcareBurgerMenuFragment;
import com.ei.selfcare.controls.fragments.settings.SelfcareIdentSettingFragment;
import com.ei.selfcare.controls.fragments.settings.SelfcareNotificationSettingFragment;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.webservice.WebService;

import org.jetbrains.annotations.NotNull;

public class SelfcareSettingsActivity extends SelfcareActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_layout_tabs;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null ) {
			addTab(getString(R.string.selfcare_settings_alerts), SelfcareNotificationSettingFragment.class, null);
			addTab(getString(R.string.selfcare_settings_connection), SelfcareIdentSettingFragment.class, null);
		}
	}

	@Override
	public Class<? extends EIFragment> getSlidingFragment() {
		return SelfcareBurgerMenuFragment.class;
	}

	@Override
	public TabItem addTab(@NotNull String tabTitle, @NotNull Class<?> fragmentClass, @Nullable Bundle fragmentArguments) {
		TabItem item = super.addTab(tabTitle, fragmentClass, fragmentArguments);
		// setupWithViewPager rebuilds the tabs from the pager adapter, so calling it after each
		// addition keeps both tabs shown; the layout needs a view with id tablayout.
		getTabLayout().setupWithViewPager(viewPager);

		return item;
	}

	public TabLayout getTabLayout(){
		// The view is looked up on each call rather than cached.
		return (TabLayout) findViewById(R.id.tablayout);
	}

	@Override
	public String getActivityTitle() {
		return getString(R.string.selfcare_settings_title);
	}

	@Override
	public int getActionBarMenuId() {
		return R.menu.selfcare_help;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		if (item.getItemId() == R.id.action_help) {
			// Builds a relative link from the help_url string resource and requests it with GET.
			SpidLink spidLink = new SpidLink(getString(R.string.help_url), SpidLink.SpidLinkType.RELATIVE);
			spidLink.setMethod(WebService.HTTP_METHOD.GET);
			SpidUtils.handleLinkClick(spidLink, null, this, getView());
			handled = true;
		} else {
			// Other items, such as home or drawer toggles, go to the parent handling.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
}
