/*
 * Entry screen that gates login. On a fresh start it redirects to terms and conditions when they
 * are not yet validated, or else to the permission request when READ_PHONE_STATE is missing,
 * finishing itself in either case. Otherwise it checks whether the SIM changed and shows the ident
 * fragment. The SIM check compares a stored identifier with the current one and, on a change,
 * clears the stored login, password flags and diagnosis flag, then shows a dialog. onResume resets
 * the home activity in the application stack.
 */
package com.ei.selfcare.controls.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.ei.controls.fragments.EIFragment;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.fragments.SelfcareIdentFragment;
import com.ei.selfcare.controls.fragments.SelfcarePermissionRequestFragment;

import java.util.List;

public class SelfcareIdentActivity extends SelfcareActivity {

	/**
	 * Intent extra key whose string value is forwarded into the ident fragment's bundle.
	 */
	private static final String SPID_NOTIFICATION_URL = "com.ei.selfcare.controls.activities.SelfcareIdentActivity.SPID_NOTIFICATION_URL";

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
		if (savedInstanceState == null ) {
			if (!SelfcarePreferences.hasValidatedTermsAndConditions()) {
				startActivity(SelfcareTermsAndConditionsActivity.newIntent(this, true));
				finish();
			} else {
				// The permission must be granted before checkSIMChanged reads telephony data in
				// fillView.
				if (!SelfcarePermissionRequestFragment.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
					Intent i = new Intent(this, SelfcarePermissionRequestActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
				else
					fillView();
			}
		}
	}

	private void fillView() {
		checkSIMChanged();
		Bundle extras = null;
		if (getIntent().hasExtra(SPID_NOTIFICATION_URL)) {
			extras = SelfcareIdentFragment.newBundle(getIntent().getStringExtra(SPID_NOTIFICATION_URL));
		}
		addOrReplaceSingleFragment(SelfcareIdentFragment.class, extras, false);
	}

	private void checkSIMChanged() {
		String imsi = "";
		// From Android 10 (Q) onward the subscription id stands in for the SIM serial; with
		// several active subscriptions, the last non-null one in the list wins.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			SubscriptionManager subsManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			List<SubscriptionInfo> subsList = subsManager.getActiveSubscriptionInfoList();
			if (subsList != null) {
				for (SubscriptionInfo subsInfo : subsList) {
					if (subsInfo != null) {
						int subscriptionId = subsInfo.getSubscriptionId();
						imsi = String.valueOf(subscriptionId);
					}
				}
			}
		} else {
			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			imsi = mTelephonyMgr.getSimSerialNumber();
		}
		// getSimSerialNumber can return null, which is normalized so a missing value is stored and
		// compared as empty.
		if (imsi == null) {
			imsi = "";
		}
		// On first run the empty stored value is seeded with the current one, so no change is
		// reported; for example, stored "" and current "3" become stored "3", and the check below
		// passes.
		if ("".equals(SelfcarePreferences.getLastIMSI())) {
			SelfcarePreferences.setLastIMSI(imsi);
		}
		// A differing value, such as stored "3" and current "5", counts as a new SIM: the new
		// value is stored and saved credentials are forgotten.
		if (! SelfcarePreferences.getLastIMSI().equals(imsi) )  {
			SelfcarePreferences.setLastIMSI(imsi);
			SelfcarePreferences.setLogin("");
			//forget password
			SelfcarePreferences.setPasswd("");
			SelfcarePreferences.setRememberPasswd(false);
			SelfcarePreferences.setStayConnected(false);
			SelfcarePreferences.setDiagnosisAlreadyRun(false);
			showDefaultInfoDialog(getString(R.string.selfcare_ident_sim_changed));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getSMMApplication().resetHomeActivityInStack();
	}
}
