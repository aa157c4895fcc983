package com.ei.smm.controls.fragments.spid;

import com.ei.smm.R;
import com.ei.spidengine.controls.templates.tabs.SpidPlaceholderLoadingFragment;

/**
 * Placeholder of a tab whose page is loading: a progress bar while it loads, the error reload
 * view when the load failed. A click on the error view loads the tab again.
 */
public class SMMTabPlaceholderFragment extends SpidPlaceholderLoadingFragment
{
	@Override
	protected int getErrorReloadLayoutId()
	{
		return R.layout.lisa_error_reload_layout;
	}
}
