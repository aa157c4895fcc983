package com.ei.spidengine.views.form;

import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;

/**
 * A form field built from a Spid input, which can be mapped back to that input and to the page
 * item that holds it.
 */
public interface SpidFormItem
{
	/**
	 * @return the input the field was built from
	 */
	SpidInput getSpidInput();

	/**
	 * @return the page item holding the input
	 */
	SpidItem getSpidItem();
}
