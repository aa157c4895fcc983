package com.ei.spidengine.utils.debug;

/**
 * A Spid grammar error: the element cannot be displayed as sent.
 */
public class SpidDebugError
{
	private final String message;
	private final SpidGrammarChecker item;
	private final String path;

	public SpidDebugError(String message, SpidGrammarChecker item, String path)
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
