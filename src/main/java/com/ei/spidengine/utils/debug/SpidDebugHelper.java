package com.ei.spidengine.utils.debug;

import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.utils.SpidUtils;

import java.util.ArrayList;

/**
 * Static helpers to check a Spid page against the app before showing it.
 */
public class SpidDebugHelper
{
	/**
	 * @param layoutName layout resource name
	 * @return true when the app has a layout of that name
	 */
	public static boolean isLayoutAvailable(String layoutName)
	{
		Integer layoutId = SpidUtils.retrieveTemplateFromSpidView(layoutName);
		return layoutId != null && layoutId > 0;
	}

	/**
	 * Check a whole view and append one line per error, then one per warning, to the report.
	 *
	 * @param view   the view to check
	 * @param report receives the errors and warnings, left untouched when there are none
	 * @return true when the view has no error
	 */
	public static boolean analyseSpidView(SpidView view, StringBuilder report)
	{
		ArrayList<SpidDebugError> errors = new ArrayList<>();
		ArrayList<SpidDebugWarning> warnings = new ArrayList<>();

		boolean valid = view.checkSpidValidity(errors, warnings, "root");

		for (SpidDebugError error : errors)
		{
			report.append("Error ").append(error).append('\n');
		}
		for (SpidDebugWarning warning : warnings)
		{
			report.append("Warning ").append(warning).append('\n');
		}
		return valid;
	}
}
