/*
 * Hosts SelfcareDiagnosisFragment in the single-fragment layout under the ident title, with no
 * drawer and an empty home-menu setup.
 */
package com.ei.selfcare.controls.activities;

import android.os.Bundle;

import com.ei.controls.fragments.EIFragment;
import com.ei.selfcare.R;
import com.ei.selfcare.controls.fragments.SelfcareDiagnosisFragment;

public class SelfcareDiagnosisActivity extends SelfcareActivity {

	@Override
	public int getLayoutId() {
		return R.layout.selfcare_activity_layout_single_fragment;
	}

	@Override
	public Class<? extends EIFragment> getSlidingFragment() {
		return null;
	}

	@Override
	public String getActivityTitle() {
		return getString(R.string.selfcare_ident_title);
	}

	@Override
	protected void configureHomeMenuAppearance() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added only on a fresh start; after recreation the restored one is kept,
		// avoiding a duplicate.
		if (savedInstanceState == null) {
			addOrReplaceSingleFragment(SelfcareDiagnosisFragment.class, false);
		}
	}
}
