package com.ei.smm.controls.fragments.spid;

import com.ei.smm.controls.fragments.template.SMMListFragmentTemplate;

/**
 * List page shown as a spid view.
 */
public class SMMListFragment extends SMMListFragmentTemplate
{
	@Override
	public boolean willDisplayASpidView()
	{
		return true;
	}
}
