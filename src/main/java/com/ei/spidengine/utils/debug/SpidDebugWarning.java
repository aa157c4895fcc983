package com.ei.spidengine.utils.debug;

/**
 * A Spid grammar warning: the element can be displayed, but something is missing or odd.
 */
public class SpidDebugWarning
{
	private final String message;
	private final SpidGrammarChecker item;
	private final String path;

	public SpidDebugWarning(String message, SpidGrammarChecker item, String path)
	{
		this.message = message;
		this.item = item;
		this.path = path;
	}

	@Override
	public String toString()
	{
		return path + ": " + message + " (" + item.getSpidDescription() + ")";
	}
}
