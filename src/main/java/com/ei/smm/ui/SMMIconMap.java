package com.ei.smm.ui;

import com.ei.spidengine.bo.page.item.SpidItem;

/**
 * One entry of the icon table: the drawable of an icon name, the tint of the icon and its default
 * colour template.
 */
public class SMMIconMap
{
	/**
	 * Tint value meaning that the icon is not tinted.
	 */
	public static final int NO_TINT = -1;

	private final int drawableId;
	private final int tint;
	private final SpidItem.Template template;

	/**
	 * @param drawableId drawable resource id
	 * @param tint       colour applied to the icon, or NO_TINT
	 * @param template   colour template of the icon background, used when the item sets none
	 */
	public SMMIconMap(final int drawableId, final int tint, final SpidItem.Template template)
	{
		this.drawableId = drawableId;
		this.tint = tint;
		this.template = template;
	}

	public int getDrawableId()
	{
		return this.drawableId;
	}

	/**
	 * @return the tint colour, or NO_TINT
	 */
	public int getTint()
	{
		return this.tint;
	}

	public SpidItem.Template getTemplate()
	{
		return this.template;
	}
}
