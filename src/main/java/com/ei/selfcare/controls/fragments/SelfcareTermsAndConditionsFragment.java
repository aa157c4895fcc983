/*
 * Shows the terms-and-conditions page in a web view with a single button. A click records
 * acceptance in SelfcarePreferences and finishes the activity. When the EXTRA_FIRST_CONNECTION
 * argument is true, the button is labelled validate and SelfcareIdentActivity is also started with
 * FLAG_ACTIVITY_CLEAR_TOP. Otherwise it is labelled back and only finishes.
 */
package com.ei.selfcare.controls.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.smm.controls.fragments.spid.SMMWebViewFragment;

public class SelfcareTermsAndConditionsFragment extends SMMWebViewFragment {
	
	@Override
	public boolean willDisplayASpidView() {
		return false;
	}

	@Override
	public int getDetailLayout() {
		return R.layout.selfcare_terms_and_condition_layout;
	}

	@Override
	public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);

		setURL(getString(R.string.terms_and_condition_url), true);
		// Missing arguments or a missing key both yield false, which gives the back-label
		// behaviour.
		final Boolean firstConnection = getArguments() != null && getArguments().getBoolean("EXTRA_FIRST_CONNECTION", false);

		TextView validateButton = (TextView) v.findViewById(R.id.button);
		if (validateButton != null) {
			validateButton.setText(firstConnection ? R.string.common_action_validate : R.string.common_back);
			validateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Acceptance is recorded on every click, including when the button reads back.
					SelfcarePreferences.validateTermsAndConditions();
					if (getActivity() != null) {
						if (firstConnection) {
							Intent i = new Intent(getActivity(), SelfcareIdentActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
						}
						getActivity().finish();
					}
				}
			});
		}

		return v;
	}

	
}
