package com.ei.utils;

import com.ei.EIApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fills a text pattern whose placeholders are keys in braces, e.g. "Cost: {minuteCost}".
 * Placeholders without a value are left as they are.
 */
public final class Phrase
{
	private final String pattern;
	private final Map<String, String> values = new LinkedHashMap<>();

	private Phrase(String pattern)
	{
		this.pattern = pattern;
	}

	/**
	 * @param patternResId a string resource, read through the framework's resources context
	 */
	public static Phrase from(int patternResId)
	{
		return new Phrase(EIApplication.getResourcesContext().getString(patternResId));
	}

	public static Phrase from(String pattern)
	{
		return new Phrase(pattern);
	}

	/**
	 * Sets the value that replaces every {key} of the pattern.
	 */
	public Phrase put(String key, String value)
	{
		values.put(key, value);
		return this;
	}

	/**
	 * @return the pattern with each placeholder replaced by its value
	 */
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		int index = 0;
		while (index < pattern.length())
		{
			int open = pattern.indexOf('{', index);
			int close = open < 0 ? -1 : pattern.indexOf('}', open + 1);
			if (close < 0)
			{
				break;
			}
			String key = pattern.substring(open + 1, close);
			result.append(pattern, index, open);
			if (values.containsKey(key))
			{
				result.append(values.get(key));
				index = close + 1;
			}
			else
			{
				result.append('{');
				index = open + 1;
			}
		}
		result.append(pattern.substring(index));
		return result.toString();
	}
}
