/*
 * Builds a detail element for a special phone number. The static factory picks a layout by phone
 * type. inflateAndFillView then inflates that layout, writes the number and a cost label computed
 * from the per-minute and per-call costs, and makes the holder row open the dialer. The Context
 * given at construction is kept for starting that dial intent.
 */
package com.ei.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ei.R;
import com.ei.bo.EISpecialPhoneNumber;
import com.ei.detail.EIDetailElement;
import com.ei.utils.SpecialPhoneNumbersUtils;

public class EISpecialPhoneNumberDetailElement extends EIDetailElement {
	Context	context;
	EISpecialPhoneNumber specialPhoneNumber;
	
	public EISpecialPhoneNumberDetailElement(Context context,
			EISpecialPhoneNumber specialPhoneNumber, int specificLayout) {
		super(specificLayout);
		this.context 				= context;
		this.specialPhoneNumber  	= specialPhoneNumber;
	}
	
	public static EISpecialPhoneNumberDetailElement newSpecialPhoneNumberDetailElement(Context context, EISpecialPhoneNumber specialPhoneNumber) {
		EISpecialPhoneNumberDetailElement result;
		
		// Any type not named in the cases below falls back to the free-service, free-call layout.
		switch (specialPhoneNumber.getPhoneType()) {
		case FREE_SERVICE_FREE_CALL:
			result = new EISpecialPhoneNumberDetailElement(context, specialPhoneNumber, R.layout.lisa_sva_free_service_free_call_layout);
			break;
		case FREE_SERVICE_PAID_CALL:
			result = new EISpecialPhoneNumberDetailElement(context, specialPhoneNumber, R.layout.lisa_sva_free_service_paid_call_layout);
			break;
		case PAID_SERVICE_PAID_CALL:
			result = new EISpecialPhoneNumberDetailElement(context, specialPhoneNumber, R.layout.lisa_sva_paid_service_paid_call_layout);
			break;
		default:
			result = new EISpecialPhoneNumberDetailElement(context, specialPhoneNumber, R.layout.lisa_sva_free_service_free_call_layout);
			break;
		}
		
		return result;
	}
	
	@Override
	public View inflateAndFillView(LayoutInflater inflater, ViewGroup holder) {
		// Passes attachToRoot=false, so the caller adds the returned view to its parent.
		return inflateAndFillView(inflater, holder, false);
	}
	
	public View inflateAndFillView(LayoutInflater inflater, ViewGroup holder, boolean attachToRoot) {
		// The chosen layout must contain telephone_number, cost_label and holder views;
		// findViewById returns null for a missing one, and the calls below would then throw.
		inflatedView = inflater.inflate(getLayoutId(), holder, attachToRoot);
		TextView 		telephoneNumberTV 		= (TextView) 		inflatedView.findViewById(R.id.telephone_number);
		TextView 		costFirstLineTV 		= (TextView) 		inflatedView.findViewById(R.id.cost_label);
		final LinearLayout 	telLayout 				= (LinearLayout)	inflatedView.findViewById(R.id.holder);
		
		telephoneNumberTV.setText(specialPhoneNumber.getPhoneNumber());
		costFirstLineTV.setText(SpecialPhoneNumbersUtils.getComputedCostLabel(specialPhoneNumber.getPhoneType(), specialPhoneNumber.getCostPerMinute(), specialPhoneNumber.getCostPerCall()));
		
		telLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + specialPhoneNumber.getPhoneNumber()));
				// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
				// since there is no existing task to join.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				// Verify it resolves
				if (context.getPackageManager().queryIntentActivities(intent, 0).size() != 0) {
					// Only reached when some app handles ACTION_DIAL, so startActivity is never
					// asked to launch a missing activity.
					context.startActivity(intent);
				}
			}
		});
		
		return (inflatedView);
	}
}
