package com.ei.spidengine.bo.common;

import com.ei.containers.Amount;

/**
 * A text view able to show an AMOUNT output.
 */
public interface SpidAmountTextOutput
{
	/**
	 * Show a parsed amount
	 */
	void setAmount(Amount amount);

	/**
	 * Told each time a text is mapped to the view
	 */
	void onTextSet(CharSequence text);
}
