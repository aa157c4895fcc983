/*
 * Shows SelfcarePermissionRequestFragment with no drawer, adding it only on a fresh start so that
 * recreation keeps the restored fragment; SelfcareIdentActivity redirects here when the
 * phone-state permission is missing.
 */
package com.ei.selfcare.controls.activities;

import android.os.Bundle;

import com.ei.controls.fragments.EIFragment;
import com.ei.selfcare.controls.fragments.SelfcarePermissionRequestFragment;

public class SelfcarePermissionRequestActivity extends SelfcareActivity {

	@Override
	public Class<? extends EIFragment> getSlidingFragment() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			addOrReplaceSingleFragment(SelfcarePermissionRequestFragment.class, false);
	}
}
