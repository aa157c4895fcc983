/*
 * Gives the source of a content: a SpidLink to load or a SpidView already supplied. Its check
 * needs at least one of them and passes each one present to its own check under "/link" or
 * "/view".
 */
package com.ei.spidengine.bo;

import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Source of a content: the view itself, or the link to load it (or the url a web view shows).
 */
public class SpidSource implements Serializable, SpidGrammarChecker
{
	private SpidLink link;
	private SpidView view;

	public SpidLink getLink()
	{
		return link;
	}

	public SpidView getView()
	{
		return view;
	}

	@Override
	public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path)
	{
		boolean valid = true;
		// Only both being missing is an error here; when both are present, both are accepted and
		// checked.
		if (getLink() == null && getView() == null)
		{
			errors.add(new SpidDebugError("Missing source link or view", this, path));
			valid = false;
		}
		if (getLink() != null)
		{
			// The &= keeps the result false once a check fails, yet every present part is still
			// checked so all its errors are collected.
			valid &= getLink().checkSpidValidity(errors, warnings, path + "/link");
		}
		if (getView() != null)
		{
			valid &= getView().checkSpidValidity(errors, warnings, path + "/view");
		}
		return valid;
	}

	@Override
	public String getSpidDescription()
	{
		return "Item: source; Link: " + link + (view == null ? "" : " ; View: " + view.getSpidDescription());
	}
}
