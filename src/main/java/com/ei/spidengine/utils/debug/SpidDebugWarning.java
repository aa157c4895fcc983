package com.ei.spidengine.utils.debug;

/**
 * A Spid grammar warning: the element can be displayed, but something is missing or odd.
 */
public class SpidDebugWarning extends SpidDebugError
{
	public SpidDebugWarning(String message, SpidGrammarChecker item, String path)
	{
		super(message, item, path);
	}
}
