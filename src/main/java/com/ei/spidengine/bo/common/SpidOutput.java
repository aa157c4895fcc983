package com.ei.spidengine.bo.common;

import java.io.Serializable;

/**
 * A value shown in an item's layout, at the view whose id name is the position.
 */
public class SpidOutput implements Serializable
{
	private SpidOutputType type;
	/** Label text, image ("local://name" or URL) or amount */
	private String value;
	/** Id name of the target view in the layout */
	private String position;

	public SpidOutputType getType()
	{
		return type;
	}

	public String getValue()
	{
		return value;
	}

	public String getPosition()
	{
		return position;
	}

	/**
	 * Output types
	 */
	public enum SpidOutputType
	{
		/** Text */
		LABEL,
		/** Local image ("local://name") or image URL */
		IMAGE,
		/** Amount, parsed when the view can show one */
		AMOUNT
	}
}
