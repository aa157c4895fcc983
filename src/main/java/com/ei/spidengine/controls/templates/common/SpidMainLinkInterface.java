package com.ei.spidengine.controls.templates.common;

import android.view.View;

import com.ei.spidengine.bo.SpidAction;

/**
 * A fragment able to show the MAIN_LINK actions of its view.
 */
public interface SpidMainLinkInterface
{
	/**
	 * Called for every MAIN_LINK action of the displayed view.
	 *
	 * @param mainAction       the main link action
	 * @param spidFragmentView the fragment's view
	 */
	void onMainLinkActionRequested(SpidAction mainAction, View spidFragmentView);
}
