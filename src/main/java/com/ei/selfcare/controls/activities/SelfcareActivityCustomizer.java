/*
 * Supplies the selfcare behaviour that a SpidActivity delegates to: the main-menu intent, title,
 * preferences, drawer fragment and layout, plus configuration and lifecycle hooks. The layout
 * choice depends on whether the activity reports a sliding fragment. configureActivity reads
 * string flags from a config map. onPause and onResume pair with the application's transition
 * timer to notice a return from background. On such a return, if background disconnection is
 * enabled and the session is authenticated, the activity disconnects and finishes.
 */
package com.ei.selfcare.controls.activities;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ei.controls.fragments.EIFragment;
import com.ei.preferences.NullPreferencesException;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.application.SelfcareApplication;
import com.ei.selfcare.controls.fragments.SelfcareBurgerMenuFragment;
import com.ei.smm.controls.activities.SMMActivityCustomizer;
import com.ei.spidengine.controls.SpidActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SelfcareActivityCustomizer extends SMMActivityCustomizer {

	/**
	 * Config-map key; a value that parses as true wipes the stored password and its remember and
	 * stay-connected flags.
	 */
	private static final String CLEAR_LOCAL_CACHE_PASSWORD = "clearLocalCachePassword";

	public SelfcareActivityCustomizer(SpidActivity activity) {
		super(activity);
	}

	@Override
	public Intent getMainMenuIntent() {
		Intent i = new Intent(activity, SelfcareIdentActivity.class);
		// CLEAR_TOP removes the activities above an existing SelfcareIdentActivity when it is
		// launched, so returning to the main menu does not stack copies.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}

	@Override
	public String getActivityTitle() {
		return activity.getResources().getString(R.string.app_name);
	}

	@Override
	public SelfcarePreferences getPreferences() throws NullPreferencesException {
		return SelfcarePreferences.getInstance();
	}

	@Override
	public Class<? extends EIFragment> getSlidingFragment() {
		return SelfcareBurgerMenuFragment.class;
	}

	@Override
	public int getLayoutId() {
		// Activities whose sliding fragment is null get the plain single-fragment layout instead
		// of the drawer one.
		return (activity.getSlidingFragment() != null) ? R.layout.selfcare_activity_drawer_single_fragment : R.layout.selfcare_activity_layout_single_fragment;
	}

	@Override
	public void configureActivity(@NonNull HashMap<String, String> configMap) {

		Set<Map.Entry<String, String>> values = configMap.entrySet();
		for (Map.Entry<String, String> value : values) {
			switch (value.getKey()) {
				case CLEAR_LOCAL_CACHE_PASSWORD:
					// Boolean.valueOf is true only for "true", ignoring case; any other value,
					// including null, leaves preferences untouched, and unknown keys match no
					// case.
					if (Boolean.valueOf(value.getValue())) {
						SelfcarePreferences.setPasswd("");
						SelfcarePreferences.setRememberPasswd(false);
						SelfcarePreferences.setStayConnected(false);
					}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((SelfcareApplication)activity.getApplication()).stopActivityTransitionTimer();
		if (((SelfcareApplication)activity.getApplication()).isHasBeenInBackground()) {
			((SelfcareApplication)activity.getApplication()).setHasBeenInBackground(false);
			try {
				// If getInstance throws NullPreferencesException, the catch below swallows it and
				// the session stays connected.
				if (SelfcarePreferences.isBackgroundDcnx() &&  SelfcarePreferences.getInstance().isAuthenticated()) {
					activity.disconnect();
					activity.finish();//clear activity in history
				}
			}catch (NullPreferencesException npe) {}
		}
	}

	@Override
	public void onPause() {
		((SelfcareApplication)activity.getApplication()).startActivityTransitionTimer();
		super.onPause();
	}
}
