/*
 * Phone number label that reads per-minute and per-call prices from a SPID item's outputs. For the
 * paid-service paid-call layout it shows one of three texts. setSpidItem must be called before any
 * text is computed: it resets both prices, scans the outputs, then rebuilds the text.
 */
package com.ei.smm.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ei.EIApplication;
import com.ei.containers.Amount;
import com.ei.smm.R;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.utils.Phrase;

public class PhonePricingTextView extends SpecialTelephoneNumberTextView
{
	public static final String COST_PER_MINUTE_POSITION = "cost_per_minute";

	public static final String COST_PER_CALL_POSITION = "cost_per_call";

	private Amount costPerMinute;

	private Amount costPerCall;

	private SpidItem spidItem;

	public PhonePricingTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setSpidItem(SpidItem spidItem)
	{
		this.spidItem = spidItem;

		// Cleared first so prices from a previously bound item don't carry over to this one.
		costPerMinute = null;
		costPerCall = null;

		for (SpidOutput output : spidItem.getOutputs())
		{
			// If several outputs share a position, the last one wins.
			if (output.getPosition().equals(COST_PER_CALL_POSITION))
			{
				costPerCall = Amount.parse(output.getValue());
			}
			else if (output.getPosition().equals(COST_PER_MINUTE_POSITION))
			{
				costPerMinute = Amount.parse(output.getValue());
			}
		}

		updateText();
	}

	private void updateText()
	{
		// Compares the item's layout name with the resource entry name of the paid-call layout;
		// for any other layout the text is left unchanged.
		if (spidItem.getLayout().equals(EIApplication.getApplication().getResources().getResourceEntryName(R.layout.item_generic_phonenumber_sva_paid_service_paid_call)))
		{
			if (costPerMinute == null && costPerCall == null)
			{
				setText(R.string.sva_paid_service_paid_call);
			}
			else if (costPerMinute != null)
			{
				setText(Phrase.from(R.string.sva_paid_service_paid_call_minuteCost).put("minuteCost", costPerMinute.format(Amount.SYMBOL_AMOUNT_FORMATTER)).toString());
			}
			else
			{
				setText(Phrase.from(R.string.sva_paid_service_paid_call_callCost).put("callCost", costPerCall.format(Amount.SYMBOL_AMOUNT_FORMATTER)).toString());
			}
		}
	}
}
