/*
 * Hosts the terms-and-conditions fragment without a drawer. newIntent carries a first-connection
 * flag, and onCreate forwards it into the fragment's arguments under the same key.
 */
package com.ei.selfcare.controls.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ei.controls.fragments.EIFragment;
import com.ei.selfcare.R;
import com.ei.selfcare.controls.fragments.SelfcareTermsAndConditionsFragment;

public class SelfcareTermsAndConditionsActivity extends SelfcareActivity {

	public static final String EXTRA_FIRST_CONNECTION = "EXTRA_FIRST_CONNECTION";


	public static Intent newIntent(Context context, boolean firstConnection){
		Intent i = new Intent(context, SelfcareTermsAndConditionsActivity.class);
		i.putExtra(EXTRA_FIRST_CONNECTION, firstConnection);

		// SelfcareIdentActivity launches this with true and then finishes itself; CLEAR_TOP also
		// removes anything above an existing instance.
		if(firstConnection)
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return i;
	}

	@Override
	public Class<? extends EIFragment> getSlidingFragment() {
		return null;
	}

	@Override
	public String getActivityTitle() {
		return getString(R.string.terms_and_condition_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState == null ) {
			Bundle b = new Bundle();
			// A missing extra defaults to false, so a plain launch is treated as a later visit.
			b.putBoolean(EXTRA_FIRST_CONNECTION, getIntent().getBooleanExtra(EXTRA_FIRST_CONNECTION, false));
			addOrReplaceSingleFragment(SelfcareTermsAndConditionsFragment.class, b, false);
		}
	}
}
